/*
 * Fetches the contact list for one key, caches it in ContactUsModel and, when the contact fragment
 * is showing that same key, rebuilds its expandable list. executeTask decides whether to call the
 * server, based on the key's stored lastUpdate, its in-progress flag and forceRefresh. The mashup
 * callbacks then parse or abandon the result. Each path ends by clearing the in-progress flag and
 * saving the model. Every UI change is guarded so that it only touches the fragment's static views
 * when the fragment's key matches this task's key and the fragment is visible.
 */
package com.melralor.au.torrens.contactus;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.utils.JsonParser;
import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.R;
import com.melralor.au.torrens.contactus.model.ContactUsModel;
import com.melralor.au.torrens.contactus.model.ContactUsVO;
import com.melralor.au.torrens.contactus.model.HeaderVO;
import com.melralor.au.torrens.contactus.model.ItemsVO;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsTask extends MelralorTask {

	private String action;
	/**
	 * Selects this task's entry in ContactUsModel and is compared with ContactUsListFragment.key
	 * before any view is touched; set it with setKey before executeTask.
	 */
	private String key;
	/**
	 * When true, executeTask fetches even if the refresh interval has not passed; it also becomes
	 * the base class's showError value.
	 */
	private boolean forceRefresh;



	public ContactUsTask(Context context) {	super(context); }

	@Override
	public boolean executeTask(String action, String urlTemplate, HashMap<String, Object> parameters) {

		this.action = action;
		this.showError = forceRefresh;
		this.forceToResponse = true;

		// Check when the latest update of the contact list was started.
		Date lastUpdate = ContactUsModel.getInstance().getLastUpdate(key);
		// getLastUpdate above has already created the entry for a new key, which getLastRefresh
		// needs because it reads the entry without creating it; swapping these two calls would
		// fail on an unseen key.
		boolean isRefresh =  ContactUsModel.getInstance().getLastRefresh(key);
		// A fetch for this key is still marked in progress, so only the spinner is restored and no
		// second request is sent.
		if(isRefresh){
			showSwipeRefresh(true);
		} else {
			// Otherwise fetch only when the interval since lastUpdate has passed or the caller
			// forced it; if neither holds, nothing happens and the cached list stays as it is.
			if(isTimeToRefresh(lastUpdate) || forceRefresh) {
				if(callMashup(urlTemplate, parameters)){
					showSwipeRefresh(true);
					// Marking the key as in progress stops a repeated executeTask from starting a
					// parallel request; the response and error callbacks clear the mark.
					updateIsRefresh(true);
				} else {
					showSwipeRefresh(false);
				}
			}
		}

		// Returns false whether or not a request was started.
		return false;
	}

	@Override
	public void mashupFinishedWithResponse(Object task) throws MelralorException {
		super.mashupFinishedWithResponse(task);

		if (response != null){
			try {

				JSONArray jsonArray = null;
				String status = "";
				// Expected shape is {"contactUs": {"status": ..., "list": [...], "message": ...}};
				// getJSONObject throws on a missing key, which lands in the catch below.
				JSONObject jObj = response.getJSONObject("contactUs");
				if (jObj != null){
					status = jObj.getString("status");
					jsonArray = jObj.getJSONArray("list");
				}
				
				switch (status){
					case "NOK":
						// Shows the server's message when present, otherwise the default error
						// text.
						showToast(JsonParser.getString(jObj, "message", getContext().getString(R.string.defaultError)));
						break;
					case "OK":
						List<HeaderVO> headerVOList = getContactList(jsonArray);
						// Saving this list also stamps lastUpdate with the current time and clears
						// the in-progress flag for this key.
						persistExpandableData(headerVOList);

						// The adapter is rebuilt only when the fragment shows this same key and is
						// visible; otherwise the new data waits in the model for the fragment to
						// read.
						if(ContactUsListFragment.key.equals(key) && ContactUsListFragment.isVisible) {
							ContactUsListFragment.mAdapter = new ContactUsExpandableAdapter(headerVOList, context);
							ContactUsListFragment.expandableListView.setAdapter( ContactUsListFragment.mAdapter);

							// Every group starts expanded.
							for( int i = 0; i < ContactUsListFragment.mAdapter.getGroupCount(); i++ )
								ContactUsListFragment.expandableListView.expandGroup( i );

							ContactUsListFragment.expandableListView.setOnGroupClickListener( new ExpandableListView.OnGroupClickListener()
							{
								public boolean onGroupClick( ExpandableListView parent, View v, int groupPosition, long id )
								{
									// collapseGroup returns true only if the group was expanded,
									// which consumes the click; for a collapsed group it returns
									// false, so the list's default handling expands it.
									return parent.collapseGroup( groupPosition );
								}
							} );
						}
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// These run after both the switch and the catch, so any status or a parse failure
			// still stops the spinner, clears the flag and saves. A NOK reply leaves lastUpdate as
			// it was.
			showSwipeRefresh(false);
			updateIsRefresh(false);
			ContactUsModel.getInstance().persistData();
			updateLastUpdate();
		}
	}

	@Override
	public void mashupFinishedWithError(Object task) throws MelralorException {
		// lastUpdate is left untouched, so the failed fetch does not count as an update; saving
		// stores the cleared in-progress flag.
		super.mashupFinishedWithError(task);
        showSwipeRefresh(false);
        updateIsRefresh(false);
		ContactUsModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object task) throws MelralorException {
		// Same cleanup as a server error: spinner off, flag cleared, model saved, lastUpdate
		// unchanged.
		super.mashupNetworkError(task);
		showSwipeRefresh(false);
        updateIsRefresh(false);
		ContactUsModel.getInstance().persistData();
	}


	/**
	 * Builds a flat list from the JSON array, with level 0 for header cells and level 1 for
	 * everything else, and updates the empty-list view with the total count.
	 */
	private List<ContactUsVO> getListSchedule(JSONArray jsonArray){
		List<ContactUsVO> list = new ArrayList<>();

		if (jsonArray != null && jsonArray.length() > 0){
			for(int i = 0; i < jsonArray.length(); i++){
				ContactUsVO contactUsVO = new ContactUsVO();

				JSONObject jObj = null;
				try {
					jObj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (jObj.has("type")) contactUsVO.setType(JsonParser.getString(jObj, "type", ""));
				if (jObj.has("phone")) contactUsVO.setPhone(JsonParser.getString(jObj, "phone", ""));
				if (jObj.has("email")) contactUsVO.setEmail(JsonParser.getString(jObj, "email", ""));
				if (jObj.has("name")) contactUsVO.setName(JsonParser.getString(jObj, "name", "-"));
				if (jObj.has("course")) contactUsVO.setCourse(JsonParser.getString(jObj, "course", "-"));
				contactUsVO.setCellid(JsonParser.getString(jObj, "cellId", ""));

				// The header test here ignores case, unlike the one in getContactList.
				if (contactUsVO.getCellid().equalsIgnoreCase("header")){
					contactUsVO.setLevel(0);
				} else {
					contactUsVO.setLevel(1);
				}


				list.add(contactUsVO);
			}
		}

		updateVisibilityList(list.size());

		return list;
	}

	/**
	 * Groups items under headers by matching "type". For [header A, item A, item B, header B, item
	 * B] it returns A with one item and B with two. Entries whose cellId is neither "header" nor
	 * "item" are dropped.
	 */
	private List<HeaderVO> getContactList(JSONArray jsonArray){
		List<HeaderVO> headerVOList = new ArrayList<>();

		if (jsonArray != null && jsonArray.length() > 0){

			for(int i = 0; i < jsonArray.length(); i++){
				HeaderVO headerVO = new HeaderVO();

				JSONObject jObj = null;
				try {
					jObj = jsonArray.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String cellId = JsonParser.getString(jObj, "cellId", "");
				String header = JsonParser.getString(jObj, "type", "");


				// This is an exact, case-sensitive match; each header entry yields one group, so
				// two headers of the same type each get the same items.
				if ( cellId.equals("header")){

					if (jObj.has("type")) headerVO.setType(JsonParser.getString(jObj, "type", ""));
					headerVO.setCellId(JsonParser.getString(jObj, "cellId", ""));

					List<ItemsVO> itemsVOList = new ArrayList<>();

					// Items are searched across the whole array, so an item's position relative to
					// its header does not matter.
					for(int j = 0; j < jsonArray.length(); j++){

						ItemsVO itemsVO = new ItemsVO();

						JSONObject object = null;
						try {
							object = jsonArray.getJSONObject(j);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String cellId_child = JsonParser.getString(object, "cellId", "");
						String header_child = JsonParser.getString(object, "type", "");
						if ( (cellId_child.equals("item")) && (header_child.equals(header)) ){
							if (object.has("type")) itemsVO.setType(JsonParser.getString(object, "type", ""));
							if (object.has("phone")) itemsVO.setPhone(JsonParser.getString(object, "phone", ""));
							if (object.has("email")) itemsVO.setEmail(JsonParser.getString(object, "email", ""));
							if (object.has("name")) itemsVO.setName(JsonParser.getString(object, "name", "-"));
							if (object.has("course")) itemsVO.setCourse(JsonParser.getString(object, "course", "-"));
							if (object.has("link")) itemsVO.setLink(JsonParser.getString(object, "link", "-"));
							itemsVO.setCellId(JsonParser.getString(object, "cellId", ""));

							itemsVOList.add(itemsVO);
						}
					}
					headerVO.setItemsVOList(itemsVOList);
					headerVOList.add(headerVO);

				}
			}
		}

		// Uses the header count, so headers with no matching items still count as a non-empty
		// list.
		updateVisibilityList(headerVOList.size());

		return headerVOList;
	}

	/**
	 * Refreshes the fragment's last-update label from the model, only for the visible fragment
	 * with this key.
	 */
	private void updateLastUpdate() {
		if(ContactUsListFragment.key.equals(key) && ContactUsListFragment.isVisible){
			FragmentMelralor.updateLastUpdate(ContactUsModel.getInstance().getLastUpdate(key), ContactUsListFragment.mActivity);
		}
	}


	/**
	 * size decides whether the fragment's empty-list view is shown; this is skipped when another
	 * key or a hidden fragment is current.
	 */
	private void updateVisibilityList(int size) {
		if(ContactUsListFragment.key.equals(key) && ContactUsListFragment.isVisible){
				FragmentMelralor.setVisibilityEmptyList(ContactUsListFragment.mEmptyList, size);
		}
	}

	/**
	 * Guards on key and visibility, and also on a null layout, because the static swipe layout
	 * field may be unset.
	 */
	private void showSwipeRefresh(boolean value) {
		if(ContactUsListFragment.key.equals(key) && ContactUsListFragment.isVisible) {
			if (ContactUsListFragment.mSwipeRefreshLayout != null) {
				ContactUsListFragment.mSwipeRefreshLayout.setRefreshing(value);
			}
		}
	}

	/**
	 * setcontactList replaces the key's whole entry, so any stored expandable list for the key is
	 * discarded.
	 */
	private void persistData(List<ContactUsVO> contactUsVOList) {
		ContactUsModel.getInstance().setcontactList(key, contactUsVOList);
		ContactUsModel.getInstance().persistData();
	}

	private void persistExpandableData(List<HeaderVO> headerVOList) {
		ContactUsModel.getInstance().setExpandablecontactList(key, headerVOList);
		ContactUsModel.getInstance().persistData();
	}

	/**
	 * Relies on the key's entry already existing, because setLastRefresh does not create it.
	 */
	private void updateIsRefresh(boolean value) {
		ContactUsModel.getInstance().setLastRefresh(key, value);
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}
}
