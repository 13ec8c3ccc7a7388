/*
 * Shows courses as a three-level list: a header row per course name (level 0), a header row per
 * period under it (level 1), then the course entries (level 2). onCreateView reads the key and
 * type from the arguments, fills the adapter from the cached CourseModel list regrouped by
 * getGroupByCourseNameAndPeriod, then starts a CourseTask without forcing a refresh. A swipe
 * reruns the task with forceRefresh true. Taps on level-2 rows either push
 * CourseDetailStudentFragment (TYPE_DASH) or launch the activity class given in the arguments
 * (TYPE_NO_DASH) with request code 200, and a matching result closes the host activity in turn.
 */
package com.melralor.au.torrens.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.course.model.CourseModel;
import com.melralor.au.torrens.course.model.CourseVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressWarnings("Convert2Diamond")
public class CourseListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{
    /**
     * mItems is the grouped list handed to the adapter, so onItemClick can index it by row
     * position.
     */
    private List<CourseVO> mItems, mItemsNew = new ArrayList<CourseVO>();
    /**
     * These static fields are overwritten by every onCreateView, so they refer to the most
     * recently created fragment's views and activity.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static CourseAdapter      mAdapter;
    public static TextView           mEmptyList;
    public static CourseActivity     activity;
    /**
     * Extras for the activity launched from a tap; replaced by the map from the arguments only for
     * TYPE_NO_DASH, otherwise it stays an empty map.
     */
    private HashMap<String,Object> contentToLoad = new HashMap<String,Object>();
    private String key;
    private String type;
    /**
     * Assigned only for TYPE_NO_DASH; while it is null, taps outside TYPE_DASH do nothing.
     */
    private Class<?> classToLoad;
    /**
     * isVisible is true from onCreateView or onResume until onPause.
     */
    public static boolean isVisible;
    public static boolean isRefresh;
    HashMap<String, String> colorsMap;
    AlertDialog alertDialog;

