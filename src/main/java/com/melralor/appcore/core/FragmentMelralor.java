/*
 * Base fragment that reports its screen to analytics on each resume once a subclass has set
 * screenName, and offers static helpers that other screens call directly. The subtitle helpers
 * format a last-update line through the activity. The empty-list helpers toggle a label and refill
 * an ArrayAdapter from a list.
 */
package com.melralor.appcore.core;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.appcore.R;
import com.melralor.appcore.utils.MelralorDate;

import java.util.Date;
import java.util.List;

/**
 * Base fragment of the modules: screen tracking and the shared helpers for the "last update"
 * subtitle and the empty-list label.
 */
public class FragmentMelralor extends Fragment {
    protected String screenName;

    @Override
    public void onResume() {
        super.onResume();
        if (screenName != null && getActivity() != null) {
            MelralorApplication.getInstance().sendTracker(getActivity(), screenName);
        }
    }

    public static void updateLastUpdate(Date date, ActivityMelralor activity) {
        if (activity != null) activity.setSubtitle(getLastUpdateText(date, activity));
    }

    public static void updateLastUpdateWithOutMenu(Date date, ActivityMelralor activity) {
        if (activity != null) activity.setSubtitleWithoutMenu(getLastUpdateText(date, activity));
    }

    private static String getLastUpdateText(Date date, ActivityMelralor activity) {
        // A null date or epoch zero counts as never fetched, so the subtitle shows the never
        // string instead of a time ago.
        String when = date == null || date.getTime() == 0 ? activity.getString(R.string.never)
                : MelralorDate.getTimeAgo(activity, date.getTime());
        return activity.getString(R.string.last_update) + " " + when;
    }

    public static void setVisibilityEmptyList(TextView emptyList, int size) {
        // Zero or a negative size shows the label, and any positive size hides it.
        if (emptyList != null) emptyList.setVisibility(size <= 0 ? View.VISIBLE : View.GONE);
    }

    public static <T> void setVisibilityEmptyList(TextView emptyList, List<T> items, ArrayAdapter<T> adapter) {
        setVisibilityEmptyList(emptyList, items == null ? 0 : items.size());
        if (adapter != null) {
            // Clearing before refilling makes repeated calls replace the rows rather than append,
            // and a null list leaves the adapter empty.
            adapter.clear();
            if (items != null) adapter.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    public static void justify(TextView textView) {
        ActivityMelralor.justify(textView);
    }
}
