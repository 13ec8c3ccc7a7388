/*
 * Hosts the schedule list by adding a ScheduleListFragment to the main container, with the
 * launching intent's extras as the fragment's arguments. It also supplies the schedule help text
 * and clears the shared ScheduleModel singleton when asked to remove its model.
 */
package com.melralor.au.torrens.schedule;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.Constants;
import com.melralor.appcore.utils.SettingsHelp;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.schedule.model.ScheduleModel;

import java.util.HashMap;

public class ScheduleActivity extends ActivityMelralor implements SettingsHelp {

	/**
	 * Static, so it points at the most recently created instance.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		
		context = this;

		Bundle bundle = getIntent().getExtras();

		FragmentManager fragmentMgr = this.getSupportFragmentManager();
		FragmentTransaction fragTrans;

		fragTrans = fragmentMgr.beginTransaction();

		ScheduleListFragment mainFragNewTtv = new ScheduleListFragment();
        mainFragNewTtv.setArguments(bundle);
		fragTrans.add(R.id.main_container, mainFragNewTtv);
		fragTrans.commit();
		// Runs the add right away, so the fragment is attached when onCreate returns rather than
		// on a later pass of the main loop.
		fragmentMgr.executePendingTransactions();
	}
	
	@Override
	public void setKeyModule() {

	}

	@Override
	public void removeModel() {

		ScheduleModel.getInstance().removeModel();
	}

	@Override
	public HashMap<String, String> getHelp(String screenName) {

		HashMap<String, String> help = new HashMap<>();

		// Strings come from Constants.CONTEXT, not this activity, and screenName is ignored, so
		// every screen gets the same help.
		help.put("title", Constants.CONTEXT.getString(R.string.schedule_help_student_title));
		help.put("detail", Constants.CONTEXT.getString(R.string.schedule_help_student_detail));
		help.put("icon", "schedule_help_icon");

		return help;
	}
}
