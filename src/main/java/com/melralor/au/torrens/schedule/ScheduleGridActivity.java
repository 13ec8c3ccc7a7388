/*
 * Shows a student timetable in one of two forms, chosen by screen orientation. In portrait it is a
 * swipe-to-refresh list fed by a grouped schedule list. In landscape it is a hand-built grid: a
 * time column, one column per day, event blocks placed by row and span, and two info panels that
 * show a tapped event's details. Data comes from the ScheduleModel singleton under a key taken
 * from the launching intent, and a ScheduleTask starts on create, on pull-to-refresh and on week
 * navigation. Most views and the selection state are static fields, so the static builders and the
 * click listener need onCreate to have set activity and context first, and a later instance
 * overwrites what an earlier one stored.
 */
package com.melralor.au.torrens.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.schedule.model.DayVO;
import com.melralor.au.torrens.schedule.model.ModuleVO;
import com.melralor.au.torrens.schedule.model.ScheduleModel;
import com.melralor.au.torrens.schedule.model.ScheduleVO;
import com.melralor.au.torrens.utils.CustomMontserratBold;

import java.util.HashMap;
import java.util.List;

/**
 * Implements OnRefreshListener so the portrait list's pull gesture reaches onRefresh, and
 * SettingsHelp, whose methods below do little beyond removeModel delegating to the model.
 */
