/*
 * Shows one announcement taken from the arguments: the title, the sender and date, the subject,
 * and its HTML body in a WebView after getStyledFont wraps it in a CSS block that uses a
 * Montserrat font from the app assets. Building the view also sends a mark-as-read request through
 * AnnouncementTask. On destruction, an announcement whose status was U sets
 * AnnouncementListFragment.forceToRefresh, so that list fetches again on its next resume.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.announcement.model.AnnouncementVO;

import java.util.HashMap;

public class AnnouncementDetailFragment extends FragmentMelralor {
    private static final String SCREEN_NAME = "ANNOUNCEMENT DETAIL";

    private AnnouncementActivity activity;

    private AnnouncementVO announcementVO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstancesState) {
        View rootView = inflater.inflate(R.layout.ann_detail_view_normal_p_style2, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        screenName = SCREEN_NAME;
        activity = (AnnouncementActivity)getActivity();
        activity.setTitle(activity.getResources().getString(R.string.ann_detail_title_text_view));
        activity.setSubtitle(null);
        // The arguments must hold an AnnouncementVO under announcement, because every line below
        // reads from it without a null check.
        announcementVO = (AnnouncementVO)getArguments().get("announcement");
        getArguments().getString("com.melralor.key");

        TextView title = (TextView)rootView.findViewById(R.id.ann_detail_title);
        TextView desc = (TextView)rootView.findViewById(R.id.ann_detail_date);
        TextView course = (TextView)rootView.findViewById(R.id.ann_detail_course_code_display);
        WebView webView = (WebView)rootView.findViewById(R.id.ann_detail_desc);

        title.setText(announcementVO.getTitle());
        desc.setText("By: "+announcementVO.getSenderName()+" at "+announcementVO.getDate());
        course.setText("Subject: "+announcementVO.getReference()+ " - "+announcementVO.getAnnCourseCodeDisplay());

        String announcementDesc = announcementVO.getDescription();

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        announcementDesc = getStyledFont(announcementDesc);

        webView.loadDataWithBaseURL(null, announcementDesc, "text/html", "utf-8", null);

        executeTask();

        return rootView;
    }

    /**
     * The font variant is read between the first '-' and the character before the first "size".
     * For "font-Bold size" the bounds are 5 and 9, which gives "Bold" and the asset
     * Montserrat-Bold.ttf.
     */
    public static String getStyledFont(String text) {
        String finalHTML = text;
        try {
            String font = text.substring(text.indexOf("-") + 1, text.indexOf("size") - 1);
            String finalStyleFont = "file:///android_asset/fonts/Montserrat-" + font + ".ttf";
            Log.d("====", "====== FINAL FONT" + finalStyleFont);
            // Body tags are added only where the text lacks them, matched case-insensitively; the
            // closing check looks for "</body" without the bracket.
            boolean leftBody = false;
            boolean rightBody = false;
            if (!text.toLowerCase().contains("<body>")) {
                leftBody = true;
            }

            if (!text.toLowerCase().contains("</body")) {
                rightBody = true;
            }
            // Keeps the text from index 63 onward; text shorter than 63 characters throws here and
            // ends in the catch.
            String bodynHTML = text.substring(63, text.length());
            StringBuilder styledHTML = new StringBuilder();
            styledHTML.append("<style type=\"text/css\">")
                    .append("@font-face {")
                    .append("font-family: CustomFont;")
                    .append("src: url(").append(finalStyleFont).append(")").append("}")
                    .append("body {")
                    .append("font-family: CustomFont;")
                    .append("font-size: small;")
                    .append("text-align: justify; color:#9f9e9e;")
                    .append("}")
                    .append("</style>")
                    .append(leftBody ? "<body>" : "")
                    .append(bodynHTML)
                    .append(rightBody ? "</body>" : "");
            finalHTML = styledHTML.toString();
        } catch (Exception ex) {
            // unexpected markup: keep the text unstyled
        }
        // After any exception, such as a missing "size" making the end index negative or a null
        // text, the input is returned unchanged.
        return finalHTML;
    }

    /**
     * Sends status R for the announcement's subreference with the userId preference; unlike the
     * list requests, no fragment or key is set on this task.
     */
    private void executeTask(){
        HashMap<String, Object> props = new HashMap<String, Object>();

        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        props.put("userId", prefs.getString("userId", null));
        props.put("id", announcementVO.getSubreference());
        props.put("status", "R");

        AnnouncementTask task = new AnnouncementTask(getActivity());
        task.executeTask("ACTION_MARK_READ", "markAnnouncementAsReadClient", props);
    }

    /**
     * Tests the status the announcement had when it arrived in the arguments, so only
     * announcements that were U when opened ask the list to reload.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(announcementVO.getStatus().equals("U"))
            AnnouncementListFragment.forceToRefresh = true;
    }
}
