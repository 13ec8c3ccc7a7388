/*
 * Shows the inbox message list for either a course or the dashboard. Cached messages come from the
 * MessageBBModel singleton under a key made of the passed-in key plus "inbox". Fresh data is
 * fetched through MessageBBTask with parameters read from shared preferences. onCreateView reads
 * key, type and course from the argument map, builds the adapter and starts a normal fetch;
 * pull-to-refresh, and onResume when forceRefresh is set, start forced fetches. Tapping an unread
 * message marks it read on the server and in the model before the detail fragment opens.
 */
package com.melralor.au.torrens.messagebb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.CourseActivity;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.model.MessageBBModel;
import com.melralor.au.torrens.messagebb.model.MessageBBVO;
import com.melralor.au.torrens.participant.ParticipantActivity;

import java.util.HashMap;
import java.util.List;

public class MessageBBListFragment extends FragmentMelralor
    implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * Set true on view creation, resume and activity result, and false on pause.
   */
  public static boolean isVisible = false;

  private CourseVO courseSelected;

  private MessageBBVO itemMessageBBVO;

  private List<MessageBBVO> mItems;

  private MessageBBConstants.TYPE type;

  /**
   * Static, so the last key read from arguments is shared by every instance of this fragment.
   */
  public static String key;

  /**
   * Model and task key for the inbox list; it stays empty when no key arrives in the arguments,
   * e.g. key "42" gives "42inbox".
   */
  public static String keyInbox = "";

  private static final String SCREEN_NAME = "INBOX MESSAGES";

  public static boolean replyBack;

  public static MessageBBActivity mActivity;

  public static MessageBBListAdapter mAdapter;

  public static TextView mEmptyList;

  /**
   * When true, onResume runs a forced fetch and then clears the flag.
   */
  public static boolean forceRefresh;

  /**
   * When true, onResume reloads the list state from the model and clears the flag; onCreateView
   * resets it to false.
   */
  public static boolean updateAdapter;

  public static SwipeRefreshLayout mSwipeRefreshLayout;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.messagebb_list_view_normal_p_style1, container, false);
    view.setBackgroundColor(getResources().getColor(R.color.white));
    // Shows a separator in the host window, so the host layout must contain that view id.
    getActivity().getWindow().getDecorView().findViewById(R.id.orange_main_separator).setVisibility(View.VISIBLE);
    // The cast requires this fragment to be hosted by MessageBBActivity.
    mActivity = (MessageBBActivity) getActivity();

    final Bundle arguments = getArguments();
    if (arguments != null) {
      //noinspection unchecked cast
      final HashMap<String, Object> contentHashMap = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");

      // Each entry is optional; a missing type leaves type null, so executeTask sends no request
      // and the new-message menu item does nothing.
      if (contentHashMap.containsKey("com.melralor.key")) {
        this.key = (String) contentHashMap.get("com.melralor.key");
        keyInbox = key + "inbox";
      }

      if (contentHashMap.containsKey("com.melralor.type")) {
        this.type = (MessageBBConstants.TYPE) contentHashMap.get("com.melralor.type");
      }

      if (contentHashMap.containsKey("course")) {
        this.courseSelected = (CourseVO) contentHashMap.get("course");
      }
    }

    getActivity().getWindow().findViewById(R.id.tabs).setVisibility(View.VISIBLE);

    mSwipeRefreshLayout = view.findViewById(R.id.message_container);
    mSwipeRefreshLayout.setOnRefreshListener(this);
    mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

    // The 24 dp end offset is converted to pixels using the display density, e.g. 24 dp at density
    // 2.0 gives 48 px.
    mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

    mEmptyList = view.findViewById(R.id.messages_list_empty);
    justify(mEmptyList);

    // The adapter is built on this same list, so positions in onItemClick index the rows that are
    // shown.
    mItems = MessageBBModel.getInstance().getMessageList(keyInbox);
    mAdapter = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_cell_item_normal_p_style1);
    // The empty-list view is set from the cached item count before any fetch finishes.
    setVisibilityEmptyList(mEmptyList, mItems.size());
    ListView actualListView = view.findViewById(R.id.messages_list);
    actualListView.setAdapter(mAdapter);
    actualListView.setOnItemClickListener(this);

    setHasOptionsMenu(true);
    isVisible = true;
    updateAdapter = false;
    // A non-forced fetch starts after the cached list is already on screen.
    executeTask(false);

    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    this.screenName = SCREEN_NAME;
    super.onCreate(savedInstanceState);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Cleared first so each call starts from an empty menu; of menu_messages, the send, refresh
    // and attached-link items are removed.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.menu_messages, menu);
    menu.removeItem(R.id.menu_messages_send);
    menu.removeItem(R.id.menu_messages_refresh);
    menu.removeItem(R.id.menu_messages_attached_link);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    int i = item.getItemId();
    if (i == R.id.menu_messages_new) {
      // Course scope opens the participant picker. The outer map asks for a select list with the
      // course and the calling activity class. The inner map under the content key tells the next
      // screen to compose a NEW message with the same key.
      if (MessageBBConstants.TYPE.COURSE == type) {
        final Intent intent = new Intent(getActivity(), ParticipantActivity.class);
        final HashMap<String, Object> partContentHashMap = new HashMap<>();
        partContentHashMap.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
        partContentHashMap.put("com.melralor.key", key);
        final HashMap<String, Object> selectListcontentHashMap = new HashMap<>();
        selectListcontentHashMap.put("com.melralor.type", "TYPE_SELECT_LIST");
        selectListcontentHashMap.put("com.melralor.key", key);
        selectListcontentHashMap.put("course", courseSelected);
        selectListcontentHashMap.put("class", getActivity().getClass());
        selectListcontentHashMap.put("com.melralor.content", partContentHashMap);
        intent.putExtra("com.melralor.content", selectListcontentHashMap);
        // Request code 200 is matched in onActivityResult only by comparing it to the result code.
        startActivityForResult(intent, 200);

      } else if (MessageBBConstants.TYPE.DASH == type) {
        SharedPreferences sharedPref = getActivity()
            .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        sharedPref.getString("userId", "");

        final HashMap<String, Object> partContentHashMap = new HashMap<>();
        final HashMap<String, Object> dashContentHashMap = new HashMap<>();
        final Intent intent = new Intent(getActivity(), CourseActivity.class);

        partContentHashMap.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
        partContentHashMap.put("com.melralor.key", key);
        final HashMap<String, Object> selectListcontentHashMap = new HashMap<>();
        selectListcontentHashMap.put("com.melralor.type", "TYPE_SELECT_LIST");
        selectListcontentHashMap.put("com.melralor.noKey", true);
        selectListcontentHashMap.put("class", getActivity().getClass());
        selectListcontentHashMap.put("com.melralor.content", partContentHashMap);
        dashContentHashMap.put("com.melralor.type", "TYPE_NO_DASH");
        dashContentHashMap.put("com.melralor.key", key);
        dashContentHashMap.put("class", ParticipantActivity.class);
        dashContentHashMap.put("com.melralor.content", selectListcontentHashMap);
        intent.putExtra("com.melralor.content", dashContentHashMap);
        startActivityForResult(intent, 200);
      }

      // The new-message item is consumed even when type matches neither scope.
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  private HashMap<String, Object> getParameters() {
    HashMap<String, Object> parameters = new HashMap<>();

    SharedPreferences sharedPref = getActivity()
        .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

    // Missing preference strings are stored as null; only numMax and userToken have fallbacks,
    // "40" and "NOMOODLE".
    parameters.put("userId", sharedPref.getString("userId", null));
    parameters.put("userIdBB", sharedPref.getString("userIdBB", null));
    parameters.put("userData", JsonParser.createJSONObject(sharedPref.getString("userData", null)));
    parameters.put("userNC", sharedPref.getString("userNC", null));
    parameters.put("roleId", sharedPref.getString("profile", null));
    parameters.put("numMax", sharedPref.getString("numMaxList", "40"));
    parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
    parameters.put("folder", "inbox");

    //Get the current user preference for Language.
    parameters.put("lang", sharedPref.getString("lang", ""));

    // Only course scope with a known course adds the source and the course code; dashboard
    // requests carry neither.
    if (MessageBBConstants.TYPE.COURSE == type) {
      if (null != courseSelected) {
        //On Course scope add the course source and code.
        parameters.put("messageSource", courseSelected.getTypeId());
        parameters.put("courseIdBB", courseSelected.getSubjectCodeBB());
      }
    }

    return parameters;
  }


  /**
   * The parameter shadows the static forceRefresh, so only the argument reaches the task and the
   * static flag is not touched here.
   */
  private void executeTask(boolean forceRefresh) {

    MessageBBTask task = new MessageBBTask(getActivity());
    task.setForceRefresh(forceRefresh);
    task.setContext(getActivity());
    // Same key as the model lookups in onCreateView and onResume.
    task.setKey(keyInbox);

    //Check if we are on Course scope or on Dash to get the appropriate list.
    if (MessageBBConstants.TYPE.DASH == type) {
      task.executeTask("getMessageList", "msgBBListUserClient",
          getParameters());

    } else if (MessageBBConstants.TYPE.COURSE == type) {
      task.executeTask("getMessageList",
          "msgBBListCourseClient", getParameters());
    }
  }


  @Override
  public void onRefresh() {
    executeTask(true);
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    FragmentManager fm = getActivity().getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    itemMessageBBVO = this.mItems.get(position);

    // Only "false", in any letter case, triggers marking; other values open the detail without
    // changing read state.
    if (itemMessageBBVO.getHasBeenRead().equalsIgnoreCase("false")) {
      //Change read status.
      markReakMsg(itemMessageBBVO.getId(), itemMessageBBVO.getCourseCode(), "true");
      // The local flag is set right after the server request is started, without waiting for its
      // reply.
      setMessageReadOnModel("true");
    }

    Bundle bundle = new Bundle();
    bundle.putSerializable("message", this.itemMessageBBVO);
    // Here the key carries the message id, not the list key.
    bundle.putSerializable("com.melralor.key", itemMessageBBVO.getId());
    bundle.putSerializable("messageSource", "inbox");
    bundle.putSerializable("course", this.courseSelected);

    MessageBBDetailFragment messageBBDetailFragment = new MessageBBDetailFragment();
    messageBBDetailFragment.setArguments(bundle);

    ft.replace(R.id.main_container, messageBBDetailFragment);
    ft.addToBackStack("DETAIL");
    ft.commit();
    // Runs the committed transaction immediately instead of waiting for the next scheduled pass.
    fm.executePendingTransactions(); // Make sure we execute the transaction

  }

  //Set read status on current message.
  public void setMessageReadOnModel(String setRead) {
    // Changes the item taken from the model's list and then has the model persist its data.
    itemMessageBBVO.setHasBeenRead(setRead);
    MessageBBModel.getInstance().persistData();
  }

  private void markReakMsg(String messageId, String courseId, String setRead) {
    HashMap<String, Object> parameters = new HashMap<>();

    SharedPreferences sharedPref = getActivity()
        .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

    parameters.put("userData", JsonParser.createJSONObject(sharedPref.getString("userData", null)));
    parameters.put("userNC", sharedPref.getString("userNC", null));
    parameters.put("userId", sharedPref.getString("userId", null));
    parameters.put("roleId", sharedPref.getString("profile", null));
    parameters.put("userToken", sharedPref.getString("userToken", "NOMOODLE"));
    parameters.put("messageId", messageId);
    parameters.put("courseId", courseId);
    parameters.put("setRead", setRead);

    MessageBBTask task = new MessageBBTask(getActivity());
    task.setForceRefresh(false);
    task.setFragment(this);
    // Unlike list fetches, no key is set on this task and the fragment is passed to it instead.
    task.executeTask("markReadMessage", "msgBBMarkReadClient", parameters);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    isVisible = true;

    // This runs when the result code equals the request code (e.g. 200 returned for request 200)
    // or when the activity's static flag is set. It then selects the second tab and flags the sent
    // list for a forced refresh.
    if (requestCode == resultCode || MessageBBActivity.forceRefresh) {
      if (null != getActivity()) {
        ((TabLayout) getActivity().getWindow().findViewById(R.id.tabs)).getTabAt(1).select();
      }
      MessageBBListSentFragment.forceRefresh = true;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    //Update the last time the data was fetched.
    updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(keyInbox), mActivity);

    if (forceRefresh) {
      executeTask(true);
      forceRefresh = false;
    }

    if (updateAdapter) {
      // Re-reads the inbox list from the model so the empty-list view and adapter reflect changes
      // made while paused.
      setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance().getMessageList(keyInbox), mAdapter);
      updateAdapter = false;
    }
    isVisible = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    isVisible = false;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Set again in onCreateView.
    mActivity = null;
    // Static view references are cleared so they do not outlive this view; onCreateView sets them
    // again.
    mAdapter = null;
    mEmptyList = null;
    mSwipeRefreshLayout = null;
  }
}
