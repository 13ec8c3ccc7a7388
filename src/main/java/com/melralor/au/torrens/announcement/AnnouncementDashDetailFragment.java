/*
 * Shows one announcement inside AnnouncementActivity. It fills the title, the "By:" line and the
 * subject line, and renders the description as HTML in a WebView after getStyledFont adds a font
 * style block. Creating the view also sends a mark-as-read request with status "R". On destroy, an
 * announcement that was loaded as unread ("U") sets AnnouncementDashListFragment.forceToRefresh.
 */
package com.melralor.au.torrens.announcement;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;

import java.util.HashMap;

public class AnnouncementDashDetailFragment extends FragmentMelralor{
    /***** Attributes ******/
    private AnnouncementActivity activity;
    private static final String SCREEN_NAME = "ANNOUNCEMENT DETAIL";
    private AnnouncementVO announcementVO;
    /***** Overriden methods ********/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.ann_detail_view_normal_p_style2, container, false);
        v.setBackgroundColor(Color.WHITE);
        screenName = SCREEN_NAME;

        //Set header
        activity = (AnnouncementActivity) getActivity();
        activity.setTitle(activity.getResources().getString(R.string.ann_detail_title_text_view));
        activity.setSubtitle(null);
        //Initialize data
        Bundle args = getArguments();
        // The arguments must hold an AnnouncementVO under KEY_ANNOUNCEMENT, since the later lines
        // dereference it without a check.
        announcementVO = (AnnouncementVO) args.get(AnnouncementConstants.KEY_ANNOUNCEMENT);
        args.getString("com.melralor.key");
        //Initialize views
        TextView title = (TextView) v.findViewById(R.id.ann_detail_title);
        TextView date = (TextView) v.findViewById(R.id.ann_detail_date);
        TextView subject = (TextView) v.findViewById(R.id.ann_detail_course_code_display);
        WebView desc = (WebView) v.findViewById(R.id.ann_detail_desc);
        //Setting views
        title.setText(announcementVO.getTitle());
        date.setText("By: " + announcementVO.getSenderName() + " at " +announcementVO.getDate());
        subject.setText("Subject: "+announcementVO.getReference() + " - "+announcementVO.getAnnCourseCodeDisplay());
        String descString = announcementVO.getDescription();
        desc.getSettings().setDefaultTextEncodingName("utf-8");
        try{
            desc.loadDataWithBaseURL("file:///android_asset/", getStyledFont(descString),
                    "text/html; charset=UTF-8", null, "about:blank");
        }catch(Exception e){
            desc.loadDataWithBaseURL(null, getStyledFont(descString),
                    "text/html; charset=UTF-8", null, "about:blank");
        }
        //Send webservice to mark this announcement as Read
        executeTask();
        return v;
    }

    // Wraps the HTML in a style block using the Montserrat face named in the text
    public static String getStyledFont(String text){
        try{
            String fontPath = "file:///android_asset/fonts/";
            int sizeIndex = text.indexOf("-");
            int colorIndex = text.indexOf("size");
            String face = text.substring(sizeIndex+1,colorIndex-1);
            fontPath += "Montserrat-" + face + ".ttf";
            Log.d("====","====== FINAL FONT" + fontPath);
            boolean containsBody = text.toLowerCase().contains("<body>");
            // This check looks for "</body" without the closing ">", so it also matches a closing
            // tag written with extra spaces before the ">".
            boolean containsCloseBody = text.toLowerCase().contains("</body");
            text = "<style type=\"text/css\">@font-face {font-family: CustomFont;src: url("
                    + fontPath +
                    ")}body {font-family: CustomFont;"
                    + "font-size: small;"
                    + "text-align: justify; color:#9f9e9e;"
                    + "}</style>" + (containsBody?"":"<body>") + text.substring(63,text.length()) + (containsCloseBody?"":"</body>");
        }catch(Exception e){

        }
        return text;
    }

    private void executeTask(){
        // The userId is read from preferences named after the package and is null if none was
        // stored. The id sent is the announcement's subreference.
        HashMap<String,Object> params = new HashMap<String,Object>();
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String user = preferences.getString("userId", null);
        params.put("userId", user);
        params.put("id", announcementVO.getSubreference());
        params.put("status", "R");
        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.executeTask(AnnouncementConstants.ACTION_MARK_READ, AnnouncementConstants.ANN_MARK_READ_CLIENT, params);
    }
    /*********** Public Methods ******/
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The status checked here is the one from when the announcement was loaded, since the
        // mark-read request does not change it locally. A "U" status therefore still means the
        // dashboard list is stale.
        if(announcementVO.getStatus().equals("U")){
            AnnouncementDashListFragment.forceToRefresh = true;
        }
    }
}
