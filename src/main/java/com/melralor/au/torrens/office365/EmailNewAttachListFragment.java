/*
 * Shows the attachments queued for a new email, lets the user add files through the system picker,
 * remove them from a long-press menu and open a preview on tap. The attachment list lives in the
 * FileManager singleton, and the adapter, size line and empty label only reflect it, so every add
 * or remove changes FileManager first and then refreshes the views. Adding runs from the menu
 * item, through the storage permission check and the picker result, to the size limit check. Views
 * are kept in static fields so the static delete path used by the nested dialog can reach them,
 * and they are cleared when the view is destroyed.
 */
package com.melralor.au.torrens.office365;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.app.MelralorApp;
import com.melralor.au.torrens.office365.model.AttachmentVO;

import java.io.File;
import java.util.List;

public class EmailNewAttachListFragment extends FragmentMelralor implements AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Static so that the static deleteAttachment, called from the nested dialog, can refresh it.
     * It is null after onDestroyView.
     */
    public static AttachmentsAdapter mAdapter;

    private ListView mList;
    private static TextView mSizeCounter;
    static TextView mEmptyList;
    public ActionBar mActionBar;

    /**
     * Set in each onCreateView by casting the host activity, so a host that is not an
     * EmailActivity throws ClassCastException.
     */
    public static EmailActivity mActivity;

    private static final String SCREEN_NAME = "EMAIL ATTACHMENT LIST";

    /**
     * Matched in onActivityResult so that only the picker's result is handled.
     */
    private static final int OFFICE365_SELECT_FILE_CODE = 202;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style2, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        mActivity = (EmailActivity) getActivity();
        mActivity.setTitle(getString(R.string.office365_attachments_title).toUpperCase());

        mList = (ListView) view.findViewById(R.id.email365_list);
        mSizeCounter = (TextView) view.findViewById(R.id.email365_size_counter);
        mEmptyList = (TextView) view.findViewById(R.id.email365_list_empty);
        mEmptyList.setText("No files attached");
        mList.setOnItemClickListener(this);

        //Setup adapter
        setupListAdapter();
        // The adapter must exist before setupListView attaches it, and updateSubtitle needs the
        // two TextViews found above.
        setupListView();
        updateSubtitle();

        // Without this, onCreateOptionsMenu is never called and the add-file item does not appear.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Assign Screen name
        screenName = SCREEN_NAME;
        // screenName is assigned before super.onCreate, so the value is already in place while the
        // base class runs its onCreate.
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_office365_attach, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int option = item.getItemId();

        if (option == R.id.menu_office365_add_file) {
            checkpermissions();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the picker at once if read access is held. Otherwise it requests both storage
     * permissions and leaves the picker to onRequestPermissionsResult. Below API 23, a denied
     * check makes no request and opens nothing.
     */
    public void checkpermissions() {

        final FragmentActivity activity = getActivity();

        // Verify required permissions
        final String[] PERMISSIONS = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // check read access
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

        // If don't have permission so prompt the user.
        if (permissionCheck == PackageManager.PERMISSION_DENIED) {

            if (Build.VERSION.SDK_INT >= 23) {
                int REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE = 4146;
                // The fragment's own requestPermissions sends the answer to this fragment's
                // onRequestPermissionsResult.
                requestPermissions(PERMISSIONS, REQUEST_CODE_PERMISSION_EXTERNAL_STORAGE);
            }

        }else{
            openFileFromSystem();
        }
    }

    private void setupListAdapter() {
        // The adapter is built on FileManager's list, and add and delete change FileManager before
        // calling notifyDataSetChanged.
        List<AttachmentVO> files = FileManager.getInstance().getFiles();
        mAdapter = new AttachmentsAdapter(getActivity(), files, R.layout.office365_attachment_cell2);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemLongClickListener(this);
    }

    /**
     * Builds the size line from FileManager's running total against a fixed limit of 4,000,000
     * bytes. It needs mEmptyList and mSizeCounter to be set, and it is static so the delete path
     * can call it.
     */
    private static void updateSubtitle() {
        String size = FileManager.humanReadableByteCount(FileManager.getInstance().getTotalSize(), true);
        String sizeLimit = FileManager.humanReadableByteCount(4000000L, true);

        // When the formatted total reads "0 bytes", the empty label is shown and the total is
        // rewritten as "0.00 bytes". This method never hides the label; onResume sets its
        // visibility.
        if (size.equalsIgnoreCase("0 bytes")) {
            mEmptyList.setVisibility(View.VISIBLE);
            mEmptyList.setText("No files attached");
            size = "0.00 bytes";
        }

        // Any formatted limit containing the digit 4 is replaced with the literal "4.0 MB", so the
        // label does not depend on how humanReadableByteCount writes 4,000,000.
        sizeLimit = sizeLimit.contains("4") ? "4.0 MB" : sizeLimit;
        // The resource format string takes the current total first and then the limit.
        String completeSize = String.format(MelralorApp.getAppContext().getResources().getString(R.string.office365_attachment_total), size, sizeLimit);
        mSizeCounter.setText(completeSize);
    }

    private void openFileFromSystem() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // Any exception thrown while launching the chooser becomes a short toast instead of a
        // crash.
        try {
            startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), OFFICE365_SELECT_FILE_CODE);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.office365_error_choose_file, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and other request codes fall through without any action.
        if (requestCode == OFFICE365_SELECT_FILE_CODE && resultCode == Activity.RESULT_OK) {

            AttachmentVO attachmentVO = new AttachmentVO();

            Uri selectedFileUri = data.getData();
            // The picked URI is turned into a file path. When no path can be found, nothing is
            // added and a toast is shown.
            String selectedFilePath = FileManager.getPath(getActivity(), selectedFileUri);

            if (selectedFilePath != null) {
                File file = new File(selectedFilePath);
                // The file's length is checked against FileManager's remaining room before its
                // bytes are read and encoded. A file that does not fit is never read.
                if (FileManager.getInstance().hasSizeAvailable(file.length())) {
                    attachmentVO.setPath(file.getPath());
                    attachmentVO.setSize(file.length());
                    attachmentVO.setName(file.getName());
                    attachmentVO.setContentByte(FileManager.getBytesEncoded(file));
                    addAttachment(attachmentVO);
                } else {
                    Toast.makeText(getActivity(), R.string.office365_error_max_size, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(getActivity(), R.string.office365_error_no_path, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * FileManager is updated first, because the adapter and the size line both re-read it.
     */
    private void addAttachment(AttachmentVO attachmentVO) {
        FileManager.getInstance().addFile(attachmentVO);
        mAdapter.notifyDataSetChanged();
        updateSubtitle();
    }

    /**
     * If the view is already gone, mAdapter is null, so the file is still removed from FileManager
     * but no view is refreshed.
     */
    private static void deleteAttachment(AttachmentVO attachmentVO) {
        FileManager.getInstance().removeFile(attachmentVO);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            updateSubtitle();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The attachment is passed as a serializable argument so the dialog can get it back if it
        // is recreated.
        AttachmentVO attachmentVO = mAdapter.getItem(i);

        DialogOptions dialog = new DialogOptions();

        Bundle args = new Bundle();
        args.putSerializable("attachmentVO", attachmentVO);
        dialog.setArguments(args);
        dialog.show(getFragmentManager(), "OPTIONS DIALOG");

        // Returning true consumes the long press, so onItemClick does not also fire for the same
        // touch.
        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // The position indexes FileManager's list directly instead of going through the adapter.
        AttachmentVO attachmentVO = FileManager.getInstance().getFiles().get(i);

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        Bundle args = new Bundle();
        args.putSerializable("attachment", attachmentVO);

        EmailAttachmentPreview preview = new EmailAttachmentPreview();
        preview.setArguments(args);

        // Puts the preview into main_container and records the change as "PREVIEW" on the back
        // stack, so Back returns to this list.
        transaction.replace(R.id.main_container, preview);
        transaction.addToBackStack("PREVIEW");
        transaction.commit();
        // Runs the committed transaction now instead of on a later pass of the main thread.
        manager.executePendingTransactions();

    }


    /**
     * Long-press menu for a single attachment. As a static nested class it reaches the list only
     * through the static deleteAttachment.
     */
    public static class DialogOptions extends DialogFragment {

        private Context context;
        private AlertDialog.Builder alert;
        private AttachmentVO attachmentVO;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            context = getActivity();

            Bundle args = getArguments();
            if (args != null) {
                attachmentVO = (AttachmentVO) args.getSerializable("attachmentVO");
            }

            // The builder is made here because onCreate runs before onCreateDialog, which only
            // calls create on it.
            setupAlertOptions();

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return alert.create();
        }

        private void setupAlertOptions() {

            alert = new AlertDialog.Builder(context);
            alert.setTitle(R.string.office365_menu_options);

            alert.setItems(R.array.office365_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    switch (i) {
                        // The first entry of the office365_options array deletes the attachment,
                        // and every other position does nothing, so delete must stay first in that
                        // array.
                        case 0:
                            deleteAttachment(attachmentVO);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // This literal must match the request code passed to requestPermissions in
            // checkpermissions; only the READ_EXTERNAL_STORAGE grant decides whether the picker
            // opens.
            case 4146: {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openFileFromSystem();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the empty label from FileManager's current count, covering attachments that changed
        // while this fragment was not shown.
        setVisibilityEmptyList(mEmptyList, FileManager.getInstance().getFiles().size());
    }

    @Override
    public void onDestroyView() {
        // The statics are cleared so they stop holding the destroyed views and the activity; the
        // null check in deleteAttachment depends on mAdapter being cleared here.
        super.onDestroyView();
        mSizeCounter = null;
        mEmptyList = null;
        mAdapter = null;
        mActivity = null;
    }
}
