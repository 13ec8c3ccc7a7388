/*
 * Lists the messages of one mail folder, with a folder spinner, swipe-to-refresh, scroll-to-end
 * paging, and navigation to a new-email or detail fragment. All data is read from Office365Model
 * under string keys built from originalKey. The folder list is stored under originalKey+"-FOLDER",
 * and each folder's messages under originalKey+"-"+folderId, starting at originalKey+"-INBOX".
 * Fetches go through EmailTask, which receives this fragment. The public methods
 * updateMessageList, updateFolderAdapter and removeLoadMoreView let other code push results into
 * the views. Several fields are static, so their state outlives and is shared across instances of
 * the fragment.
 */
package com.melralor.au.torrens.office365;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.core.MelralorApplication;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.office365.model.EmailVO;
import com.melralor.au.torrens.office365.model.FolderVO;
import com.melralor.au.torrens.office365.model.Office365Model;
import com.melralor.au.torrens.office365.network.Office365RequestManager;
import com.melralor.au.torrens.office365.network.PendingRequestManager;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;

import java.util.List;

public class EmailListFragment extends FragmentMelralor implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemSelectedListener{

	/**
	 * Set true in onCreateView and onResume, and false in onPause.
	 */
	public static boolean isVisible;
	/**
	 * Model key of the messages currently shown. It changes whenever a folder is selected, and
	 * each fetch passes it to its task.
	 */
	public static String key;
	private String originalKey;
	/**
	 * Messages URL of the current folder, reused by pull-to-refresh and replaced when a folder is
	 * selected.
	 */
	private static String currentUrlRequest;

	public static EmailAdapter mAdapter;

	private View loadMoreView;

	private ListView mList;
	public static TextView mEmptyList;
	private AppCompatSpinner folderSpinner;
	private FolderAdapter folderAdapter;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	static EmailActivity mActivity;
	/**
	 * Stays true from showLoadMoreView until removeLoadMoreView, so scroll events cannot start a
	 * second page request while one is pending.
	 */
	boolean loadingMore = false;


	public EmailListFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.office365_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		isVisible = true;

		Bundle arguments = getArguments();
		// Without arguments, originalKey stays null, and the static key and currentUrlRequest keep
		// whatever values they already held.
		if (arguments != null) {
			originalKey = arguments.getString("com.melralor.key");
			key = originalKey+"-INBOX";
			currentUrlRequest =  "https://graph.microsoft.com/v1.0/" + "me/mailFolders/Inbox/messages";
		}

