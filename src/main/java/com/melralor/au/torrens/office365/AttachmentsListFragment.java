/*
 * Lists the attachments of one email and opens any of them on tap, saving it to the public
 * Downloads folder first when needed. onCreateView reads the email from the arguments, builds the
 * cache key, attaches an adapter over the model's cached attachment list and starts a metadata
 * request. A tap either opens the saved file, writes inline Base64 content to disk, or asks the
 * server for that single attachment. When storage permission is missing, createFile requests it,
 * and onRequestPermissionsResult replays the stored row through openImage.
 */
package com.melralor.au.torrens.office365;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.AttachmentVO;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class AttachmentsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Handed to the base class as screenName in onCreate.
     */
    private static final String SCREEN_NAME = "EMAIL ATTACHMENT LIST";

    /**
     * These fields are static, so each new instance overwrites them and they stay reachable
     * without a reference to the fragment; isVisible is set in onCreateView and onResume and
     * cleared in onPause.
     */
    public static EmailActivity mActivity;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static AttachmentsAdapter mAdapter;
    /**
     * Model cache key for this email's attachments; an email id of abc gives ATTACHMENTS-abc, and
     * the key is used for the list, saved paths, tasks and last-update lookups.
     */
    public static String key;
    public static TextView mEmptyList;

    private ListView mList;
    private EmailVO email;
    private ProgressDialog mProgressDialog;
    /**
     * The list the adapter is built from; openImage indexes it with pos after a permission grant.
     */
    List<AttachmentVO> mItems;
    /**
     * Position of the last tapped row, kept so the tap can be replayed once permission is granted.
     */
    int pos;

    public AttachmentsListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.office365_attachments_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));
        // get email
        Bundle bundle = getArguments();
        // Requires arguments holding an EmailVO under KEY_EMAIL, because the key built next
        // dereferences it.
        this.email = (EmailVO)bundle.get("KEY_EMAIL");
        AttachmentsListFragment.key = "ATTACHMENTS-" + this.email.getId();
        // Setup get app bar
        AttachmentsListFragment.mActivity = (EmailActivity) getActivity();
        AttachmentsListFragment.mActivity.setTitle(getString(R.string.office365_attachments_title).toUpperCase());
        // Setup swipe refresh layout
        AttachmentsListFragment.mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.email365_container);
        AttachmentsListFragment.mSwipeRefreshLayout.setOnRefreshListener(this);
        AttachmentsListFragment.mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_purple);
        // Converts 24 dp to pixels for the refresh spinner offset; at density 2.0 that is 48 px.
        int swipeTo = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        AttachmentsListFragment.mSwipeRefreshLayout.setProgressViewOffset(false, 0, swipeTo);
        // initialize the controls
        this.mList = (ListView) rootView.findViewById(R.id.email365_list);
        AttachmentsListFragment.mEmptyList = (TextView) rootView.findViewById(R.id.email365_list_empty);
        // setup list and populate adapter
        this.setupListAdapter();
        this.setupListView();
        this.setupProgressDialog();
        AttachmentsListFragment.isVisible = true;
        // Forces a server refresh of the attachment metadata each time the view is created.
        this.executeTask(true);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the screen name is already set when the base class's
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    private void setupListAdapter() {
        mItems = Office365Model.getInstance().getAttachmentsList(AttachmentsListFragment.key);
        AttachmentsListFragment.mAdapter = new AttachmentsAdapter(getActivity(), mItems);
    }

    private void setupListView() {
        this.mList.setAdapter(AttachmentsListFragment.mAdapter);
        this.mList.setOnItemClickListener(this);
    }

    private void setupProgressDialog() {
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.downloading));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // Stored for openImage in case createFile has to ask for permission first.
        this.pos = pos;

        AttachmentVO attachment = (AttachmentVO) adapterView.getItemAtPosition(pos);

        String contentByte = attachment.getContentByte();
        String attachmentFilePath = attachment.getPath();

        // A recorded path with an existing file opens directly; a missing file or no path falls
        // back to saving inline content or downloading it.
        if (attachmentFilePath != null && !attachmentFilePath.isEmpty()) {
            File file = this.getFile(attachmentFilePath);
            if (file != null && file.exists()) {
                // Open the file
                this.openFile(file, attachment.getContentType());
            }
            else {
                // Free space reads as 0 when storage is not mounted, so any non-empty attachment
                // gets this toast in that case.
                if (attachment.getSize() > this.getAvailableExternalMemorySize()) {
                    this.showToast(R.string.office365_error_no_storage_available);
                }
                else {
                    if (contentByte != null) {
                        // The original name is passed twice: once as the base for numbered retries
                        // and once as the first name tried, with occurrence starting at 0.
                        this.createFile(attachment.getId(), contentByte, attachment.getName(), attachment.getName(), attachment.getContentType(), attachment.getSize(), AttachmentsListFragment.key, 0);
                    }
                    else {
                        this.getAttachmentFromServer(attachment.getId());
                    }
                }
            }
        }
        else {
            if (contentByte != null) {
                this.createFile(attachment.getId(), contentByte, attachment.getName(), attachment.getName(), attachment.getContentType(), attachment.getSize(), AttachmentsListFragment.key, 0);
            }
            else {
                this.getAttachmentFromServer(attachment.getId());
            }
        }
    }

    private void getAttachmentFromServer(String attachmentID) {

        // Fetches one attachment by id under this email; unlike the list request, this task is
        // given the progress dialog.
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments/%s",
                this.email.getId(),
                attachmentID);
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);

        EmailTask emailTask = new EmailTask(getActivity(), builder, this.mProgressDialog);
        emailTask.setKey(AttachmentsListFragment.key);
        emailTask.setFragment(this);
        emailTask.executeTask("OFFICE365_ACTION_DOWNLOAD_ATTACHMENT", null, null);
    }

    @Override
    public void onRefresh() {
        this.executeTask(true);
    }

        private void executeTask(boolean loadFromServer){
        // Execute Task
        String url = String.format("https://graph.microsoft.com/v1.0/me/messages/%s/attachments?$select=id,name,size,contentType,isInline",
                this.email.getId());
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken())
                .setRequestUrl(url);
        EmailTask emailTask = new EmailTask(getActivity(), builder);
        emailTask.setKey(AttachmentsListFragment.key);
        // loadFromServer is passed through as the task's force-refresh flag; both callers pass
        // true.
        emailTask.setForceRefresh(loadFromServer);
        emailTask.setFragment(this);
        emailTask.executeTask("OFFICE365_ACTION_GET_ATTACHMENTS", null, null);
    }

    public void createFile(String id, String content, String attachmentName, String attachmentDownloadedName, String contentType, long attachmentSize, String key, int occurrence) {
        // storage permissions are necessary to store files into the phone
        if (attachmentSize > this.getAvailableExternalMemorySize()) {
            this.showToast(R.string.office365_error_no_storage_available);
        }
        else {
            // Only READ permission is checked here, while both WRITE and READ are requested under
            // code 4146, which onRequestPermissionsResult matches.
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE}, 4146);
                }
            }
            else {
                File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                File file = new File(downloadsFolder, attachmentDownloadedName);
                // Canonical paths catch names such as ../x that would resolve outside Downloads.
                if (!isInsideFolder(downloadsFolder, file)) {
                    this.showToast(R.string.office365_error_creating_file);
                }
                else if (!file.exists()) {
                    try {
                        FileOutputStream fos = new FileOutputStream(file.getPath());
                        try {
                            // The content arrives Base64-encoded and is decoded whole in memory
                            // before writing; close runs in finally even if the write throws.
                            fos.write(Base64.decode(content, Base64.DEFAULT));
                        }
                        finally {
                            fos.close();
                        }
                        // file was created, set path so the next time the file is already created
                        String path = file.getPath();
                        // Recording and persisting the path lets later taps open the file
                        // directly, and notifyDataSetChanged lets the adapter switch the row's
                        // icon to the downloaded mark.
                        Office365Model.getInstance().setPathToAttachment(key, id, path);
                        Office365Model.getInstance().persistData();
                        this.openFile(file, contentType);
                        AttachmentsListFragment.mAdapter.notifyDataSetChanged();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        this.showToast(R.string.office365_error_creating_file);
                    }
                }
                else {
                    // add number to file as a different file name and try to create it again
                    occurrence++;
                    attachmentDownloadedName = FileManager.getBaseName(attachmentName) + "_" + String.valueOf(occurrence) + "." + FileManager.getExtension(file.getName());
                    this.createFile(id, content, attachmentName, attachmentDownloadedName, contentType, attachmentSize, key, occurrence);
                }
            }
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // Appending the separator stops a sibling such as /x/Download2 from matching the
            // prefix /x/Download.
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        }
        catch (IOException e) {
            // A path that cannot be resolved counts as outside the folder.
            return false;
        }
    }

    private File getFile(String path) {
        File file = null;

        if (externalMemoryAvailable()) {
            file = new File(path);
        }
        else {
            // The toast is shown here, and callers treat the null like a missing file.
            this.showToast(R.string.office365_error_no_sd);
        }
        return file;
    }

    private void openFile(File file, String fileType) {
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The authority is the package name plus .provider, e.g. com.example.app.provider, and
        // must match a FileProvider declared for the app.
        Uri apkURI = FileProvider.getUriForFile(
                getContext(),
                getContext().getApplicationContext()
                        .getPackageName() + ".provider", file);
        newIntent.setDataAndType(apkURI, fileType);
        // Lets the receiving viewer read the content URI.
        newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getActivity().startActivity(newIntent);
        }
        catch (Exception e) {
            this.showToast(String.format(getString(R.string.office365_error_open_file), file.getPath()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AttachmentsListFragment.isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        AttachmentsListFragment.isVisible = true;
        // Refreshes the last-update display and the empty-list view from the model each time the
        // screen returns.
        FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(AttachmentsListFragment.key), AttachmentsListFragment.mActivity);
        setVisibilityEmptyList(AttachmentsListFragment.mEmptyList,
                Office365Model.getInstance()
                        .getAttachmentsList(AttachmentsListFragment.key)
                        .size());
    }

    public boolean externalMemoryAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Return the size of Available Space
     */
    public long getAvailableExternalMemorySize() {
        // Measures free space on the external storage root rather than Downloads itself, and
        // returns 0 when storage is unmounted.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            return path.getFreeSpace();
        }
        else {
            return 0;
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_LONG).show();
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }



    /**
     * This will be called once the user grant a permission to download files
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 4146:
                // Only the first result, WRITE_EXTERNAL_STORAGE in createFile's request order,
                // decides whether the tap is replayed.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted
                    openImage();
                }
                break;
        }
    }

    void openImage() {
        // Repeats onItemClick's branching for the row saved in pos, since the original tap stopped
        // at the permission request.
        AttachmentVO attachment = mItems.get(this.pos);

        String contentByte = attachment.getContentByte();
        String attachmentFilePath = attachment.getPath();

        // Any change to this branching has to be mirrored in onItemClick, which makes the same
        // decisions for a direct tap.
        if (attachmentFilePath != null && !attachmentFilePath.isEmpty()) {
            File file = this.getFile(attachmentFilePath);
            if (file != null && file.exists()) {
                // Open the file
                this.openFile(file, attachment.getContentType());
            }
            else {
                if(attachment.getSize() > this.getAvailableExternalMemorySize()){
                    this.showToast(R.string.office365_error_no_storage_available);
                }
                else {
                    if (contentByte != null) {
                        this.createFile(
                                attachment.getId(),
                                contentByte,
                                attachment.getName(),
                                attachment.getName(),
                                attachment.getContentType(),
                                attachment.getSize(),
                                AttachmentsListFragment.key,
                                0);
                    }
                    else {
                        this.getAttachmentFromServer(attachment.getId());
                    }
                }
            }
        }
        else {
            if (contentByte != null) {
                this.createFile(
                        attachment.getId(),
                        contentByte, attachment.getName(),
                        attachment.getName(),
                        attachment.getContentType(),
                        attachment.getSize(),
                        AttachmentsListFragment.key,
                        0);
            }
            else {
                this.getAttachmentFromServer(attachment.getId());
            }
        }
    }
}
