/*
 * Shows the list of sent messages for a message board screen. The list is read first from the
 * shared `MessageBBModel` cache under `keySent`, then a background task fetches a new copy. That
 * fetch runs on creation, on pull-to-refresh, on return from the compose flow, and on resume when
 * a static flag asks for it. Most fields are static, so they can be read and set without an
 * instance; `onDestroy` nulls the view-related ones. Tapping a row swaps in a detail fragment, and
 * the "new" menu item starts participant or course selection depending on the screen type.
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

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public class MessageBBListSentFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * True from `onCreateView` or `onResume` until `onPause`, and set again when a child activity
     * returns a result.
     */
    public static boolean isVisible = false;

    public static MessageBBActivity mActivity;
    public static ActionBar mActionBar;
    /**
     * Set only when the arguments carry the key; being static, it otherwise keeps the value from
     * an earlier instance.
     */
    public static String key;
    /**
     * Cache key for model reads, task results and last-update time, e.g. key "abc" gives
     * "abcsent".
     */
    public static String keySent;
    public static MessageBBListAdapter mAdapter;
    private List<MessageBBVO> mItems;
    /**
     * Checked in `onResume`: when true, a forced fetch runs and the flag is cleared.
     */
    public static boolean forceRefresh;
    /**
     * Checked in `onResume`: when true, the list is rebound from the model and the flag is
     * cleared; reset to false when the view is created.
     */
    public static boolean updateAdapter = false;

    /**
     * Holds the row most recently tapped, which is passed on to the detail screen.
     */
    private static MessageBBVO itemMessageBBVO;

    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Selects both the endpoint in `executeTask` and the flow of the "new" menu item; values other
     * than DASH and COURSE make both do nothing.
     */
    private MessageBBConstants.TYPE type;
    private CourseVO courseSelected;
    public static TextView mEmptyList;
    private static final String SCREEN_NAME = "SENT MESSAGES";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.messagebb__sent_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The host must be a `MessageBBActivity`, or this cast throws `ClassCastException`.
        mActivity = (MessageBBActivity) getActivity();
        mActivity.getWindow().getDecorView().findViewById(R.id.orange_main_separator).setVisibility(View.VISIBLE);

        // All screen inputs come in one serialized map under "com.melralor.content"; each entry is
        // optional and read only when present.
        Bundle arguments = getArguments();
        if (arguments != null) {
            @SuppressWarnings("unchecked")
            final HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.content");
            if (content.containsKey("com.melralor.key")) {
                key = (String) content.get("com.melralor.key");
                keySent = key + "sent";
            }
            if (content.containsKey("com.melralor.type")) {
                type = (MessageBBConstants.TYPE) content.get("com.melralor.type");
            }
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
        }

        ((View) getActivity().getWindow().findViewById(R.id.tabs)).setVisibility(View.VISIBLE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Converted from dp to pixels before use, e.g. 24dp at density 2.0 puts the spinner's end
        // position 48px down.
        int distanceToTriggerSync = 24;
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,distanceToTriggerSync,
                        getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
        justify(mEmptyList);

        // The cached list is shown at once, before the network task returns; its size decides
        // whether the empty label is visible.
        mItems = MessageBBModel.getInstance().getMessageList(keySent);
        mAdapter = new MessageBBListAdapter(getActivity(), mItems, R.layout.messagebb_list_sent_cell_item_normal_p_style2);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) view.findViewById(R.id.messages_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        isVisible = true;
        updateAdapter = false;

        // First load passes false as the force flag, unlike refresh, resume and child-result
        // paths, which pass true.
        executeTask(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps items from other fragments out; the full messages menu is then
        // inflated and three entries are removed, so the "new" item stays.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);

        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_attached_link);
        menu.removeItem(R.id.menu_messages_refresh);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_messages_new:
                // Course flow: the outer map configures the participant selection screen, and the
                // nested map tells the screen after it to open in NEW mode with the same key.
                // Request code 200 is checked in `onActivityResult`.
                if(MessageBBConstants.TYPE.COURSE==type){
                    Intent intent = new Intent(getActivity(), ParticipantActivity.class);
                    HashMap<String, Object> finalContent = new HashMap<String, Object>();
                    HashMap<String, Object> nextScreenContent = new HashMap<String, Object>();

                    finalContent.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
                    finalContent.put("com.melralor.key", key);
                    nextScreenContent.put("com.melralor.type", "TYPE_SELECT_LIST");
                    nextScreenContent.put("com.melralor.key", key);
                    nextScreenContent.put("course", courseSelected);
                    nextScreenContent.put("class", getActivity().getClass());
                    nextScreenContent.put("com.melralor.content", finalContent);

                    intent.putExtra("com.melralor.content", nextScreenContent);
                    startActivityForResult(intent, 200);

                }else if(MessageBBConstants.TYPE.DASH==type){
                    SharedPreferences preference =
                            getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    String userid = preference.getString("userId", "");

                    HashMap<String, Object> finalContent = new HashMap<String, Object>();
                    HashMap<String, Object> nextScreenContent = new HashMap<String, Object>();

                    Intent intent = new Intent(getActivity(), CourseActivity.class);
                    finalContent.put("com.melralor.type",MessageBBConstants.TYPE.NEW);
                    finalContent.put("com.melralor.key", key);

                    HashMap<String, Object> participantCursoContent = new HashMap<>();
                    participantCursoContent.put("com.melralor.type", "TYPE_SELECT_LIST");
                    participantCursoContent.put("com.melralor.noKey", true);
                    participantCursoContent.put("class", getActivity().getClass());
                    participantCursoContent.put("com.melralor.content", finalContent);

                    nextScreenContent.put("com.melralor.type", "TYPE_NO_DASH");
                    nextScreenContent.put("com.melralor.key", key);
                    nextScreenContent.put("class", ParticipantActivity.class);
                    nextScreenContent.put("com.melralor.content", participantCursoContent);
                    intent.putExtra("com.melralor.content", nextScreenContent);
                    startActivityForResult(intent, 200);

                }
                // The item is reported as handled even when the type matches neither branch.
                return true;
            default:

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the list request from stored preferences; missing values become null except `numMax`
     * (default "40") and `userToken` (default "NOMOODLE"). The stored `userData` string is parsed
     * into JSON before sending.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences preference =
                getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", preference.getString("userId", null));
        parameters.put("userIdBB", preference.getString("userIdBB", null));
        parameters.put("userData", JsonParser.createJSONObject(preference.getString("userData", null)));
        parameters.put("userNC", preference.getString("userNC", null));
        parameters.put("roleId", preference.getString("profile", null));
        parameters.put("numMax", preference.getString("numMaxList", "40"));
        parameters.put("userToken", preference.getString("userToken", "NOMOODLE"));

        parameters.put("folder", "sent");
        parameters.put("lang", "lang");

        // Course source and Blackboard course id are added only for the COURSE type with a
        // selected course; DASH requests carry no course fields.
        if(MessageBBConstants.TYPE.COURSE==type){
            if( null!=courseSelected){
                parameters.put("messageSource", courseSelected.getTypeId());
                parameters.put("courseIdBB", courseSelected.getSubjectCodeBB());
            }
        }
        return parameters;
    }

    /**
     * The task stores its result under `keySent`, the same key `onCreateView` and `onResume` read
     * from the model.
     */
    private void executeTask(boolean forceRefresh) {
        MessageBBTask task = new MessageBBTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setContext(getActivity());
        task.setKey(keySent);
        if(MessageBBConstants.TYPE.DASH==type) {
            // DASH lists the user's sent messages, and COURSE lists them for the course; any other
            // type sends no request.
            task.executeTask("getMessageListSent", "msgBBListUserClient", getParameters());
        }else if(MessageBBConstants.TYPE.COURSE==type){
            task.executeTask("getMessageListSent", "msgBBListCourseClient", getParameters());
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = null;
        // `position` indexes `mItems`, the same list object the adapter was built with in
        // `onCreateView`.
        itemMessageBBVO = mItems.get(position);

        bundle = new Bundle();
        bundle.putSerializable("message", itemMessageBBVO);
        bundle.putSerializable("com.melralor.key", itemMessageBBVO.getId());
        // Tells the detail screen the message came from the sent folder.
        bundle.putSerializable("messageSource", "sent");
        bundle.putSerializable("course", courseSelected);

        MessageBBDetailFragment fragment = new MessageBBDetailFragment();
        fragment.setArguments(bundle);

        fragmentTransaction.replace(R.id.main_container, fragment);
        // Added to the back stack under "DETAIL", so Back returns to this list.
        fragmentTransaction.addToBackStack("DETAIL");
        fragmentTransaction.commit();
        // Runs the commit immediately instead of waiting for the next main-loop pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        isVisible = true;
        // Both "new" flows use request code 200, so a child that finishes with result code 200
        // triggers a refresh; the activity's static flag forces one regardless.
        if (requestCode == resultCode || MessageBBActivity.forceRefresh) {
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows when the cached sent list was last updated each time the screen resumes.
        FragmentMelralor.updateLastUpdate(MessageBBModel.getInstance().getLastUpdate(keySent), mActivity);
        if (forceRefresh) {
            executeTask(true);
            forceRefresh = false;
        }
        if (updateAdapter) {
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, MessageBBModel.getInstance().getMessageList(keySent), mAdapter);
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
    public void onDestroy() {
        super.onDestroy();
        // Nulling the static references stops them from pointing at the destroyed activity,
        // adapter and views.
        mActivity = null;
        mActionBar = null;
        mAdapter = null;
        mSwipeRefreshLayout = null;
        mEmptyList = null;
    }
}
