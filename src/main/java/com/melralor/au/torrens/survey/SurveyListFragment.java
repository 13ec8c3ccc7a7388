/*
 * Shows a list of surveys for one key, loaded from the SurveyModel singleton, and opens a
 * description screen when a row is tapped. onCreate reads the survey type from the arguments to
 * pick the screen name. onCreateView reads the key and type again, builds the adapter from the
 * model's cached list, and wires swipe-to-refresh and item clicks. onResume and swipe refresh both
 * start a SurveyTask that requests the list for the current key, with the service chosen by type.
 * The adapter, refresh layout, empty-list view, key and activity live in static fields shared by
 * all instances, and onDestroy clears some of them only when this instance's activity still owns
 * them.
 */
package com.melralor.au.torrens.survey;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.NotificationCore;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.survey.SurveyConstants.TYPE;
import com.melralor.au.torrens.survey.model.SurveyModel;
import com.melralor.au.torrens.survey.model.SurveyVO;

import java.util.HashMap;
import java.util.List;

public class SurveyListFragment
        extends FragmentMelralor
        implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener
{

    /**
     * Static fields are shared by every instance of this fragment. onCreateView overwrites them,
     * and onDestroy clears the view-related ones only when the stored activity is this instance's
     * own.
     */
    public static SurveyListAdapter mAdapter;
    /**
     * Set true in onCreateView and onResume, and false in onPause.
     */
    public static boolean isVisible;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static boolean forceToRefresh;
    public static TextView mEmptyList;
    /**
     * Selects which cached survey list the model returns and is also handed to the task. Because
     * it is static, it keeps the previous instance's value when no arguments arrive.
     */
    public static String key;
    private static final String SCREEN_NAME_GENERAL = "SURVEY LIST";
    private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR LIST";
    /**
     * SURVEY_PROFESSOR switches the service name used by executeTask. Every other value, including
     * null, requests the general list.
     */
    private TYPE type;
    private List<SurveyVO> mItems;
    public static SurveyActivity activity;


    public SurveyListFragment()
    {
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState )
    {

        View root = inflater.inflate( R.layout.survey_list_normal_p_style1,
                container, false );

        root.setBackgroundColor( getResources().getColor( android.R.color.white ) );

        // Default used when there are no arguments, or overwritten by the type entry when there
        // are.
        type = TYPE.SURVEY_GENERAL;

        activity = (SurveyActivity) getActivity();

        Bundle bundle = getArguments();
        if ( null != bundle )
        {

            // The arguments carry a map under the content key that holds both the key and the
            // type. A map without a type entry leaves type null.
            HashMap<String, Object> content = (HashMap<String, Object>) bundle
                    .get( "com.melralor.content" );
            key = (String) content.get( "com.melralor.key" );
            type = (TYPE) content.get( "com.melralor.type" );

        }

        activity.setTitle( getString( R.string.survey_title_text_view ) );

        mSwipeRefreshLayout = StyleMelralor.createSwipeRefresh( root, R.id.survey_container,
                this );

        mEmptyList = (TextView) root.findViewById( R.id.survey_list_empty );

        // The first rows shown come from the model's cache for this key, before any refresh
        // completes.
        mItems = SurveyModel.getInstance().getSurveyList( key );

        mAdapter = new SurveyListAdapter( getActivity(), mItems, type );

        FragmentMelralor.setVisibilityEmptyList( mEmptyList, mItems.size() );

        ListView mListView = (ListView) root.findViewById( R.id.survey_list );

        mListView.setAdapter( mAdapter );

        mListView.setOnItemClickListener( this );

        isVisible = true;
        setHasOptionsMenu( true );

        // Each time the view is built, marks all notifications for "srv" as read.
        NotificationCore.markAllRead( "srv" );

        return root;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {

        super.onCreate( savedInstanceState );

        HashMap<String, Object> content = (HashMap<String, Object>) getArguments()
                .get( "com.melralor.content" );
        type = (TYPE) content.get( "com.melralor.type" );

        // Any type other than SURVEY_GENERAL, including null, gets the professor screen name.
        if ( TYPE.SURVEY_GENERAL.equals( type ) )
        {
            screenName = SCREEN_NAME_GENERAL;
        }
        else
        {
            screenName = SCREEN_NAME_PROFESSOR;
        }

    }

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        super.onCreateOptionsMenu( menu, inflater );

        inflater.inflate( R.menu.menu_survey, menu );
        // Only these two entries of menu_survey are dropped, so the rest of that menu stays
        // visible on this screen.
        menu.removeItem( R.id.menu_survey_summary );
        menu.removeItem( R.id.menu_survey_url );

    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState )
    {

        super.onActivityCreated( savedInstanceState );
    }

