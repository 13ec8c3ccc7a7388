/*
 * Lists the current profile's stored notifications and redraws whenever NotificationCore
 * broadcasts its event. onCreate registers as an observer, shows the stored copy at once, then
 * forces a backend sync whose success fires the event, and onDestroy removes the observer. Tapping
 * a row calls markRead, which rewrites the stored list and fires the same event, so the row
 * redraws in normal weight.
 */
package com.melralor.appcore.notification;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.appcore.R;
import com.melralor.appcore.core.ActivityMelralor;
import com.melralor.appcore.core.FragmentMelralor;
import com.melralor.appcore.notification.model.NotificationCoreModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The user's notifications, newest as the backend sends them; unread ones in bold. A tap marks
 * one read.
 */
public class NotificationActivity extends ActivityMelralor implements Observer {
    private ArrayAdapter<JSONObject> adapter;
    private TextView emptyList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_list_view);
        setTitle(getString(R.string.notification_title));
        emptyList = findViewById(R.id.notification_list_empty);
        ListView list = findViewById(R.id.notification_list);
        // The framework's two-line row is reused, but getView overwrites both lines from the JSON
        // item instead of relying on its toString.
        adapter = new ArrayAdapter<JSONObject>(this, android.R.layout.simple_list_item_2, android.R.id.text1, new ArrayList<JSONObject>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                JSONObject item = getItem(position);
                TextView title = view.findViewById(android.R.id.text1);
                title.setText(item.optString("title"));
                title.setTypeface(null, item.optBoolean("read") ? Typeface.NORMAL : Typeface.BOLD);
                ((TextView) view.findViewById(android.R.id.text2)).setText(item.optString("message") + "\n" + item.optString("date"));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = adapter.getItem(position);
                // The null course id leaves the match to the category and the item id.
                NotificationCore.markRead(item.optString("category"), item.optString("id"), null);
            }
        });
        NotificationCore.getObservableObject().addObserver(this);
        showNotifications();
        // Forced, so the list is fetched even when the last sync is recent. Nothing is fetched
        // while no user is signed in.
        NotificationCore.syncNotifications(true, this);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer keeps later broadcasts from reaching a destroyed activity.
        NotificationCore.getObservableObject().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object event) {
        // Other events on the shared observable are ignored.
        if (NotificationCore.EVENT.equals(String.valueOf(event))) showNotifications();
    }

    private void showNotifications() {
        JSONArray notifications = NotificationCoreModel.getInstance().getNotifications(
                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("profile", ""));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < notifications.length(); i++) {
            // Entries that are not objects are skipped, so the adapter holds only JSONObjects.
            if (notifications.optJSONObject(i) != null) items.add(notifications.optJSONObject(i));
        }
        FragmentMelralor.setVisibilityEmptyList(emptyList, items, adapter);
    }

    @Override
    public void removeModel() {
        // Clears the stored notifications of every profile, not only the current one.
        NotificationCoreModel.getInstance().removeAll();
    }

    @Override
    public void setKeyModule() {
    }
}
