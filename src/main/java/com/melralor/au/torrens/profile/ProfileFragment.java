/*
 * Builds the student profile screen from two sources: a JSON string kept in the app's private
 * SharedPreferences under "moreDataNew", which supplies the provider id and the provider and
 * course descriptions, and a ProfileVO passed in the fragment arguments. onCreateView first picks
 * the header logo from the provider id, then branches on the display rotation. In the natural
 * rotation it fills a long list of contact, address and emergency rows and hides each row whose
 * value is missing or a placeholder. In any other rotation it hides the action bar and fills a
 * smaller card. Both branches load the profile picture with Glide.
 */
package com.melralor.au.torrens.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.RoundImageTransform;
import com.melralor.appcore.utils.StyleMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.profile.model.ProfileVO;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds the parsed profile data in fields while onCreateView runs; nothing outside onCreateView in
 * this class reads them.
 */
public class ProfileFragment extends FragmentMelralor{
    private static final String SCREEN_NAME = "PROFILE";
    /**
     * Taken from the fragment arguments in onCreateView and read by both layout branches, so it
     * has to be set before either branch runs.
     */
    ProfileVO profile;
    String courseDescription;
    String providerDescription;
    /**
     * Parsed from the "moreDataNew" preference string; supplies the provider id and the course and
     * provider descriptions.
     */
    JSONObject moreData;
    /**
     * Set from the mailing-address JSON string inside the profile; the next two fields are filled
     * the same way from the home address and the emergency contact, and only in the
     * natural-rotation branch.
     */
    JSONObject mailingAddress;
    JSONObject homeAddress;
    JSONObject emergencyContact;
    ImageView topLogo;
    /**
     * Cast from getActivity(), so hosting this fragment in any other activity type throws
     * ClassCastException in onCreateView.
     */
    ProfileActivity activity;
    /**
     * Assigned only in the natural-rotation branch; the other branch declares a local of the same
     * name and leaves this field untouched.
     */
    ImageView imageView;
    ImageView mImageProfile;