    @Override
    public void onRefresh()
    {

        executeTask( true );

    }

    /**
     * Builds a SurveyTask bound to this fragment and the current key. The action name is fixed;
     * the service is surveyProfessorGetListClientV2 for SURVEY_PROFESSOR and surveyGetListClient
     * otherwise.
     */
    private void executeTask( boolean forceRefresh )
    {

        SurveyTask task = new SurveyTask( getActivity() );

        task.setForceRefresh( forceRefresh );
        task.setFragment( this );
        task.setKey( key );

        task.executeTask( "ACTION_GET_SURVEY_LIST", TYPE.SURVEY_PROFESSOR
                .equals( type ) ? "surveyProfessorGetListClientV2"
                        : "surveyGetListClient", createParams() );
    }

    /**
     * Reads the user values from the shared preferences named after the package, in mode 0. A
     * missing value is stored in the map as null rather than left out, and the stored profile is
     * sent under roleId.
     */
    private HashMap<String, Object> createParams()
    {

        HashMap<String, Object> map = new HashMap<String, Object>();
        SharedPreferences sp = getActivity().getSharedPreferences(
                getActivity().getPackageName(), 0 );

        map.put( "userId", sp.getString( "userId", null ) );
        map.put( "userNC", sp.getString( "userNC", null ) );

        String profile = sp.getString( "profile", null );
        map.put( "roleId", profile );

        return map;
    }

    @Override
    public void onResume()
    {

        super.onResume();

        // Every resume forces a refresh, so the list reloads on returning from the description
        // screen. The last-update label and the empty view meanwhile reflect what the model
        // already holds.
        executeTask( true );
        setHasOptionsMenu( true );
        FragmentMelralor.updateLastUpdate( SurveyModel.getInstance().getLastUpdate( key ), activity );

        // Counts the model's current list for the key rather than mItems, so it follows the latest
        // cached data.
        FragmentMelralor.setVisibilityEmptyList( mEmptyList, SurveyModel.getInstance()
                .getSurveyList( key ).size() );

        isVisible = true;
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View container, int position, long id )
    {

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        SurveyDescriptionFragment fragment = new SurveyDescriptionFragment();

        Bundle bundle = new Bundle();
        // position indexes mItems, the same list the adapter was built from, so it picks the
        // tapped row.
        bundle.putSerializable( "survey", mItems.get( position ) );
        bundle.putSerializable( "com.melralor.type", type );

        fragment.setArguments( bundle );
        fragmentTransaction.replace( R.id.main_container, fragment,
                "SURVEY_DESCRIPTION" );
        fragmentTransaction.addToBackStack( "SURVEY_DESCRIPTION" );
        fragmentTransaction.commit();
        // Running the pending transactions at once attaches the description fragment before this
        // method returns.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onPause()
    {

        super.onPause();

        isVisible = false;

    }

    @Override
    public void onDestroy()
    {

        super.onDestroy();

        // A newer instance in a recreated activity may already have replaced these statics.
        // Comparing against the stored activity stops this instance from clearing that newer
        // instance's references.
        if ( activity == getActivity() )
        {
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            activity = null;
        }
    }

}