public class ScheduleGridActivity extends ActivityMelralor implements
        SwipeRefreshLayout.OnRefreshListener , SettingsHelp {

    /**
     * Both orientation branches of onCreate assign screenName from one of these two constants,
     * which hold the same text.
     */
    private static final String SCREEN_NAME_GRID = "TIMETABLE";

    private static final String SCREEN_NAME = "TIMETABLE";
    /**
     * Static view and state fields are shared by every instance of this activity; each onCreate
     * replaces them, so they point at the most recently created screen.
     */
    public static ListView mList;
    public static ScheduleListAdapter mAdapter;
    public static TextView mEmptyList;
    public static TextView mEmptyText;
    /**
     * Set in onCreate; the static builders read window metrics through it, and the static context
     * below is used to create views and read resources.
     */
    public static ScheduleGridActivity activity;
    /**
     * True from create or resume until onPause sets it false.
     */
    public static boolean isVisible;

    /**
     * HEIGHT_DAY_CELL and HEIGHT_ITEM_CELL are dp values passed through px(); the builders add 65
     * raw pixels to the time column width as a literal equal to this constant.
     */
    private static final int TIME_COLUMN_WIDTH_OFFSET = 65;
    private static final int HEIGHT_DAY_CELL = 40;
    private static final int HEIGHT_ITEM_CELL_LINE = 74;
    /**
     * Height of one module row in dp; an event's top is its row index times this and its height is
     * its span times this, so module labels and event blocks line up.
     */
    private static final int HEIGHT_ITEM_CELL = 75;
    /**
     * Weight sum of the header row; weightCell is this divided by the column count.
     */
    private static final int WEIGHT_SUM = 100;
    private static TableLayout mTableItems;
    public static TableLayout mTableDay;

    /**
     * The integer division happens before the float store: with 6 days, 100 / 7 gives 14, stored
     * as 14.0.
     */
    private static float weightCell;

    private static RelativeLayout scheduleInfoLeft;
    private static RelativeLayout scheduleInfoRight;

    private static ImageView mCloseInfoLeft;
    private static ImageView mCloseInfoRight;

    private static TextView mCourseNameLeft;
    private static TextView mCourseNameRight;
    private static TextView mSectionIdLeft;
    private static TextView mSectionIdRight;
    private static TextView mCourseCodeLeft;
    private static TextView mCourseCodeRight;
    private static TextView mCollegeLeft;
    private static TextView mCollegeRight;
    private static TextView mClassroomLeft;
    private static TextView mClassroomRight;
    private static TextView mDueDateLeft;
    private static TextView mDueDateRight;
    private static TextView mCampusLeft;
    private static TextView mCampusRight;
    private static TextView mProfessorNameLeft;
    private static TextView mProfessorNameRight;
    private static TextView mStartTimeLeft;
    private static TextView mStartTimeRight;
    private static TextView mDayLeft;
    private static TextView mDayRight;
    private static TextView mNoteLeft;
    private static TextView mNoteRight;
    private static TextView mCampusText;
    private static TextView mCollegeText;
    /**
     * Divider shown or hidden together with the campus label and value in the left panel.
     */
    static View viewToRemovefromWeb;

    public static Context context;

    AnimationDrawable animationDrawable;

    public static LinearLayout mNextLinear;
    public static LinearLayout mPreviousLinear;
    public static TextView mCurrentWeek;

    private static RelativeLayout relativeLayoutContainerScheduleLand;
    public static LinearLayout linearLayoutContainerScheduleLand;

    /**
     * Remember the last tapped event cell so its colors can be put back when another cell is
     * tapped; colorCellItemSelected is the hex background the cell had before selection.
     */
    private static String borderCellItemSelected;
    private static String colorCellItemSelected;
    private static LinearLayout mLinearSelected;
    private static TextView mTextTopSelected;
    private static TextView mTextBottomSelected;
    private static View mSeparatorSelected;

    static CustomMontserratBold mTopText;
    static CustomMontserratBold mBottomText;

    ScrollView parentScrollView;
    ScrollView childScrollView;

    private ProgressDialog mProgressDialog;

    private static ImageView mScheduleCornerLeft;
    private static ImageView mScheduleCornerRight;
    
    /**
     * 1 in portrait, 2 in landscape, set by onCreate.
     */
    public static int rotation;
    RelativeLayout relativeLayoutSchedule;
    private SharedPreferences user;
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Dates sent as input_date when the user moves a week back or forward; empty strings when the
     * model's week data lacks them.
     */
    public static String mPreviousWeekDate;
    public static String mNextWeekDate;
    /**
     * Model key for this screen: the intent's key with "-GRID" appended, so a key of "abc" reads
     * model data under "abc-GRID".
     */
    public static String key = "";

    /**
     * Receives the single delayed message posted when the rotate hint animation starts, and ends
     * that hint after 3.5 seconds.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Acts only while the animation runs; the flag is stored only here, so the hint plays
            // on each portrait launch until one timer fires with the animation still running.
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
                relativeLayoutSchedule.setVisibility(View.INVISIBLE);
                // commit() writes synchronously, so the flag is stored before the handler returns.
                SharedPreferences.Editor editor = user.edit();
                editor.putBoolean("showScheduleHelp", false);
                editor.commit();
            }
        }
    };
    AlertDialog.Builder alert;
    public static ActionBar mActionBar;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait layout is set first; the landscape branch replaces it with a second
        // setContentView.
        setContentView(R.layout.schedule_grid_view_normal_p_style2);
        activity = this;

        context = this;

        // getExtras() must not be null here, or getString throws; a missing key string still
        // concatenates, giving "null-GRID".
        Bundle extras = getIntent().getExtras();
        key = extras.getString("com.melralor.key") + "-GRID";

        activity.setTitle(getString(R.string.schedule_list_title));

        mEmptyList = (TextView) findViewById(R.id.schedule_empty);
        mList = (ListView) findViewById(R.id.schedule_list);

        final String loading = getString(R.string.loading);
        final String ok = getString(R.string.ok);

        // Built once and passed to the week-navigation tasks; setCancelable(false) keeps a back
        // press from dismissing it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Orientation decides the whole screen: portrait builds the list, landscape builds the
        // grid.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenName = (SCREEN_NAME_GRID);
            rotation = 1;

            // The user field is assigned only in portrait, and the handler that reads it is only
            // armed in this branch.
            user = getSharedPreferences(getPackageName(),
                    Activity.MODE_PRIVATE);

            // Defaults to true, so the rotate hint plays on first use.
            if (user.getBoolean("showScheduleHelp", true)) {
                final ImageView iv = (ImageView) this
                        .findViewById(R.id.image_schedule_rotate);

                relativeLayoutSchedule = (RelativeLayout) findViewById(R.id.relative_schedule_rotate);
                relativeLayoutSchedule.setVisibility(View.VISIBLE);

                iv.setBackgroundResource(R.drawable.frame_animation);
                // Get the background, which has been compiled to an
                // AnimationDrawable object.
                animationDrawable = (AnimationDrawable) iv.getBackground();

                // Start the animation (looped playback by default).
                animationDrawable.start();
                // Posts the empty message that the handler turns into stopping the hint after 3500
                // ms.
                mHandler.sendMessageDelayed(new Message(), 3500);
            }

            alert = new AlertDialog.Builder(this);
            alert.setPositiveButton(ok, null);

            // Pull-to-refresh calls onRefresh, which starts a fetch with forceRefresh set.
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.schedule_container);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_purple);

            // 24 dp converted to pixels for the spinner's end position; at density 2.0 this is 48
            // px, with the start at 0 and no scaling.
            int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                    getResources().getDisplayMetrics());

            mSwipeRefreshLayout.setProgressViewOffset(false,
                    0, offset);

            // The grid list from the model is regrouped for the list adapter; both calls use the
            // same key.
            List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleGroupedList(key,
                    ScheduleModel.getInstance().getScheduleGrid(key));

            // mAdapter is static and may still hold an earlier instance's adapter, so it is
            // emptied before being replaced.
            if (mAdapter != null) {
                mAdapter.clear();
            }

            mAdapter = new ScheduleListAdapter(this, list);

            // Shows or hides the empty-list message by the count of grouped items.
            FragmentMelralor.setVisibilityEmptyList(mEmptyList, list.size());

            justify(mEmptyList);

            ListView mListList = (ListView) findViewById(R.id.schedule_list);
            mListList.setAdapter(mAdapter);

        } else {
            screenName = (SCREEN_NAME);

            // The landscape layout replaces the portrait one; mEmptyList and mList were looked up
            // before this, from the portrait layout.
            setContentView(R.layout.schedule_grid_view_normal_p_style3);

            activity.getSupportActionBar().hide();

            linearLayoutContainerScheduleLand = (LinearLayout) findViewById(R.id.schedule_layout_container);

            mPreviousLinear = (LinearLayout) findViewById(R.id.previous_linear);
            mNextLinear = (LinearLayout) findViewById(R.id.next_linear);

            mCurrentWeek = (TextView) findViewById(R.id.current_week);

            mTableDay = (TableLayout) findViewById(R.id.schedule_table_day);
            mTableItems = (TableLayout) findViewById(R.id.schedule_table_items);

            rotation = 2;

            // Days give columns, modules give rows, and the grid list gives the event blocks; the
            // weeks map carries the week label and the neighbor dates.
            List<DayVO> listDay = ScheduleModel.getInstance().getDayList(key);
            List<ModuleVO> listModule = ScheduleModel.getInstance().getModuleList(key);
            List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleGrid(key);
            HashMap data = ScheduleModel.getInstance().getWeeksData(key);

            if (data != null) {
                try {
                    // A null current week shows "-", and any other value is turned to text by
                    // concatenation. Null previous or next dates become empty strings; the other
                    // two are cast to String.
                    if (data.get("currentweek") == null) {
                        mCurrentWeek.setText("-");
                    } else {
                        mCurrentWeek.setText(data.get("currentweek") + "");
                    }

                    if (data.get("previousweek") == null) {
                        mPreviousWeekDate = "";
                    } else {
                        mPreviousWeekDate = (String)data.get("previousweek");
                    }

                    if (data.get("nextweek") == null) {
                        mNextWeekDate = "";
                    } else {
                        mNextWeekDate = (String)data.get("nextweek");
                    }

                } catch(Exception ex) {

                }
            }

            // Next hides the left info panel and previous hides the right one, then each starts a
            // forced fetch for its neighbor week's date.
            mNextLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleInfoLeft.setVisibility(View.INVISIBLE);
                    callMashupNext();
                }
            });

            mPreviousLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scheduleInfoRight.setVisibility(View.INVISIBLE);
                    callMashupPrevious();
                }
            });

            scheduleInfoRight = (RelativeLayout) findViewById(R.id.schedule_info_right);
            scheduleInfoRight.setVisibility(View.INVISIBLE);

            mCloseInfoRight = (ImageView) findViewById(R.id.schedule_close_right);

            mCourseNameRight = (TextView) findViewById(R.id.schedule_info_course_name_right);
            mCollegeRight = (TextView) findViewById(R.id.schedule_info_college_right);
            mSectionIdRight = (TextView) findViewById(R.id.schedule_info_sectionId_right);
            mCourseCodeRight = (TextView) findViewById(R.id.schedule_info_course_code_right);
            mClassroomRight = (TextView) findViewById(R.id.schedule_info_classroom_right);
            mDueDateRight = (TextView) findViewById(R.id.schedule_info_due_date_right);
            mCampusRight = (TextView) findViewById(R.id.schedule_info_campus_right);
            mProfessorNameRight = (TextView) findViewById(R.id.schedule_info_professor_name_right);
            mStartTimeRight = (TextView) findViewById(R.id.schedule_info_start_time_right);
            mDayRight = (TextView) findViewById(R.id.schedule_info_day_right);
            mNoteRight = (TextView) findViewById(R.id.schedule_info_note_right);
            
            // Closing a panel also rebuilds the grid from the model; the fresh views carry no
            // selection highlight.
            mCloseInfoRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleInfoRight.setVisibility(View.INVISIBLE);

                    List<DayVO> listDay = ScheduleModel.getInstance().getDayList(key);
                    List<ModuleVO> listModule = ScheduleModel.getInstance().getModuleList(key);
                    List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleGrid(key);

                    // buildSchedule only appends columns to this container, so it must be emptied
                    // first or the grid would be drawn twice; buildTableDays clears its own table.
                    linearLayoutContainerScheduleLand.removeAllViews();
                    buildTableDays(listDay);
                    buildSchedule(listModule, list, listDay);
                }
            });

            // Registering a listener makes the panel clickable, so taps on it are consumed instead
            // of reaching grid cells behind it.
            scheduleInfoRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            scheduleInfoLeft = (RelativeLayout) findViewById(R.id.schedule_info_left);
            scheduleInfoLeft.setVisibility(View.INVISIBLE);

            mCloseInfoLeft = (ImageView) findViewById(R.id.schedule_close_left);

            mCourseNameLeft = (TextView) findViewById(R.id.schedule_info_course_name_left);
            mSectionIdLeft = (TextView) findViewById(R.id.schedule_info_sectionId_left);
            mCourseCodeLeft = (TextView) findViewById(R.id.schedule_info_course_code_left);
            mClassroomLeft = (TextView) findViewById(R.id.schedule_info_classroom_left);
            mDueDateLeft = (TextView) findViewById(R.id.schedule_info_due_date_left);
            mCampusLeft = (TextView) findViewById(R.id.schedule_info_campus_left);
            mProfessorNameLeft = (TextView) findViewById(R.id.schedule_info_professor_name_left);
            mStartTimeLeft = (TextView) findViewById(R.id.schedule_info_start_time_left);
            mDayLeft = (TextView) findViewById(R.id.schedule_info_day_left);
            mNoteLeft = (TextView) findViewById(R.id.schedule_info_note_left);
            mCollegeLeft = (TextView) findViewById(R.id.schedule_info_college_left);

            mCampusText = (TextView) findViewById(R.id.campus_text);
            mCollegeText = (TextView) findViewById(R.id.college_text);
            viewToRemovefromWeb = (View) findViewById(R.id.view_for_web_to_remove);

            mEmptyText = (TextView) findViewById(R.id.empty_text);
            justify(mEmptyText);

            mScheduleCornerLeft = (ImageView) findViewById(R.id.schedule_corner_left);
            mScheduleCornerRight = (ImageView) findViewById(R.id.schedule_corner_right);

            // Tints both corner images with the schedule primary color.
            mScheduleCornerLeft.setColorFilter(ContextCompat.getColor(context, R.color.schedule_primary_color));
            mScheduleCornerRight.setColorFilter(ContextCompat.getColor(context, R.color.schedule_primary_color));

            mCloseInfoLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleInfoLeft.setVisibility(View.INVISIBLE);

                    linearLayoutContainerScheduleLand.removeAllViews();
                    List<DayVO> listDay = ScheduleModel.getInstance().getDayList(key);
                    List<ModuleVO> listModule = ScheduleModel.getInstance().getModuleList(key);
                    List<ScheduleVO> list = ScheduleModel.getInstance().getScheduleGrid(key);

                    buildTableDays(listDay);
                    buildSchedule(listModule, list, listDay);

                }
            });

            scheduleInfoLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // Puts the scroll bar of the time-column scroll view on its left edge.
            ScrollView scrollviewLeft = (ScrollView) findViewById(R.id.schedule_scroll_left);
            scrollviewLeft.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);

            // An empty event list leaves the empty text shown and builds no grid.
            if(list.size() > 0){
                mEmptyText.setVisibility(View.GONE);

                // Both lists must be non-empty: the builders divide by the day count, and an empty
                // day list would throw ArithmeticException.
                if(listDay.size() > 0 && listModule.size() > 0) {

                    buildTableDays(listDay);
                    buildSchedule(listModule, list, listDay);
                }
            }
        }
        // Both orientations mark the screen visible and start a fetch that does not force a
        // refresh.
        isVisible = true;
        executeTask(false);
    }

    /**
     * Starts the schedule fetch with the stored user values and the grid key; forceRefresh is
     * false on create and true on pull-to-refresh. Unlike week navigation, no progress dialog is
     * passed here.
     */
    private void executeTask(boolean forceRefresh) {
        ScheduleTask task = new ScheduleTask(this);
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask("ACTION_GET_SCHEDULE_GRID", "scheduleGetWeeklyClient", getParameters());
    }

    /**
     * Builds the request map from the app's private preferences; an absent preference is put as a
     * null value, and the stored "profile" is sent under "roleId".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        SharedPreferences user = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        parameters.put("userId", user.getString("userId", null));
        parameters.put("userData", user.getString("userData", null));
        parameters.put("userNC", user.getString("userNC", null));
        parameters.put("roleId", user.getString("profile", null));

        return parameters;
    }

    //OnItem Table Selected function that allow to return to the style select if user select another event on the table
    private static void restoreStyleCell(){
        // Undoes the highlight on the previously tapped cell: the flat background returns to the
        // color saved at selection, the top text to first_color and the bottom text to
        // schedule_text_item. Each step is skipped while nothing is selected, so Color.parseColor
        // never runs on a null color before the first tap.
        if(mLinearSelected != null)
            borderRoundItem(mLinearSelected, Color.parseColor(colorCellItemSelected));

        if(mTextTopSelected != null)
            mTextTopSelected.setTextColor(context.getResources().getColor(R.color.first_color));

        if(mTextBottomSelected != null)
            mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));

        if(mSeparatorSelected != null)
            mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.first_color));
    }

    //OnItem Table Selected function that allow to return to the style select if user select another event on the table
    private static void restoreStyleCellOnline(){

        // Same reset as restoreStyleCell, used when the previous selection was a FLEXIBLE/ONLINE
        // event; the only difference is the top text's fixed online color instead of first_color.
        if(mLinearSelected != null)
            borderRoundItem(mLinearSelected, Color.parseColor(colorCellItemSelected));

        if(mTextTopSelected != null)
            mTextTopSelected.setTextColor(Color.parseColor("#05a7de"));

        if(mTextBottomSelected != null)
            mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item));

        if(mSeparatorSelected != null)
            mSeparatorSelected.setBackgroundColor(context.getResources().getColor(R.color.first_color));
    }


    @Override
    public void removeModel() {
        ScheduleModel.getInstance().removeModel();
    }



    /**
     * Pull-to-refresh repeats the fetch with forceRefresh set to true.
     */
    public void onRefresh() {
        executeTask(true);
    }

    /**
     * Refreshes the last-update display and the empty message from the model each time the screen
     * returns, using the same key as onCreate.
     */
    public void onResume() {
        super.onResume();
        FragmentMelralor.updateLastUpdate(ScheduleModel.getInstance().getLastUpdate(key), activity);

        FragmentMelralor.setVisibilityEmptyList(mEmptyList, ScheduleModel.getInstance().getScheduleGrid(key).size());

        // When Constants.API is 11 or lower, the orientation is locked to portrait, so only the
        // list form appears.
        if (Constants.API <= 11) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        isVisible = true;

    }


    /**
     * isVisible stays false while paused; onResume sets it again.
     */
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * setKeyModule does nothing, and getHelp returns null for any key.
     */
    @Override
    public void setKeyModule() {

    }

    @Override
    public HashMap<String, String> getHelp(String key) {
        return null;
    }

    /**
     * Corner radius in dp for the stroked cell drawable.
     */
    private static final float CORNER = 8;
    /**
     * Converts dp to pixels by display density, rounded to the nearest pixel: 75 dp at density 2.0
     * gives 150, and 0.3 dp gives 1 (0.6 rounds up). Needs the static context to be set.
     */
    private static int px(float dps) {
        final float scale = context.getResources().getDisplayMetrics().density;
        final int pixels = Math.round(dps * scale);
        return pixels;
    }

    //Function that allows you to add drawable with rounded corners
    public static void borderRoundItem(View view, int color, String colorStroke){
        // Builds a fresh rounded rectangle on each call, with corners of px(8) and a 3-pixel
        // stroke in the given hex color; the string must parse or Color.parseColor throws
        // IllegalArgumentException. setBackgroundDrawable replaces any earlier background of the
        // view.
        GradientDrawable gradDrawableBorderCell = new GradientDrawable();
        gradDrawableBorderCell.setShape(GradientDrawable.RECTANGLE);
        gradDrawableBorderCell.setCornerRadius(px(CORNER));

        //add color to the background drawable
        gradDrawableBorderCell.setColor(color);

        //set stroke color and width
        gradDrawableBorderCell.setStroke(3, Color.parseColor(colorStroke));
        view.setBackgroundDrawable(gradDrawableBorderCell);
    }

    //Function that allow add drawable without corner
    public static void borderRoundItem(View view, int color){
        // Flat rectangle with no radius or stroke; buildSchedule paints event cells with it, and
        // restore repaints a cell's saved color with it.
        GradientDrawable gradDrawableBorderCell = new GradientDrawable();
        gradDrawableBorderCell.setShape(GradientDrawable.RECTANGLE);

        //add color to the background drawable
        gradDrawableBorderCell.setColor(color);

        view.setBackgroundDrawable(gradDrawableBorderCell);
    }

    //Allow add drawable to the web item
    public static void borderRoundItemWeb(View view){
        // Flat rectangle in the same fixed fill hex that buildSchedule uses for FLEXIBLE/ONLINE
        // cells.
        GradientDrawable gradDrawableBorderCell = new GradientDrawable();
        gradDrawableBorderCell.setShape(GradientDrawable.RECTANGLE);

        //add color to the background drawable
        gradDrawableBorderCell.setColor(Color.parseColor("#fafafa"));
        view.setBackgroundDrawable(gradDrawableBorderCell);
    }


    /**
     * Loads the previous week: a forced fetch with only userId and mPreviousWeekDate as
     * input_date, under the grid key, showing the shared progress dialog.
     */
    void callMashupPrevious() {


        ScheduleTask task = new ScheduleTask(this);
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences user = this.getSharedPreferences(getPackageName(),Activity.MODE_PRIVATE);
        task.setForceRefresh(true);
        parameters.put("userId", user.getString("userId", null));
        parameters.put("input_date", mPreviousWeekDate);

        task.setmProgressDialog(mProgressDialog);
        task.setKey(key);
        task.executeTask("ACTION_GET_SCHEDULE_GRID", "scheduleGetWeeklyClient", parameters);
    }

    /**
     * Mirror of callMashupPrevious using mNextWeekDate; the setters run in a different order, but
     * the task gets the same settings.
     */
    void callMashupNext() {


        ScheduleTask task = new ScheduleTask(this);
        HashMap<String, Object> parameters = new HashMap<String, Object>();

        SharedPreferences user = this.getSharedPreferences(getPackageName(),Activity.MODE_PRIVATE);
        parameters.put("userId", user.getString("userId", null));
        parameters.put("input_date", mNextWeekDate);

        task.setKey(key);
        task.setForceRefresh(true);
        task.setmProgressDialog(mProgressDialog);
        task.executeTask("ACTION_GET_SCHEDULE_GRID", "scheduleGetWeeklyClient", parameters);
    }

    /**
     * Rebuilds the header row: a first cell over the time column, then one cell per day in list
     * order, so the header lines up with the columns buildSchedule adds. listDay must not be
     * empty, since widthCellDay divides by its size.
     */
    public static void buildTableDays(List<DayVO> listDay){
        mTableDay.removeAllViews();

        DisplayMetrics metrics = new DisplayMetrics();
        int widthCell;
        int widthCellDay;
        LinearLayout linearCell;
        LinearLayout linearDayCell;
        CustomMontserratBold mDayTextCell;
        TableRow.LayoutParams paramsTextDay;
        TableRow.LayoutParams paramsMainDay;
        TableRow.LayoutParams paramsCellDay;
        TableRow mTableRowDay;

        weightCell = WEIGHT_SUM / (listDay.size() + 1);
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The time column gets its share plus 65 px, and the rest is split evenly among the days.
        // With width 1920 and 6 days: 1920/7 = 274, plus 65 gives 339; (1920 - 339)/6 gives 263 px
        // per day. buildSchedule uses the same formula, so the columns align.
        widthCell = (metrics.widthPixels/(listDay.size() + 1))+ 65;
        widthCellDay=(metrics.widthPixels-widthCell)/(listDay.size());

        mTableRowDay = new TableRow(context);
        WindowManager.LayoutParams paramsRow = new WindowManager.LayoutParams() ;
        paramsRow.width = WindowManager.LayoutParams.MATCH_PARENT;

        mTableRowDay.setWeightSum(WEIGHT_SUM);
        mTableRowDay.setLayoutParams(paramsRow);

        linearCell = new LinearLayout(context);
        // paramsCellDay is one LayoutParams object shared by every day cell in the loop, each
        // widthCellDay wide and HEIGHT_DAY_CELL tall.
        paramsCellDay = new TableRow.LayoutParams();

        paramsCellDay.width = widthCellDay;
        paramsCellDay.height = px(HEIGHT_DAY_CELL);
        linearCell.setLayoutParams(paramsCellDay);
        linearCell.setPadding(5, 0, 5, 0);
        linearCell.setBackgroundResource(R.drawable.schedule_border_empty_cell);
        linearCell.setGravity(Gravity.CENTER);

        // The first header cell spans widthCell and shows the empty-cell string over the time
        // column.
        linearDayCell = new LinearLayout(context);
        paramsMainDay = new TableRow.LayoutParams();

        paramsMainDay.width = widthCell;
        paramsMainDay.height = px(HEIGHT_DAY_CELL);
        linearDayCell.setLayoutParams(paramsMainDay);
        linearDayCell.setPadding(5, 0, 5, 0);
        linearDayCell.setBackgroundResource(R.drawable.schedule_border_day_cell_empty);
        linearDayCell.setGravity(Gravity.CENTER);

        mDayTextCell = new CustomMontserratBold(context, null);
        mDayTextCell.setTextSize(10);
        mDayTextCell.setGravity(Gravity.CENTER);
        mDayTextCell.setTypeface(null, Typeface.NORMAL);
        mDayTextCell.setAllCaps(true);

        TableRow.LayoutParams paramsDayCell;
        paramsDayCell = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);

        mDayTextCell.setLayoutParams(paramsDayCell);
        mDayTextCell.setText(context.getString(R.string.schedule_empty_cell));
        linearDayCell.addView(mDayTextCell);

        mTableRowDay.addView(linearDayCell);

        paramsTextDay= new TableRow.LayoutParams();
        paramsTextDay.width = TableLayout.LayoutParams.MATCH_PARENT;
        paramsTextDay.height = TableLayout.LayoutParams.WRAP_CONTENT;

        for(DayVO day: listDay){

            CustomMontserratBold mDayText;

            linearDayCell = new LinearLayout(context);
            linearDayCell.setLayoutParams(paramsCellDay);
            // Whitespace is stripped before the case-insensitive check, so "Flexible / Online"
            // matches FLEXIBLE/ONLINE and gets the alternate border.
            if(day.getName().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE"))
                linearDayCell.setBackgroundResource(R.drawable.schedule_border_day_cell1);
            else
                linearDayCell.setBackgroundResource(R.drawable.schedule_border_day_cell);

            linearDayCell.setGravity(Gravity.CENTER);

            mDayText = new CustomMontserratBold(context, null);
            mDayText.setTextSize(8);
            mDayText.setTypeface(null, Typeface.BOLD);

            // The online day header is split into two lines, each word with its own fixed color
            // span; other days show their name in white.
            if(day.getName().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                SpannableStringBuilder builder = new SpannableStringBuilder();

                SpannableString str_1 = new SpannableString("FLEXIBLE");
                str_1.setSpan(new ForegroundColorSpan(Color.parseColor("#767676")), 0, str_1.length(), 0);
                builder.append(str_1);

                builder.append("\n");

                SpannableString str_2 = new SpannableString("ONLINE");
                str_2.setSpan(new ForegroundColorSpan(Color.parseColor("#14abe0")), 0, str_2.length(), 0);
                builder.append(str_2);

                mDayText.setText(builder);
            }else{
                mDayText.setText(day.getName());
                mDayText.setTextColor(Color.WHITE);
            }

            mDayText.setGravity(Gravity.CENTER);
            mDayText.setLayoutParams(paramsTextDay);
            linearDayCell.addView(mDayText);
            mTableRowDay.addView(linearDayCell);
        }

        // The row is added to the table once, after all cells are in it.
        mTableDay.addView(mTableRowDay);
    }

    /**
     * Draws the grid body into linearLayoutContainerScheduleLand: a time column with one row per
     * module, then one column per day, each holding empty module cells with that day's events laid
     * over them. It only adds views, so callers clear the container first, and it needs a
     * non-empty listDay.
     */
    public static void buildSchedule(List<ModuleVO> listModule, List<ScheduleVO> listEvent, List<DayVO> listDay){

        LinearLayout linearCellItem;

        LinearLayout linearTmpCurrent;

        RelativeLayout linearLayoutDay;

        LinearLayout.LayoutParams paramsItems;

        TableRow.LayoutParams paramsHorario;
        TableRow.LayoutParams paramsBottom;

        LinearLayout mainLinearLayout;
        LinearLayout.LayoutParams mainParamsLinear;

        LinearLayout linearLayoutCell;
        LinearLayout.LayoutParams paramsCell;
        View viewSeparator;

        float rowEvent;

        DisplayMetrics metrics = new DisplayMetrics();
        int widthCell;
        int widthCellDay;

        int heightItems;

        // One column for the time labels plus one per day.
        int columnTableItem = listDay.size() + 1;

        weightCell = WEIGHT_SUM / (listDay.size() + 1);
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        widthCell = (metrics.widthPixels/columnTableItem)+ 65;
        widthCellDay =(metrics.widthPixels-widthCell)/(listDay.size());

        paramsHorario = new TableRow.LayoutParams();
        paramsHorario.width = TableRow.LayoutParams.MATCH_PARENT;
        paramsHorario.height = TableRow.LayoutParams.WRAP_CONTENT;
        // Both text params carry weight 48, so the top and bottom text split an event block's
        // height evenly; these two objects are shared by all events.
        paramsHorario.weight = 48;

        paramsBottom = new TableRow.LayoutParams();
        paramsBottom.width = TableRow.LayoutParams.MATCH_PARENT;
        paramsBottom.height = TableRow.LayoutParams.WRAP_CONTENT;
        paramsBottom.weight = 48;

        // Time column: widthCell wide, with one HEIGHT_ITEM_CELL row per module showing a 16 dp
        // clock icon and the module name.
        mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mainParamsLinear = new LinearLayout.LayoutParams(0, TableLayout.LayoutParams.MATCH_PARENT);
        mainParamsLinear.width = widthCell;

        mainLinearLayout.setLayoutParams(mainParamsLinear);

        for(ModuleVO module : listModule){

            linearTmpCurrent = new LinearLayout(context);
            linearTmpCurrent.setBackgroundResource(R.drawable.schedule_border_module_cell);
            linearTmpCurrent.setOrientation(LinearLayout.HORIZONTAL);
            linearTmpCurrent.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams paramsLinearCellTmp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,px(HEIGHT_ITEM_CELL));

            linearTmpCurrent.setLayoutParams(paramsLinearCellTmp);

            TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
            layoutParams.width = TableRow.LayoutParams.WRAP_CONTENT;
            layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;

            TableRow.LayoutParams layoutParamsImg = new TableRow.LayoutParams();

            final float scale = context.getResources().getDisplayMetrics().density;

            layoutParamsImg.width = layoutParamsImg.height = (int) (16 * scale);

            ImageView mImg = new ImageView(context);
            mImg.setLayoutParams(layoutParamsImg);
            mImg.setImageResource(R.drawable.schedule_clock);

            TextView mTextHorary = new TextView(context);
            mTextHorary.setTextSize(8);
            mTextHorary.setTypeface(null, Typeface.BOLD);
            mTextHorary.setGravity(Gravity.CENTER);
            mTextHorary.setLayoutParams(layoutParams);
            mTextHorary.setText(module.getName());
            linearTmpCurrent.addView(mImg);
            linearTmpCurrent.addView(mTextHorary);
            mainLinearLayout.addView(linearTmpCurrent);
        }

        linearLayoutContainerScheduleLand.addView(mainLinearLayout);

        // One column per day, in the same order as the header row.
        for(int i = 0; i < listDay.size(); i++) {

            linearLayoutDay = new RelativeLayout(context);
            // A black background with 0.3 dp right and bottom padding lets a thin strip show
            // beside the white cell layer, drawing the column's grid line; at density 2.0 that
            // strip is 1 px.
            linearLayoutDay.setPadding(px(0), px(0), px(0.3f), px(0.3f));
            RelativeLayout.LayoutParams layoutParamsTableItem;

            layoutParamsTableItem = new RelativeLayout.LayoutParams(widthCellDay, TableRow.LayoutParams.MATCH_PARENT);
            linearLayoutDay.setBackgroundColor(Color.BLACK);
            linearLayoutDay.setLayoutParams(layoutParamsTableItem);

            linearLayoutCell = new LinearLayout(context);
            linearLayoutCell.setOrientation(LinearLayout.VERTICAL);
            linearLayoutCell.setBackgroundColor(Color.WHITE);

            paramsCell = new LinearLayout.LayoutParams(widthCellDay, TableLayout.LayoutParams.MATCH_PARENT);

            linearLayoutCell.setLayoutParams(paramsCell);

            // Background layer: one empty bordered cell per module, each HEIGHT_ITEM_CELL high,
            // stacked so events can sit over them.
            for (int j = 0; j < listModule.size(); j++) {
                linearCellItem = new LinearLayout(context);
                linearCellItem.setOrientation(LinearLayout.VERTICAL);
                linearCellItem.setBackgroundResource(R.drawable.schedule_border_item_cell);

                LinearLayout.LayoutParams paramsLinearCell = new LinearLayout.LayoutParams(widthCellDay, px(HEIGHT_ITEM_CELL));
                linearCellItem.setLayoutParams(paramsLinearCell);

                linearLayoutCell.addView(linearCellItem);
            }

            linearLayoutDay.addView(linearLayoutCell);

            // Every event is checked against every day. An event is drawn only in the column whose
            // name equals its day ignoring case, without the whitespace stripping used by the
            // online checks.
            for (ScheduleVO event : listEvent) {

                if(listDay.get(i).getName().equalsIgnoreCase(event.getDay())){

                    // The static mTopText and mBottomText are replaced for each event; the click
                    // listener reaches a cell through the tag map, not through these fields.
                    mBottomText = new CustomMontserratBold(context, null);
                    mTopText = new CustomMontserratBold(context, null);

                    mTopText.setText("");
                    mTopText.setTextSize(9);

                    // Online events show only the centered top line in the online color; other
                    // events show the code above and the classroom below.
                    if(event.getDay().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                        mTopText.setTextColor(Color.parseColor("#14abe0"));
                        mTopText.setGravity(Gravity.CENTER);
                        mBottomText.setVisibility(View.GONE);
                    }else{
                        mTopText.setTextColor(context.getResources().getColor(R.color.first_color));
                        mBottomText.setVisibility(View.VISIBLE);
                        mTopText.setGravity(Gravity.CENTER | Gravity.BOTTOM);
                    }
                    mTopText.setEllipsize(TextUtils.TruncateAt.END);
                    mTopText.setLayoutParams(paramsHorario);

                    mBottomText.setText("");
                    mBottomText.setTextSize(9);
                    mBottomText.setMaxLines(2);
                    mBottomText.setEllipsize(TextUtils.TruncateAt.END);
                    mBottomText.setGravity(Gravity.CENTER | Gravity.TOP);
                    mBottomText.setTextColor(context.getResources().getColor(R.color.schedule_text_item));
                    mBottomText.setLayoutParams(paramsBottom);

                    viewSeparator = new View(context);

                    linearCellItem = new LinearLayout(context);
                    linearCellItem.setOrientation(LinearLayout.VERTICAL);
                    linearCellItem.setPadding(5,0,5,0);

                    // Online blocks get the fixed fill; others get the event's own hex color,
                    // which must parse.
                    if(event.getDay().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE"))
                        borderRoundItem(linearCellItem, Color.parseColor("#fafafa"));
                    else
                        borderRoundItem(linearCellItem, Color.parseColor(event.getBackgroundColor()));

                    // Events are children of a RelativeLayout with no rules, so all start at its
                    // top, and setY moves each down by row × HEIGHT_ITEM_CELL: row "2" at density
                    // 2.0 gives px(150) = 300 px, the top of the third module row. setX and setY
                    // exist from API 11, hence the guard. The row may be fractional; the span must
                    // be an integer string.
                    rowEvent = Float.parseFloat(event.getRow());

                    if (Constants.API >= 11) {
                        linearCellItem.setY(px(rowEvent * HEIGHT_ITEM_CELL));
                    }

                    // Height is the span in modules, in dp: span "2" gives 150 dp, which is 300 px
                    // at density 2.0, so the block covers two module rows.
                    heightItems = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(event.getSpanModules()) * HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());

                    paramsItems = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightItems);

                    // Overlapping events share the column. Each takes half the day width, and
                    // positions above 1 are shifted right by half: with widthCellDay 263, the
                    // second block starts at 131 px.
                    if(event.getMultipleItem()) {

                        heightItems = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Integer.parseInt(event.getSpanModules()) * HEIGHT_ITEM_CELL, context.getResources().getDisplayMetrics());

                        paramsItems = new LinearLayout.LayoutParams(widthCellDay / 2, heightItems);

                        if(Integer.parseInt(event.getMultipleItemPosition()) > 1) {
                            if (Constants.API >= 11) {

                                linearCellItem.setX(widthCellDay / 2);
                            }
                        }
                    }

                    linearCellItem.setLayoutParams(paramsItems);

                    mTopText.setText(event.getCourseCode());
                    mBottomText.setText(event.getClassroom());

                    // Both text lines open the detail panel; the tag map gives the listener the
                    // cell, both texts and the event. The map holds no "separator" entry, so
                    // mSeparatorSelected becomes null on a tap.
                    mTopText.setOnClickListener(loadDetail);
                    mBottomText.setOnClickListener(loadDetail);

                    HashMap<String, Object> data = new HashMap<String, Object>();
                    data.put("linear", linearCellItem);
                    data.put("textTop", mTopText);
                    data.put("textBottom", mBottomText);
                    data.put("schedule", event);

                    mTopText.setTag(data);
                    mBottomText.setTag(data);

                    linearCellItem.addView(mTopText);
                    linearCellItem.addView(mBottomText);

                    linearLayoutDay.addView(linearCellItem);
                }
            }

            // Columns are appended after the time column, left to right in day order.
            linearLayoutContainerScheduleLand.addView(linearLayoutDay);
        }
    }

    /**
     * Handles a tap on an event: restores the previously selected cell, highlights the new one,
     * and fills one of the two detail panels.
     */
    private static View.OnClickListener loadDetail = new View.OnClickListener() {
        public void onClick(View v) {
            HashMap<String, Object> param = (HashMap<String, Object>) v.getTag();
            ScheduleVO scheduleLocal;

            scheduleLocal = (ScheduleVO) param.get("schedule");

            // The restore variant is chosen from the previous selection's own event, read through
            // its tag, not from the event just tapped.
            if(mTextTopSelected != null && ((ScheduleVO) ((HashMap<String, Object>) mTextTopSelected.getTag()).get("schedule")).getDay().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE"))
                restoreStyleCellOnline();
            else
                restoreStyleCell();

            // The stored selection is replaced only after the old one has been restored.
            mLinearSelected = (LinearLayout) param.get("linear");
            mTextTopSelected = (TextView) param.get("textTop");
            mTextBottomSelected = (TextView) param.get("textBottom");
            mSeparatorSelected = (View) param.get("separator");

            // Saves the pre-selection fill so restore can repaint it. For online events, the
            // resource set next replaces the drawable just applied, so the resource is what shows.
            if(scheduleLocal.getDay().trim().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                colorCellItemSelected = "#fafafa";

                borderRoundItem(mLinearSelected, context.getResources().getColor(R.color.web_color));
                mLinearSelected.setBackgroundResource(R.drawable.schedule_border_item_select_cell);
            }else{
                colorCellItemSelected = scheduleLocal.getBackgroundColor();

                borderRoundItem(mLinearSelected, context.getResources().getColor(R.color.first_color));
            }

            mTextTopSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));
            mTextBottomSelected.setTextColor(context.getResources().getColor(R.color.schedule_text_item_selected));

            scheduleInfoLeft.setVisibility(View.INVISIBLE);
            scheduleInfoRight.setVisibility(View.INVISIBLE);

            // The column index picks the panel: below 4 fills the right panel, 4 and above fills
            // the left one. Both are hidden first, so only one shows. The column string must be an
            // integer, or parseInt throws.
            if(Integer.parseInt(scheduleLocal.getColumn()) < 4) {
                scheduleInfoRight.setVisibility(View.VISIBLE);
                mCourseNameRight.setText(scheduleLocal.getCourseName());
                mCollegeRight.setText(scheduleLocal.getCollege());
                mSectionIdRight.setText(scheduleLocal.getSectionId());
                mClassroomRight.setText(scheduleLocal.getClassroom());
                mCourseCodeRight.setText(scheduleLocal.getCourseCode());

                // An empty professor string hides the name row instead of showing a blank line.
                if(scheduleLocal.getProfessor().equalsIgnoreCase(""))
                    mProfessorNameRight.setVisibility(View.GONE);
                else {
                    mProfessorNameRight.setText(scheduleLocal.getProfessor());
                    mProfessorNameRight.setVisibility(View.VISIBLE);
                }

                mCampusRight.setText(scheduleLocal.getCampus());

                mDayRight.setText(scheduleLocal.getDay());

                StringBuilder builder = new StringBuilder();
                builder.append(scheduleLocal.getStartTime()).append(" - ").append(scheduleLocal.getEndTime());

                mStartTimeRight.setText(builder);

                // The time range is hidden when dayName equals one of the three fixed labels,
                // compared ignoring case.
                if (scheduleLocal.getDayName().equalsIgnoreCase("ONLINE") ||
                        scheduleLocal.getDayName().equalsIgnoreCase("EN RED") ||
                        scheduleLocal.getDayName().equalsIgnoreCase("SIN HORARIO"))
                    mStartTimeRight.setVisibility(View.GONE);
                else {
                    mStartTimeRight.setVisibility(View.VISIBLE);
                }

                scheduleLocal.getDueFlag().equalsIgnoreCase("true");
            }else{
                scheduleInfoLeft.setVisibility(View.VISIBLE);

                mCourseNameLeft.setText(scheduleLocal.getCourseName());
                mSectionIdLeft.setText(scheduleLocal.getSectionId());
                mClassroomLeft.setText(scheduleLocal.getClassroom());

                // The left panel's course code color depends on whether dayName is FLEXIBLE/ONLINE
                // after whitespace removal.
                if(scheduleLocal.getDayName().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE"))
                    mCourseCodeLeft.setTextColor(Color.parseColor("#05a7de"));
                else
                    mCourseCodeLeft.setTextColor(Color.parseColor("#ff5000"));

                mCourseCodeLeft.setText(scheduleLocal.getCourseCode());

                // An empty college hides both the label and the value; campus below does the same
                // and also hides its divider.
                if(scheduleLocal.getCollege().equalsIgnoreCase("")) {
                    mCollegeText.setVisibility(View.GONE);
                    mCollegeLeft.setVisibility(View.GONE);
                } else {
                    mCollegeText.setVisibility(View.VISIBLE);
                    mCollegeLeft.setVisibility(View.VISIBLE);
                    mCollegeLeft.setText(scheduleLocal.getCollege());
                }

                if(scheduleLocal.getProfessor().equalsIgnoreCase(""))
                    mProfessorNameLeft.setVisibility(View.GONE);
                else {
                    mProfessorNameLeft.setText(scheduleLocal.getProfessor());
                    mProfessorNameLeft.setVisibility(View.VISIBLE);
                }

                if(!scheduleLocal.getCampus().equalsIgnoreCase("")) {
                    mCampusLeft.setText(scheduleLocal.getCampus());
                    mCampusLeft.setVisibility(View.VISIBLE);
                    mCampusText.setVisibility(View.VISIBLE);
                    viewToRemovefromWeb.setVisibility(View.VISIBLE);
                }else {
                    mCampusLeft.setVisibility(View.GONE);
                    mCampusText.setVisibility(View.GONE);
                    viewToRemovefromWeb.setVisibility(View.GONE);
                }

                // Online events show the two-color day label on one line and the subject hours
                // instead of a time range, so hours "3" reads "3 hours. ". Other events show the
                // day and start-end joined by a hyphen.
                if(scheduleLocal.getDayName().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    SpannableString str_1 = new SpannableString("FLEXIBLE /");
                    str_1.setSpan(new ForegroundColorSpan(Color.parseColor("#767676")), 0, str_1.length(), 0);
                    builder.append(str_1);

                    SpannableString str_2 = new SpannableString(" ONLINE");
                    str_2.setSpan(new ForegroundColorSpan(Color.parseColor("#14abe0")), 0, str_2.length(), 0);
                    builder.append(str_2);

                    mDayLeft.setText(builder);
                }else {
                    mDayLeft.setText(scheduleLocal.getDay());
                }

                if(scheduleLocal.getDayName().replaceAll("\\s+","").equalsIgnoreCase("FLEXIBLE/ONLINE")) {
                    mStartTimeLeft.setText(scheduleLocal.getSubjectHours()+" hours. ");

                }else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(scheduleLocal.getStartTime()).append("-").append(scheduleLocal.getEndTime());

                    mStartTimeLeft.setText(builder);
                }
            }
        }
    };
}