    @Override
    public void onCreate(Bundle savedInstanceState){
        // The screen name is set before calling up, so it is already in place when the base class
        // onCreate runs.
        this.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The compact branch looks up its own set of ids in this view and null-checks several of
        // them before use.
        View view = inflater.inflate(R.layout.profile_detail_view_style_2, container, false);

        activity = (ProfileActivity) getActivity();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        // A rotation of 0 is Surface.ROTATION_0, the device's natural orientation; 1, 2 and 3 are
        // the 90, 180 and 270 degree turns. A phone turned on its side reports 1, so it takes the
        // compact branch.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // The preferences file is named after the package and opened in private mode. An empty
        // string is the default when nothing has been stored under "moreDataNew".
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String moreDataString = sp.getString("moreDataNew", "");
        moreData = JsonParser.createJSONObject(moreDataString);


        // Each lookup passes "-" as its fallback, the same marker the visibility checks further
        // down treat as an empty value.
        providerDescription = JsonParser.getString(moreData,"collegeDescription","-");
        String providerId = JsonParser.getString(moreData,"providerId","-");
        courseDescription = JsonParser.getString(moreData,"courseDescription","-");

        topLogo = (ImageView) view.findViewById(R.id.topLogo);

        // The comparison ignores case, so "tua" also selects the first logo; every other id, the
        // "-" fallback included, gets the second logo.
        if(providerId.equalsIgnoreCase("TUA")){
            topLogo.setImageResource(R.drawable.torrens_contact_logo);
        }else {
            topLogo.setImageResource(R.drawable.think_contact_logo);

        }


        // When there are no arguments the profile field is left as it was, which is null the first
        // time the view is created.
        Bundle args = getArguments();
        // The bundle holds a serializable HashMap. Its "com.melralor.content" entry, the same key
        // the map itself is stored under, is the ProfileVO.
        if (args != null)
            profile = (ProfileVO) ((HashMap) args.getSerializable("com.melralor.content")).get("com.melralor.content");


        // Portrait shows the full profile; any other rotation shows a compact card
        if (rotation == 0) {
            // The title is set and the subtitle cleared, so no text carried over from another
            // screen stays in the action bar.
            activity.setTitle(getResources().getString(R.string.dash_profile));
            activity.setSubtitle(null);

            // Each of these layouts wraps a label and its value, so hiding one layout removes the
            // whole row.
            LinearLayout linearPreferredName = (LinearLayout) view.findViewById(R.id.linear_profile_preferred_name);
            LinearLayout linearStudentId = (LinearLayout) view.findViewById(R.id.linear_profile_student_id);
            LinearLayout linearCourseName = (LinearLayout) view.findViewById(R.id.linear_profile_course_name);
            LinearLayout linearBirthDate = (LinearLayout) view.findViewById(R.id.linear_profile_birth_date);
            LinearLayout linearPhone = (LinearLayout) view.findViewById(R.id.linear_profile_phone);
            LinearLayout linearHomePhone = (LinearLayout) view.findViewById(R.id.linear_profile_home_phone);
            LinearLayout linearWorkPhone = (LinearLayout) view.findViewById(R.id.linear_profile_work_phone);
            LinearLayout linearOtherEmail = (LinearLayout) view.findViewById(R.id.linear_profile_other_email);
            LinearLayout linearStreet = (LinearLayout) view.findViewById(R.id.linear_profile_street);
            LinearLayout linearCity = (LinearLayout) view.findViewById(R.id.linear_profile_city);
            LinearLayout linearState = (LinearLayout) view.findViewById(R.id.linear_profile_state);
            LinearLayout linearPasscode = (LinearLayout) view.findViewById(R.id.linear_profile_passcode);
            LinearLayout linearCountry = (LinearLayout) view.findViewById(R.id.linear_profile_country);
            LinearLayout linearHomeStreet = (LinearLayout) view.findViewById(R.id.linear_profile_home_addr);
            LinearLayout linearHomeCity = (LinearLayout) view.findViewById(R.id.linear_profile_home_city);
            LinearLayout linearHomeState = (LinearLayout) view.findViewById(R.id.linear_profile_home_state);
            LinearLayout linearHomePasscode = (LinearLayout) view.findViewById(R.id.linear_profile_home_passcode);
            LinearLayout linearHomeCountry = (LinearLayout) view.findViewById(R.id.linear_profile_home_country);
            LinearLayout linearEmergencyName = (LinearLayout) view.findViewById(R.id.linear_profile_emergency_name);
            LinearLayout linearEmergencyPhone = (LinearLayout) view.findViewById(R.id.linear_profile_emergency_phone);
            imageView = (ImageView) view.findViewById(R.id.profile_user_picture_icon);
            TextView mTextSchool = (TextView) view.findViewById(R.id.profile_school_desc);
            TextView mTextName = (TextView) view.findViewById(R.id.profile_name);
            TextView mImagUni = (TextView) view.findViewById(R.id.profile_main_phone);
            TextView mImagCollege = (TextView) view.findViewById(R.id.profile_college_email);
            // The header shows the college email, the name, the mobile number and the provider
            // description; the mobile number appears again in the detail rows below.
            mImagCollege.setText(profile.getCollegeEmail());
            mTextName.setText(profile.getName());
            mImagUni.setText(profile.getMobile());
            mTextSchool.setText(providerDescription);

            TextView mTextPrefName = (TextView) view.findViewById(R.id.profile_preferred_name);
            TextView mTextStudId = (TextView) view.findViewById(R.id.profile_student_id);
            TextView mTextCourse = (TextView) view.findViewById(R.id.profile_course_name);
            TextView mTextBirth = (TextView) view.findViewById(R.id.profile_birth_date);
            TextView mTextUniNum = (TextView) view.findViewById(R.id.profile_phone);

            TextView mTextHomeNum = (TextView) view.findViewById(R.id.profile_home_phone);
            TextView mTextWorkNum = (TextView) view.findViewById(R.id.profile_work_phone);
            TextView mTextOtherEmail = (TextView) view.findViewById(R.id.profile_other_email);

            mTextCourse.setText(courseDescription);
            mTextPrefName.setText(profile.getPreferredName());
            mTextUniNum.setText(profile.getMobile());
            mTextStudId.setText(profile.getUserId());
            mTextBirth.setText(profile.getBirthDate());
            mTextHomeNum.setText(profile.getPhone());
            mTextWorkNum.setText(profile.getWorkPhone());
            mTextOtherEmail.setText(profile.getOtherEmail());

            TextView mTextStreet = (TextView) view.findViewById(R.id.profile_street);
            TextView mTextCity = (TextView) view.findViewById(R.id.profile_city);
            TextView mTextState = (TextView) view.findViewById(R.id.profile_state);
            TextView mTextPasscode = (TextView) view.findViewById(R.id.profile_passcode);
            TextView mTextCountry = (TextView) view.findViewById(R.id.profile_country);

            // The mailing address is held in the profile as a JSON string and parsed here. Each
            // key uses "-" as its fallback. For example, {"state":"SA"} shows SA for the state and
            // "-" in the other four fields, and those four rows are hidden further down.
            mailingAddress = JsonParser.createJSONObject(profile.getMailingAddress());
            mTextStreet.setText(JsonParser.getString(mailingAddress, "street", "-"));
            mTextCity.setText(JsonParser.getString(mailingAddress, "city", "-"));
            mTextState.setText(JsonParser.getString(mailingAddress, "state", "-"));
            mTextPasscode.setText(JsonParser.getString(mailingAddress, "postcode", "-"));
            mTextCountry.setText(JsonParser.getString(mailingAddress, "country", "-"));

            TextView mTextHomeStreet = (TextView) view.findViewById(R.id.profile_home_addr);
            TextView mTextHomeCity = (TextView) view.findViewById(R.id.profile_home_city);
            TextView mTextHomeState = (TextView) view.findViewById(R.id.profile_home_state);
            TextView mTextHomePasscode = (TextView) view.findViewById(R.id.profile_home_passcode);
            TextView mTextHomeCountry = (TextView) view.findViewById(R.id.profile_home_country);

            // The home address is parsed in the same way, with the same five keys and the same "-"
            // fallback as the mailing address.
            homeAddress = JsonParser.createJSONObject(profile.getHomeAddress());
            mTextHomeStreet.setText(JsonParser.getString(homeAddress, "street", "-"));
            mTextHomeCity.setText(JsonParser.getString(homeAddress, "city", "-"));
            mTextHomeState.setText(JsonParser.getString(homeAddress, "state", "-"));
            mTextHomePasscode.setText(JsonParser.getString(homeAddress, "postcode", "-"));
            mTextHomeCountry.setText(JsonParser.getString(homeAddress, "country", "-"));

            TextView mTextEmergencyName = (TextView) view.findViewById(R.id.profile_emergency_name);
            TextView mTextEmergencyPhone = (TextView) view.findViewById(R.id.profile_emergency_phone);

            // The emergency contact JSON supplies only "name" and "phone".
            emergencyContact = JsonParser.createJSONObject(profile.getEmergencyContact());
            mTextEmergencyName.setText(JsonParser.getString(emergencyContact, "name", "-"));
            mTextEmergencyPhone.setText(JsonParser.getString(emergencyContact, "phone", "-"));





            // The profile fields are tested on their raw getter values. The null test comes first
            // so that short-circuit evaluation never calls equalsIgnoreCase on null. A literal
            // "null" string, in any case, also counts as empty.
            if(profile.getPreferredName() == null
                    || profile.getPreferredName().equalsIgnoreCase("-")
                    || profile.getPreferredName().equalsIgnoreCase("")
                    || profile.getPreferredName().equalsIgnoreCase("null")){
                linearPreferredName.setVisibility(View.GONE);
            }

            if(profile.getUserId() == null
                    || profile.getUserId().equalsIgnoreCase("-")
                    || profile.getUserId().equalsIgnoreCase("")
                    || profile.getUserId().equalsIgnoreCase("null")){
                linearStudentId.setVisibility(View.GONE);
            }

            // The course row is hidden when the description is empty or the "-" fallback.
            if(courseDescription.equalsIgnoreCase("")
                    || courseDescription.equalsIgnoreCase("-")
                    || courseDescription == null ){
                linearCourseName.setVisibility(View.GONE);
            }

            if(profile.getBirthDate() == null
                    || profile.getBirthDate().equalsIgnoreCase("-")
                    || profile.getBirthDate().equalsIgnoreCase("")
                    || profile.getBirthDate().equalsIgnoreCase("null")){
                linearBirthDate.setVisibility(View.GONE);
            }

            // The mobile row is hidden when the number is empty, "-", null or the text "null".
            if(profile.getMobile().equalsIgnoreCase("")
                    || profile.getMobile().equalsIgnoreCase("-")
                    || profile.getMobile() == null
                    || profile.getMobile().equalsIgnoreCase("null")){
                linearPhone.setVisibility(View.GONE);
            }

            if(profile.getPhone() == null
                    || profile.getPhone().equalsIgnoreCase("-")
                    || profile.getPhone().equalsIgnoreCase("")
                    || profile.getPhone().equalsIgnoreCase("null")){
                linearHomePhone.setVisibility(View.GONE);
            }

            if(profile.getWorkPhone() == null
                    || profile.getWorkPhone().equalsIgnoreCase("-")
                    || profile.getWorkPhone().equalsIgnoreCase("")
                    || profile.getWorkPhone().equalsIgnoreCase("null")){
                linearWorkPhone.setVisibility(View.GONE);
            }

            if(profile.getOtherEmail() == null
                    || profile.getOtherEmail().equalsIgnoreCase("-")
                    || profile.getOtherEmail().equalsIgnoreCase("")
                    || profile.getOtherEmail().equalsIgnoreCase("null")){
                linearOtherEmail.setVisibility(View.GONE);
            }

            // The address and emergency rows are judged by reading back the text each view now
            // shows, which is the parsed value or "-". Because the text is read back from a view
            // that has already been set, these checks compare only against "", "-" and "null" and
            // need no null test.
            if(mTextStreet.getText().toString().equalsIgnoreCase("")
                    || mTextStreet.getText().toString().equalsIgnoreCase("-")
                    || mTextStreet.getText().toString().equalsIgnoreCase("null")){
                linearStreet.setVisibility(View.GONE);
            }

            if(mTextCity.getText().toString().equalsIgnoreCase("")
                    || mTextCity.getText().toString().equalsIgnoreCase("-")
                    || mTextCity.getText().toString().equalsIgnoreCase("null")){
                linearCity.setVisibility(View.GONE);
            }

            if(mTextState.getText().toString().equalsIgnoreCase("")
                    || mTextState.getText().toString().equalsIgnoreCase("-")
                    || mTextState.getText().toString().equalsIgnoreCase("null")){
                linearState.setVisibility(View.GONE);
            }

            if(mTextPasscode.getText().toString().equalsIgnoreCase("")
                    || mTextPasscode.getText().toString().equalsIgnoreCase("-")
                    || mTextPasscode.getText().toString().equalsIgnoreCase("null")){
                linearPasscode.setVisibility(View.GONE);
            }

            if(mTextCountry.getText().toString().equalsIgnoreCase("")
                    || mTextCountry.getText().toString().equalsIgnoreCase("-")
                    || mTextCountry.getText().toString().equalsIgnoreCase("null")){
                linearCountry.setVisibility(View.GONE);
            }

            if(mTextHomeStreet.getText().toString().equalsIgnoreCase("")
                    || mTextHomeStreet.getText().toString().equalsIgnoreCase("-")
                    || mTextHomeStreet.getText().toString().equalsIgnoreCase("null")){
                linearHomeStreet.setVisibility(View.GONE);
            }

            if(mTextHomeCity.getText().toString().equalsIgnoreCase("")
                    || mTextHomeCity.getText().toString().equalsIgnoreCase("-")
                    || mTextHomeCity.getText().toString().equalsIgnoreCase("null")){
                linearHomeCity.setVisibility(View.GONE);
            }

            if(mTextHomeState.getText().toString().equalsIgnoreCase("")
                    || mTextHomeState.getText().toString().equalsIgnoreCase("-")
                    || mTextHomeState.getText().toString().equalsIgnoreCase("null")){
                linearHomeState.setVisibility(View.GONE);
            }

            if(mTextHomePasscode.getText().toString().equalsIgnoreCase("")
                    || mTextHomePasscode.getText().toString().equalsIgnoreCase("-")
                    || mTextHomePasscode.getText().toString().equalsIgnoreCase("null")){
                linearHomePasscode.setVisibility(View.GONE);
            }

            if(mTextHomeCountry.getText().toString().equalsIgnoreCase("")
                    || mTextHomeCountry.getText().toString().equalsIgnoreCase("-")
                    || mTextHomeCountry.getText().toString().equalsIgnoreCase("null")){
                linearHomeCountry.setVisibility(View.GONE);
            }

            if(mTextEmergencyName.getText().toString().equalsIgnoreCase("")
                    || mTextEmergencyName.getText().toString().equalsIgnoreCase("-")
                    || mTextEmergencyName.getText().toString().equalsIgnoreCase("null")){
                linearEmergencyName.setVisibility(View.GONE);
            }

            if(mTextEmergencyPhone.getText().toString().equalsIgnoreCase("")
                    || mTextEmergencyPhone.getText().toString().equalsIgnoreCase("-")
                    || mTextEmergencyPhone.getText().toString().equalsIgnoreCase("null")){
                linearEmergencyPhone.setVisibility(View.GONE);
            }





            // The picture is loaded whatever the URL holds. It is cropped by the round transform,
            // decoded at 200 by 200 pixels, shown without a fade, and replaced by the "user_img"
            // drawable from StyleMelralor while loading.
            Glide.with(this.getContext()).
                    load(profile.getImgUrl())
                    .transform(new BitmapTransformation[]{new RoundImageTransform(this.getContext())})
                    .placeholder(StyleMelralor.getImage(this.getContext(), "user_img"))
                    .override(200, 200)
                    .dontAnimate()
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Returning false leaves failure handling to Glide's default behaviour for
                        // the target.
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }

                        // Returning false lets Glide put the loaded drawable into imageView
                        // itself.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageView);

        }else{

            // The action bar is hidden for the compact card, and nothing in this class shows it
            // again.
            this.activity.getSupportActionBar().hide();

            topLogo = (ImageView) view.findViewById(R.id.topLogo);

            if(providerId.equalsIgnoreCase("TUA")){
                topLogo.setImageResource(R.drawable.torrens_contact_logo);
            }else {
                topLogo.setImageResource(R.drawable.think_contact_logo);

            }

            LinearLayout linearStudentId = (LinearLayout) view.findViewById(R.id.linear_land_student_id);
            LinearLayout linearCourseName = (LinearLayout) view.findViewById(R.id.linear_land_course_name);
            LinearLayout linearSchoolName = (LinearLayout) view.findViewById(R.id.linear_land_college);
            // This local shadows the imageView field, so the field keeps whatever value it had
            // before this branch ran.
            ImageView imageView = (ImageView) view.findViewById(R.id.profile_user_picture_icon);
            ImageView mImageProfilePlaceHolder = (ImageView) view.findViewById(R.id.profile_user_picture_icon_placeholder);
            TextView mTextName = (TextView) view.findViewById(R.id.profile_name);
            TextView mTextCourseName = (TextView) view.findViewById(R.id.profile_course_name);
            TextView mTextEmail = (TextView) view.findViewById(R.id.profile_email);
            TextView mTextNumber = (TextView) view.findViewById(R.id.profile_student_id);
            TextView mTextSchool = (TextView) view.findViewById(R.id.profile_schl_desc);

            // These views are null-checked before use, unlike the row layouts below, which are
            // used directly.
            if (mTextName != null)
                mTextName.setText(profile.getName());
            if (mTextCourseName != null)
                mTextCourseName.setText(courseDescription);
            if (mTextEmail != null) {
                mTextEmail.setText(profile.getCollegeEmail());
                // Only the exact "-" fallback hides the email view; an empty email still leaves
                // the view visible.
                if(mTextEmail.getText().toString().equalsIgnoreCase("-")){
                    mTextEmail.setVisibility(View.GONE);
                }
            }
            if (mTextNumber != null)
                mTextNumber.setText(profile.getUserId());
            if (mTextSchool != null)
                mTextSchool.setText(providerDescription);


            // The student id row is hidden on the same four values as in the natural-rotation
            // branch.
            if(profile.getUserId() == null
                    || profile.getUserId().equalsIgnoreCase("-")
                    || profile.getUserId().equalsIgnoreCase("")
                    || profile.getUserId().equalsIgnoreCase("null")){
                linearStudentId.setVisibility(View.GONE);
            }

            if(courseDescription.equalsIgnoreCase("")
                    || courseDescription.equalsIgnoreCase("-")
                    || courseDescription == null ){
                linearCourseName.setVisibility(View.GONE);
            }

            // The college row is hidden when the provider description is empty or the "-" fallback
            // from the preferences lookup.
            if(providerDescription.equalsIgnoreCase("")
                    || providerDescription.equalsIgnoreCase("-")
                    || providerDescription == null ){
                linearSchoolName.setVisibility(View.GONE);
            }

            // The placeholder image is shown before any load starts. Only a successful load hides
            // it, so it stays visible when there is no usable URL or when the load fails.
            if (mImageProfilePlaceHolder != null) {
                mImageProfilePlaceHolder.setVisibility(View.VISIBLE);
            }

            // Here a load is started only for a non-null URL that is neither empty nor "-"; both
            // comparisons are case-sensitive.
            if(profile.getImgUrl() != null
                    && !profile.getImgUrl().equals("")
                    && !profile.getImgUrl().equals("-")) {
                // The request is tied to the activity here, whereas the natural-rotation branch
                // passes the fragment's context.
                Glide.with(this.getActivity()).
                        load(profile.getImgUrl())
                        .listener(new RequestListener<String, GlideDrawable>() {
                            // On failure the placeholder view is left alone, so it keeps showing
                            // in place of the picture.
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                // Hide the placeholder once the real picture is ready
                                if (mImageProfilePlaceHolder != null) {
                                    mImageProfilePlaceHolder.setVisibility(View.GONE);
                                }

                                // Returning false still lets Glide set the loaded drawable into
                                // imageView after the placeholder is hidden.
                                return false;
                            }
                        })
                        .into(imageView);
            }

        }

        // The same inflated view is returned from both branches, with only the views that branch
        // looked up filled in.
        return view;
    }


    /**
     * Only delegates to the base class; no profile state is refreshed on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
