/*
 * Shows the image of a floor plan or classroom picked in the classroom list, with the building
 * name and code above it. onCreate reads the building, plan and classroom from the bundle the list
 * screens attach. It takes the title and image URL from the most specific item present and hands
 * the URL to Picasso. A rotating loading view spins until Picasso reports success or failure, and
 * both callbacks hide it and reveal the image view. On failure, isConnectedToInternet decides
 * whether a network toast appears.
 */
package com.melralor.au.torrens.searchclassroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.searchclassroom.model.Building;
import com.melralor.au.torrens.searchclassroom.model.ClassRoom;
import com.melralor.au.torrens.searchclassroom.model.Plan;
import com.melralor.au.torrens.utils.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class SearchClassroomDetailActivity extends ActivityMelralor {

    public ClassRoom classroom;
    public Plan plan;
    public Building building;
    /**
     * Starts as the stored preference value, then is replaced by the plan image and after that by
     * the classroom image, so the last item present decides what Picasso loads.
     */
    private String classroomBaseUrl;
    private String title;
    private static final String SCREEN_NAME = "CLASSROOM DETAIL";
    @Override
    public void setKeyModule() {

    }
    private ImageView loading;
    public static SearchClassroomDetailActivity activity;
    private TouchImageView mFullImage;

    @Override
    public void removeModel() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the value is already in place for any use the
        // base class makes of it during creation.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_classroom_detail_view_normal_p_style1);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        classroomBaseUrl = prefs.getString("classroomBaseURL", "https://www.university.example/");
        setTitle(getString(R.string.search_classroom_detail_title));
        Bundle data = new Bundle();
        data = getIntent().getBundleExtra("com.melralor.losandes.classroom");
        if (data != null){
            if (data.containsKey("KEY_BUILDING")) {
                building = (Building) data.getSerializable("KEY_BUILDING");
            }
            // The classroom block runs after this one. When both keys arrive, as
            // onClassroomClicked sends them, the classroom's name and image replace the plan's;
            // with only a plan, the plan values stay.
            if (data.containsKey("KEY_PLAN")) {
                plan = (Plan) data.getSerializable("KEY_PLAN");
                title = plan.getBuildingPlanName();
                classroomBaseUrl = plan.getBuildingPlanImage();
            }
            if (data.containsKey("KEY_CLASS")) {
                classroom = (ClassRoom) data.getSerializable("KEY_CLASS");
                title = classroom.getClassroomName();
                classroomBaseUrl = classroom.getClassroomImage();
            }
        }
        final TextView textViewInfo = findViewById(R.id.classroom_info_text_view);
        final TextView textViewCode = findViewById(R.id.classroom_info_code_text_view);
        textViewInfo.setText(building.getBuildingName() + " - " + building.getBuildingCode());
        textViewCode.setText(title);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();
        loading = findViewById(R.id.loading);
        // Pivots at the view's centre (0.5 of its own width and height); one full turn takes 60000
        // ms and repeats until a callback clears the animation.
        final RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(60000);
        loading.startAnimation(anim);
        // The image is requested only when the display is at ROTATION_0; in any other rotation
        // nothing is loaded and the spinner keeps turning.
        if (rotation == Surface.ROTATION_0) {
            final ImageView mFullImagePortrait = (ImageView) findViewById(R.id.search_classroom_detail_screen_p);
            try {
                Picasso.with(this).load(classroomBaseUrl).into(mFullImagePortrait, new Callback() {
                    @Override
                    public void onSuccess() {
                        loading.setAnimation(null);
                        loading.setVisibility(View.GONE);
                        mFullImagePortrait.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        mFullImagePortrait.setVisibility(View.VISIBLE);
                        loading.setAnimation(null);
                        loading.setVisibility(View.GONE);
                        anim.cancel();
                        if(isConnectedToInternet()){
                        }else{
                            SearchClassroomDetailActivity activity = SearchClassroomDetailActivity.this;
                            Toast.makeText(activity, activity.getString(R.string.networkError), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                mFullImagePortrait.setVisibility(View.VISIBLE);
                loading.setAnimation(null);
                loading.setVisibility(View.GONE);
                anim.cancel();

            }
        }
    }

    /**
     * A null active network counts as offline; otherwise the result is whether that network is
     * connected or connecting.
     */
    public boolean isConnectedToInternet(){
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
}