		mActivity = (EmailActivity) getActivity();
		mActivity.setTitle(getString(R.string.office365_list_title));

		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.email365_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);
		// Moves the refresh indicator's end position to 24dp, converted to pixels for the current
		// screen density.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics()));

		LinearLayout newEmail = (LinearLayout) view.findViewById(R.id.email365_new_email);
		mList = (ListView) view.findViewById(R.id.email365_list);
		mEmptyList = (TextView) view.findViewById(R.id.email365_list_empty);
		folderSpinner = (AppCompatSpinner) view.findViewById(R.id.email365_spinner);



		LayoutInflater li = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadMoreView = li.inflate(R.layout.office365_load_more, null, false);


		newEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadNewEmail();
			}
		});

		// setupListAdapter must run before setupListView, because setupListView attaches mAdapter
		// to the list.
		setupFolderSpinner();
		setupListAdapter();
		setupListView();

		setHasOptionsMenu(true);
		syncFolder();

		PendingRequestManager.getInstance().executeRequests(getActivity());
		return view;
	}

	private void loadNewEmail() {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		EmailNewFragment email = new EmailNewFragment();
		// Request code 200 is used for the target fragment. onActivityResult here only delegates
		// to super.
		email.setTargetFragment(this, 200);
		Bundle params = new Bundle();
		params.putString("com.melralor.key", originalKey);
		email.setArguments(params);

		trans.replace(R.id.main_container, email);
		trans.addToBackStack("NEW_EMAIL");
		trans.commit();
		manager.executePendingTransactions();
	}

	private void setupListAdapter() {
		List<EmailVO> list = Office365Model.getInstance().getEmailList(key);
		mAdapter = new EmailAdapter(getActivity(), list);
	}

	private void setupListView() {

		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {

				Object nextlink = Office365Model.getInstance().getNextLink(key);

				// i is the first visible row, i1 the visible count and i2 the total. With 15, 5
				// and 20, 15+5 equals 20, so the end has been reached.
				boolean loadMore = i + i1 == i2;
				// i2 != 0 stops an empty list, where 0+0==0, from triggering paging. A null next
				// link means no further page exists.
				if (i2 != 0 && !loadingMore && nextlink != null && loadMore) {
					showLoadMoreView();
					executeTask(true, nextlink.toString(), true);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}
		});

	}

	private void showLoadMoreView() {
		loadingMore = true;
		mList.addFooterView(loadMoreView);
	}

	public void removeLoadMoreView() {
		loadingMore = false;
		mList.removeFooterView(loadMoreView);
	}


	private void setupFolderSpinner() {
		List<FolderVO> list = Office365Model.getInstance().getFolderList(originalKey + "-FOLDER");
		folderAdapter = new FolderAdapter(getActivity(), list);
		folderSpinner.setAdapter(folderAdapter);
		folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"), false);
		folderSpinner.setOnItemSelectedListener(this);
	}

	public void updateFolderAdapter(List<FolderVO> folderList) {
		// ArrayAdapter.addAll exists only from API 11, so on older devices the adapter is left
		// unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			folderAdapter.clear();
			if (folderList.size() > 0) {
				folderAdapter.addAll(folderList);
				folderAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Refresh overload: always reloads currentUrlRequest as a first page, not as an appended page.
	 */
	private void executeTask(boolean force) {
		executeTask(force, currentUrlRequest, false);
	}

	private void executeTask(boolean force, String request, boolean loadingMore) {
		Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken()).setRequestUrl(request);
		final EmailTask task = new EmailTask(getActivity(), builder);
		task.setKey(key);
		task.setLoadingMore(loadingMore);
		task.setForceRefresh(force);
		task.setFragment(this);
		task.executeTask("OFFICE365_ACTION_GET_MESSAGES", null, null);
	}

	private void syncFolder() {
		// $top=1000 asks for up to 1000 folders in a single response. The result is stored under
		// originalKey+"-FOLDER".
		String request = "https://graph.microsoft.com/v1.0/" +"me/mailFolders?$top=1000";
		Office365RequestManager.Builder builder = new Office365RequestManager.Builder(getActivity(), AuthenticationManager.getInstance().getAccessToken()).setRequestUrl(request);
		final EmailTask task = new EmailTask(getActivity(), builder);
		task.setKey(originalKey+"-FOLDER");
		task.setFragment(this);
		task.executeTask("OFFICE365_ACTION_GET_FOLDERS", null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		FragmentManager manager = getActivity().getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		EmailVO vo = mAdapter.getItem(position);
		if (vo != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("KEY_EMAIL", vo);
			// Folder id and name are added only after the spinner has reported a selection.
			if (selectedItemText != null) {
				bundle.putSerializable("folderID", selectedItemText.getId());
				bundle.putSerializable("folder", selectedItemText.getDisplayName());
			}
			bundle.putString("com.melralor.key", key);

			EmailDetailFragment detailFragment = new EmailDetailFragment();
			detailFragment.setArguments(bundle);


			trans.replace(R.id.main_container, detailFragment);
			trans.addToBackStack("DETAIL");
			trans.commit();
			manager.executePendingTransactions();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_email365_logout) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.settings_logout_alert));
			builder.setNegativeButton(getString(R.string.btn_no), null);
			builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Logout clears both cached models before closing the activity.
					Office365Model.getInstance().removeModel();
					PendingRequestManager.getInstance().removeModel();
					getActivity().finish();
				}
			});
			builder.show();

		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onRefresh() {
		executeTask(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;

		// The folder adapter is rebuilt from the model so that folders fetched while the fragment
		// was paused appear.
		FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActivity);
		List<FolderVO> list = Office365Model.getInstance().getFolderList(originalKey + "-FOLDER");
		folderAdapter = new FolderAdapter(getActivity(), list);
		folderSpinner.setAdapter(folderAdapter);
		folderSpinner.setOnItemSelectedListener(this);

		// An empty mDisplayName means no folder has been chosen yet, so the inbox position is
		// used; otherwise the last selected position is restored.
		if (mDisplayName.equalsIgnoreCase(""))
			folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"), false);
		else
			folderSpinner.setSelection(pos, false);

		setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getEmailList(key).size());
	}

	FolderVO selectedItemText;
	String mDisplayName = "";
	int pos;
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
		// pos and selectedItemText are kept for onResume and for the detail arguments in
		// onItemClick.
		pos = position;
		selectedItemText = (FolderVO) adapterView.getItemAtPosition(position);
		mDisplayName = selectedItemText.getDisplayName();
		// Only when a row view exists does the selection switch folders. The cached list for the
		// new key is shown at once, then a forced fetch follows.
		if (view != null) {
			// Looks up the spinner's own text view inside the spinner and colours it white.
			TextView text = (TextView) adapterView.findViewById(R.id.office365_spinner_text);
			text.setTextColor(Color.parseColor("#ffffff"));
			FolderVO folder = folderAdapter.getItem(position);
			// Example: originalKey "acc" and folder id "f1" give key "acc-f1".
			key = originalKey+"-"+folder.getId();
			updateMessageList(key);
			currentUrlRequest = String.format("https://graph.microsoft.com/v1.0/" + "me/mailFolders/%s/messages", folder.getId());
			executeTask(true);
			callGA("EMAIL "+selectedItemText.getDisplayName());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	public void updateMessageList(String s) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// The list is read on the calling thread, and only the adapter update is posted to the
			// UI thread. The later view updates run directly on the calling thread.
			final List<EmailVO> list = Office365Model.getInstance().getEmailList(s);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.clear();
					mAdapter.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
			});

			FragmentMelralor.updateLastUpdate(Office365Model.getInstance().getLastUpdate(s), mActivity);
			setVisibilityEmptyList(mEmptyList, list.size());
			// The refresh spinner follows the model's refresh flag for this key rather than being
			// switched off here.
			mSwipeRefreshLayout.setRefreshing(Office365Model.getInstance().isRefresh(s));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);


	}

	private void callGA(String eventName){
		MelralorApplication application = MelralorApplication.getInstance();
		// Event names are upper-cased before being sent to the tracker.
		application.sendTracker(getActivity(), eventName.toUpperCase());
	}

}
