/*
 * Runs the message board screen. It reads an optional serialized map from the launching intent,
 * builds an inbox tab and a sent tab, and puts either a new-message fragment or the inbox list
 * into the main container. Selecting a tab swaps the inbox and sent list fragments in that
 * container. The public static forceRefresh is reset here and read by
 * MessageBBDetailFragment.onActivityResult. A result code of 200 moves the selection to the sent
 * tab.
 */
package com.melralor.au.torrens.messagebb;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.messagebb.model.MessageBBModel;

import java.util.HashMap;

public class MessageBBActivity extends ActivityMelralor implements TabLayout.OnTabSelectedListener {

	/**
	 * Both list fragments are created together in onCreate and reused on every tab change. They
	 * stay null when the screen opens on a new message, so tab taps then change nothing.
	 */
	private MessageBBListFragment messageBBListFragment;
	private MessageBBListSentFragment messageBBListSentFragment;

	public static Context context;

    public static boolean forceRefresh = false;

    public TabLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_bb);
		// Set by a message sent from the screen before; this screen starts without it.
		forceRefresh = false;

		context = this;

		MessageBBConstants.TYPE type = null;
		Bundle extras = getIntent().getExtras();
		HashMap<String,Object> content;
		if (extras!=null){
			// The launcher packs its data as a HashMap under this key. Only its type entry is read
			// here, and a missing entry leaves type null, which opens the inbox list.
			content = (HashMap<String,Object>) extras.getSerializable("com.melralor.content");
			if(content.containsKey("com.melralor.type")){
				type = (MessageBBConstants.TYPE) content.get("com.melralor.type");
			}
		}

		Resources res = getResources();
		String newMessages = res.getString(R.string.message_list_title);

		setTitle(newMessages);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // The listener is attached before the tabs are added. The callbacks fired by addTab and
        // select therefore arrive while messageBBListFragment is still null, and onTabSelected
        // skips them.
        tabLayout.setOnTabSelectedListener(this);

        TabLayout.Tab inboxTab = tabLayout.newTab();
        TabLayout.Tab sentTab = tabLayout.newTab();


        String inboxTabTxt = res.getString(R.string.message_tab_inbox);
        inboxTab.setText(inboxTabTxt);
        inboxTab.setTag(MessageBBConstants.INBOX);

        String sentTabTxt = res.getString(R.string.message_tab_sent);
        sentTab.setText(sentTabTxt);
        sentTab.setTag(MessageBBConstants.SENT);

        tabLayout.addTab(inboxTab);
        tabLayout.addTab(sentTab);

        inboxTab.select();


        FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// TYPE.NEW shows only the compose fragment. Any other type, or none, adds the inbox list
		// and prepares the sent list with the same extras.
		if (MessageBBConstants.TYPE.NEW == type) {
			MessageBBNewFragment messageNewFragment = new MessageBBNewFragment();
			messageNewFragment.setArguments(extras);
			fragmentTransaction.replace(R.id.main_container, messageNewFragment);
		} else {
			messageBBListFragment = new MessageBBListFragment();
			messageBBListSentFragment = new MessageBBListSentFragment();
			messageBBListFragment.setArguments(extras);
			messageBBListSentFragment.setArguments(extras);
			fragmentTransaction.add(R.id.main_container, messageBBListFragment);
		}
		fragmentTransaction.commit();
		// Runs the commit at once, so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();

	}

	@Override
	public void removeModel(){
		MessageBBModel.getInstance().removeModel();
	}

    @Override

    public void setKeyModule() {

    }

	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		if (messageBBListFragment != null) {
			FragmentTransaction tx = this.getSupportFragmentManager().beginTransaction();
			// Any tag other than INBOX shows the sent list. Using replace keeps only one list in
			// the container.
			if (tab.getTag().equals(MessageBBConstants.INBOX)) {
				tx.replace(R.id.main_container, messageBBListFragment);
				tx.commit();
			} else {
				tx.replace(R.id.main_container, messageBBListSentFragment);
				tx.commit();
			}
		}

	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) { }

	@Override
	public void onTabReselected(TabLayout.Tab tab) { }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// switch to the sent tab after a message was sent
		if (resultCode == 200 && tabLayout != null) {
			// Index 1 is sentTab, since it was added second.
			tabLayout.getTabAt(1).select();
		}
	}
}
