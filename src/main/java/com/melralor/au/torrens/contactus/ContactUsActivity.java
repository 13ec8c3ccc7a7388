/*
 * Hosts ContactUsListFragment in the main container and passes the launching intent's extras to it
 * as arguments. The activity stores itself in a static field. removeModel clears the shared
 * ContactUsModel.
 */
package com.melralor.au.torrens.contactus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.model.ContactUsModel;

public class ContactUsActivity extends ActivityMelralor{
	public static Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Other classes can reach the activity through this field; it keeps pointing at the last
		// one created.
		ContactUsActivity.context = this;
		Bundle parametros = getIntent().getExtras();

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                ContactUsListFragment fragment = new ContactUsListFragment();
                fragment.setArguments(parametros);
                fragmentTransaction.add(R.id.main_container, fragment);
                fragmentTransaction.commit();
                // Runs the add right away, so the fragment is attached before onCreate returns.
                fragmentManager.executePendingTransactions();
            }


 	@Override
	public void removeModel() {
        ContactUsModel.getInstance().removeModel();
    }

    @Override
    public void setKeyModule(){
    }
}