    private static final String SCREEN_NAME = "SUBJECT LIST";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.course_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(android.R.color.white));

        screenName = SCREEN_NAME;
        activity = (CourseActivity) this.getActivity();

        Bundle bundle = getArguments();
        if(bundle != null)
        {
            // The arguments carry one serializable map under com.melralor.content; when a bundle
            // is present this map must be too, since it is read without a null check.
            final HashMap<String, Object> content = (HashMap<String, Object>) bundle.getSerializable("com.melralor.content");
            if(content.containsKey("com.melralor.key"))
            {
                key = (String) content.get("com.melralor.key");
            }
            if(content.containsKey("com.melralor.type"))
            {
                type = content.get("com.melralor.type").toString();
                // In TYPE_NO_DASH the same map also names the activity class to open on a tap and
                // the nested content map handed to it.
                if("TYPE_NO_DASH".equals(type))
                {
                    classToLoad = (Class<?>) content.get("class");
                    contentToLoad = (HashMap<String, Object>) content.get("com.melralor.content");
                }
            }
        }

        activity.setTitle(getString(R.string.dash_subjects));

        // Shown by onItemClick when a course whose type is not BB is tapped for one of the BB-only
        // activities.
        alertDialog = new AlertDialog.Builder(this.getActivity()).create();
        alertDialog.setMessage("Available only for blackboard subjects.");
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });

        // Create the Swipe Refresh
        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh(view, R.id.course_container, CourseListFragment.this);

        // Empty list text view
        mEmptyList = view.findViewById(R.id.course_list_empty);
        this.justify(mEmptyList);

        // The cached list is shown right away, before the task started below returns.
        mItems = getGroupByCourseNameAndPeriod(CourseModel.getInstance().getCourseList(key));
        mAdapter = new CourseAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        final ListView listView = view.findViewById(R.id.course_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        isVisible = true;
        // Load the list without forcing a refresh
        executeTask(false);

        return view;
    }

    // Opens the course detail or the configured activity for the clicked course
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows whose adapter id is 0 or 1 are ignored; those ids come from CourseAdapter.
        if(id==0||id==1)
        {
            return;
        }
        final CourseVO course = mItems.get(position);
        if("TYPE_DASH".equals(type))
        {

            Log.d("====","=====LEVEL" + course.getLevel());
            // Only level-2 rows, the actual course entries, open the detail; header rows at levels
            // 0 and 1 fall through to the return.
            if(course.getLevel()==2) {
                FragmentManager fm = (getActivity()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                Fragment fragment = new CourseDetailStudentFragment();
                fragment.setArguments(bundle);

                ft.replace(R.id.main_container, fragment);
                ft.addToBackStack("DETAIL");
                ft.commit();
                // Commit is asynchronous, so executePendingTransactions applies the replace
                // immediately.
                fm.executePendingTransactions();
            }
            return;
        }
        else if(classToLoad!=null && course.getLevel()==2)
        {
            String className = classToLoad.getName().toString().trim();

            // These four activities work only with BB courses; any other course type gets the
            // alert instead of an intent.
            if(className.contains("AnnouncementActivity") || className.contains("EventActivity") || className.contains("ParticipantActivity")
                    ||className.contains("MessageBBActivity")) {

                if(!course.getType().equalsIgnoreCase("BB")) {
                    alertDialog.show();
                    return;
                }

                Intent intent = new Intent(getActivity(), classToLoad);
                // contentToLoad is a field, so each tap overwrites the previous course. A
                // "com.melralor.noKey" entry asks for the tapped course id to be sent as the key.
                contentToLoad.put("course", course);
                if(contentToLoad.containsKey("com.melralor.noKey"))
                {
                    contentToLoad.put("com.melralor.key", course.getCourseId());
                }
                intent.putExtra("com.melralor.content", contentToLoad);
                // Request code 200 is compared with the result code in onActivityResult.
                startActivityForResult(intent, 200);

            }else{
                Intent intent = new Intent(getActivity(), classToLoad);
                contentToLoad.put("course", course);
                contentToLoad.put("appearance", colorsMap);
                if(contentToLoad.containsKey("com.melralor.noKey"))
                {
                    contentToLoad.put("com.melralor.key", course.getCourseId());
                }
                intent.putExtra("com.melralor.content", contentToLoad);
                startActivityForResult(intent, 200);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result code are compared with each other: an activity that returns result
        // 200 for request 200 makes this screen also return 200 and finish, passing the result one
        // level further up; any other result code leaves the screen open.
        if(requestCode == resultCode )
        {
            Intent intent = new Intent();
            getActivity().setResult(200, intent);
            getActivity().finish();
        }
    }

    /**
     * Builds a CourseTask for the current key, limited to the ACTUAL filter, calling the
     * subjectGetListClient service with the stored user values; forceRefresh false is the first
     * load, true the swipe refresh.
     */
    private void executeTask(boolean forceRefresh)
    {
        CourseTask task = new CourseTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.setFilter("ACTUAL");
        task.executeTask(null, "subjectGetListClient", this.getParameters());
    }

    /**
     * Reads the user values from the SharedPreferences file named after the package; missing
     * entries become null, except userToken, which falls back to NOMOODLE. roleId is taken from
     * the profile key, and userData is stored as a JSON string and parsed before sending.
     */
    private HashMap<String,Object> getParameters()
    {
        HashMap<String,Object> parameters = new HashMap<String,Object>();
        SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences(this.getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", sharedPreferences.getString("userId", null));
        parameters.put("userIdBB", sharedPreferences.getString("userIdBB", null));
        parameters.put("userNC", sharedPreferences.getString("userNC", null));
        parameters.put("roleId", sharedPreferences.getString("profile", null));
        parameters.put("userToken", sharedPreferences.getString("userToken", "NOMOODLE"));
        parameters.put("userData", JsonParser.createJSONObject(sharedPreferences.getString("userData", null)));
        return parameters;
    }

    public void onRefresh()
    {

        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen comes back it shows when the cached list for this key was last
        // updated.
        FragmentMelralor
                .updateLastUpdate(CourseModel.getInstance().getLastUpdate(key), activity);

        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Groups entries by course name, then by period, each sorted in natural String order, and puts
     * header rows before their entries; entries within one period keep their input order. For
     * input A/P2, B/P1, A/P1 the result is A(0), P1(1), A-P1(2), P2(1), A-P2(2), B(0), P1(1),
     * B-P1(2). An empty input gives an empty list, and names and periods must be non-null because
     * a TreeSet with natural ordering rejects null.
     */
    List<CourseVO> getGroupByCourseNameAndPeriod(List<CourseVO> items){
        List<CourseVO> newList = new ArrayList<CourseVO>();
        if(items.size()>0) {
            Map<String, List<CourseVO>> map = new HashMap<String, List<CourseVO>>();
            for (CourseVO course : items) {
                if (!map.containsKey(course.getCourseName())) {
                    map.put(course.getCourseName(), new ArrayList<CourseVO>());
                }
                map.get(course.getCourseName()).add(course);
            }

            Set<String> keys = map.keySet();
            TreeSet<String> sortedKeys = new TreeSet<String>();
            sortedKeys.addAll(keys);
            for (String name : sortedKeys) {
                // Header rows are new objects carrying only the name or period and their level.
                CourseVO groupTitle = new CourseVO();
                groupTitle.setCourseName(name);
                groupTitle.setLevel(0);
                newList.add(groupTitle);
                List<CourseVO> list = map.get(name);
                Map<String, List<CourseVO>> byPeriod = new HashMap<String, List<CourseVO>>();
                for (CourseVO course : list) {
                    if (!byPeriod.containsKey(course.getPeriod())) {
                        byPeriod.put(course.getPeriod(), new ArrayList<CourseVO>());
                    }
                    byPeriod.get(course.getPeriod()).add(course);
                }
                Set<String> keys_Period = byPeriod.keySet();
                TreeSet<String> sortedKeys_Period = new TreeSet<String>();
                sortedKeys_Period.addAll(keys_Period);
                for (String period : sortedKeys_Period) {
                    CourseVO periodTitle = new CourseVO();
                    periodTitle.setPeriod(period);
                    periodTitle.setLevel(1);
                    newList.add(periodTitle);
                    List<CourseVO> listPeriod = byPeriod.get(period);
                    for (CourseVO subject : listPeriod) {
                        CourseVO course = null;
                        try {
                            // Level 2 is set on the object returned by clone() rather than on the
                            // entry taken from the model list.
                            course = (CourseVO) subject.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }

                        course.setLevel(2);
                        newList.add(course);
                    }
                }
                Log.d("====","=====byPeriodSIZE" + byPeriod.size());

            }
        }

        return newList;
    }
}
