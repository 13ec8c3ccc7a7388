/*
 * An ExpandableListView meant for nesting inside another list: onMeasure swaps the height spec for
 * a very large AT_MOST bound, so the view measures tall enough for all its rows instead of
 * scrolling on its own.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

public class SecondLevelExpandableListView extends ExpandableListView {

    public SecondLevelExpandableListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(999999, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
