/*
 * Shows the course participants as a checkable list and sends the checked ones to another screen,
 * whose class and extra content come in the arguments. Checked flags are cleared when the view is
 * created, and ParticipantTask is asked for the list with the user's stored role, id, token and
 * data, plus the subject code when a course is set. The send button lives in the options menu;
 * tapping it opens classToLoad with the selected participants and request code 200. When that
 * screen answers with the same code, this activity finishes with result 200 as well.
 */
package com.melralor.au.torrens.participant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseVO;
import com.melralor.au.torrens.messagebb.MessageBBConstants;
import com.melralor.au.torrens.participant.model.ParticipantModel;
import com.melralor.au.torrens.participant.model.ParticipantVO;

import java.util.HashMap;
import java.util.List;

public class ParticipantSelectListFragment extends FragmentMelralor
        implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "PARTICIPANT LIST";

    /**
     * Screen opened on send; while null, the send button does nothing.
     */
    private Class<?> classToLoad;
    private List<ParticipantVO> mItems;
    /**
     * Starts as an empty map; replaced by the nested map from the arguments when "class" is given.
     */
    public HashMap<String, Object> contentToLoad;
    public static ParticipantAdapter mAdapter;
    public static String key;
    /**
     * Static, so showItemMenu can reach the menu without an instance; null until
     * onCreateOptionsMenu has run.
     */
    public static Menu mOptionsMenu;
    public static TextView mEmptyList;
    public static ParticipantActivity activity;
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private CourseVO courseSelected;

    public ParticipantSelectListFragment() {
        this.contentToLoad = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layoutView = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        layoutView.setBackgroundColor(getResources().getColor(android.R.color.white));

        ParticipantSelectListFragment.this.screenName = SCREEN_NAME;

        activity = (ParticipantActivity) getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            HashMap cont = (HashMap)bundle.getSerializable("com.melralor.content");
            if (cont.containsKey("com.melralor.key")) {
                this.key = (String) cont.get("com.melralor.key");
            }
            if (cont.containsKey("course")) {
                this.courseSelected = (CourseVO) cont.get("course");
            }

            // When "class" is present, a nested "com.melralor.content" map must be present too.
            // Otherwise contentToLoad becomes null and sending fails.
            if (cont.containsKey("class")) {
                ParticipantSelectListFragment.this.classToLoad = (Class<?>) cont.get("class");
                ParticipantSelectListFragment.this.contentToLoad = (HashMap<String, Object>) cont.get("com.melralor.content");
            }
        }

        activity.setTitle(getString(R.string.participant_list_title_text_view_msg));

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(layoutView, R.id.participant_container, this);

        mEmptyList = (TextView) layoutView.findViewById(R.id.participant_list_empty);
        justify(mEmptyList);

        mItems = ParticipantModel.getInstance().getParticipantList(key);
        // Zero items shows the empty label; setEmptyView below also links that label to the list.
        setVisibilityEmptyList(mEmptyList, mItems.size());

        // Clears every item's checked flag before the adapter is built, so the screen starts with
        // nothing selected.
        for (ParticipantVO item : mItems) {
            item.setChecked(false);
        }
        mAdapter = new ParticipantAdapter(getActivity(), mItems,
                R.layout.participant_list_cell_select_normal_p_style1);

        ListView mlv = (ListView) layoutView.findViewById(R.id.participant_list);
        mlv.setAdapter(mAdapter);
        mlv.setOnItemClickListener(this);
        mlv.setEmptyView(layoutView.findViewById(R.id.participant_list_empty));

        isVisible = true;

        // Must come after the adapter is created, because executeTask reads
        // mAdapter.getItemChecked().
        executeTask(true);

        setHasOptionsMenu(true);


        return layoutView;
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ParticipantSelectListFragment.mOptionsMenu = menu;
        // Clears items already in the menu before this fragment inflates its own, so only the send
        // button remains.
        ParticipantSelectListFragment.mOptionsMenu.clear();
        super.onCreateOptionsMenu(ParticipantSelectListFragment.mOptionsMenu, inflater);
        inflater.inflate(R.menu.menu_office365_send, ParticipantSelectListFragment.mOptionsMenu);
        final MenuItem item = menu.findItem(R.id.menu_office365_send_title);
        final Button btn = (Button) item.getActionView();

        btn.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Bold.ttf"));

        // Converts 100 by 25 dp to pixels; at a density of 2.0 that gives 200 by 50 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        btn.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        btn.setBackground(getResources().getDrawable(R.drawable.send));
        // The button is the item's action view, so its clicks are passed on to
        // onOptionsItemSelected by hand.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });

        // Shows the send item only when the list has at least one participant.
        ParticipantSelectListFragment.showItemMenu(mItems.size() > 0);
    }


    /**
     * true shows the item but disabled and at half opacity; false hides it and sets full opacity.
     */
    public static void showItemMenu(boolean show){
        // A reply can come before the menu exists; onCreateOptionsMenu then applies the list.
        if (ParticipantSelectListFragment.mOptionsMenu == null) return;
        MenuItem item = ParticipantSelectListFragment.mOptionsMenu.findItem(R.id.menu_office365_send_title);
        Button btn = (Button) item.getActionView();
        if(show){
            item.setVisible(true);
            item.setEnabled(false);
            btn.setEnabled(false);
            btn.setAlpha(0.5f);
        }else{
            btn.setAlpha(1f);
            item.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        if (item.getItemId() == R.id.menu_office365_send_title) {

            // Sends only when a target class is set and at least one participant is selected;
            // otherwise the tap is consumed with no effect.
            if (classToLoad !=null && mAdapter.getItemSelected() != null && mAdapter.getItemSelected().size() > 0) {
                Intent intent = new Intent(getActivity(), classToLoad);

                // Adds the NEW type, the course and the selected participants to the map from the
                // arguments, overwriting any earlier values.
                contentToLoad.put("com.melralor.type", MessageBBConstants.TYPE.NEW);
                contentToLoad.put("course", ParticipantSelectListFragment.this.courseSelected);
                contentToLoad.put("participant", mAdapter.getItemSelected());
                intent.putExtra("com.melralor.content", contentToLoad);
                startActivityForResult(intent, 200);
            }

            return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is 200, so this matches only when the opened screen returns result code
        // 200; this activity then passes 200 back to its own caller and closes.
        if (requestCode == resultCode) {
            Intent returnIntent = new Intent();
            getActivity().setResult(200, returnIntent);
            getActivity().finish();
        }
    }

    private HashMap<String, Object> getParameters() {

        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // Entries the preferences lack are stored as null, except "userToken", which falls back to
        // "NOMOODLE"; "subjectCode" is added only when a course is set.
        params.put("roleId", preferences.getString("profile", null));
        params.put("userId", preferences.getString("userId", null));
        params.put("userToken", preferences.getString("userToken", "NOMOODLE"));
        params.put("userData", preferences.getString("userData", null));

        if (this.courseSelected != null) {

            params.put("subjectCode", this.courseSelected.getSubjectCode());
        }

        return params;
    }

    // Requests the selectable participant list for the current key
    private void executeTask(boolean refresh) {

        ParticipantTask participantTask = new ParticipantTask(getActivity());
        participantTask.setForceRefresh(refresh);
        participantTask.setKey(key);
        // Hands the adapter's checked items to the task together with the key and the refresh
        // flag.
        participantTask.setItemChecked(mAdapter.getItemChecked());
        participantTask.executeTask("ACTION_GET_PARTICIPANT_SELECT_LIST", "participantGetListClient", getParameters());
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Row taps do nothing here.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long l) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the last-update time and the empty label from the cache; unlike onCreateView, no
        // new request is sent.
        updateLastUpdate(ParticipantModel.getInstance().getLastUpdate(key), activity);
        setVisibilityEmptyList(mEmptyList, ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }
}
