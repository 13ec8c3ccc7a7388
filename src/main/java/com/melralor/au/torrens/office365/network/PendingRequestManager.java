/*
 * Keeps mail requests made offline in memory and in one file, and replays them when the device is
 * online. addRequest changes only memory, and persistData writes the file. executeRequests sends
 * each stored request with the current access token. When the answer shows a request should not be
 * retried, it drops that request and rewrites the file.
 */
package com.melralor.au.torrens.office365.network;

import android.content.Context;

import com.melralor.appcore.utils.MelralorTask;
import com.melralor.au.torrens.office365.oauth.AuthenticationManager;
import com.melralor.au.torrens.utils.ModelFile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The mail requests made offline (read, unread, delete), kept in a file and sent once the network
 * is back; each one is dropped when the service accepts it.
 */
public class PendingRequestManager implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String FILENAME = "PendingRequestManager.fwd";
    private static PendingRequestManager instance;
    private final List<RequestEnqueue> requests = new ArrayList<>();

    public static synchronized PendingRequestManager getInstance() {
        // The file is loaded once. When the stored object is not a PendingRequestManager, for
        // example when no file exists, the list starts empty.
        if (instance == null) {
            Object stored = ModelFile.read(FILENAME);
            instance = stored instanceof PendingRequestManager ? (PendingRequestManager) stored : new PendingRequestManager();
        }
        return instance;
    }

    public synchronized void addRequest(RequestEnqueue request) {
        requests.add(request);
    }

    public synchronized void persistData() {
        ModelFile.write(FILENAME, this);
    }

    public synchronized void removeModel() {
        requests.clear();
        ModelFile.delete(FILENAME);
    }

    public synchronized void executeRequests(Context context) {
        if (context == null || !MelralorTask.isConnectedToInternet(context)) return;
        // Iterates over a copy because the callbacks later remove items from the list on the main
        // thread.
        for (final RequestEnqueue request : new ArrayList<>(requests)) {
            new Office365RequestManager.Builder(context, AuthenticationManager.getInstance().getAccessToken())
                    .setMethod(request.getMethod())
                    .setRequestUrl(request.getUrl())
                    .setContentType(request.getContentType())
                    .setBody(request.getBody())
                    .setListener(new Office365NetworkResponse() {
                        @Override
                        public void onResponse(String response, int statusCode) {
                            // Status 2xx counts as done, and so does any 4xx other than 401, 408
                            // and 429. A 404 drops the request, while 401, 429, 5xx or a network
                            // failure keep it for the next run.
                            boolean permanentClientError = statusCode >= 400 && statusCode < 500
                                    && statusCode != 401 && statusCode != 408 && statusCode != 429;
                            if ((statusCode >= 200 && statusCode < 300) || permanentClientError) {
                                synchronized (PendingRequestManager.this) {
                                    // RequestEnqueue defines no equals, so this removes this exact
                                    // object.
                                    requests.remove(request);
                                    persistData();
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    })
                    .build()
                    .execute();
        }
    }
}
