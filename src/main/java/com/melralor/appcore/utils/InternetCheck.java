/*
 * Checks in the background whether an HTTP endpoint answers. A caller builds it with a context and
 * URL, then calls isInternetConnectionAvailable, which stores the listener and starts the task.
 * doInBackground first requires an active network from ConnectivityManager, then opens the URL and
 * passes the outcome to the listener. A separate blocking socket probe tests a host and port
 * directly.
 */
package com.melralor.appcore.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

public class InternetCheck extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private InternetCheckListener listener;

    String url;

    public InternetCheck(Context mContext, String url) {
        this.mContext = mContext;
        this.url = url;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        boolean connected = hasInternetAccess(url);


        // onComplete runs on the AsyncTask worker thread, not the main thread, so a listener that
        // touches the UI must post back to the main looper.
        listener.onComplete(connected);

        return null;
    }

    /**
     * As an AsyncTask, each instance can be executed only once; calling this twice on the same
     * instance throws IllegalStateException.
     */
    public void isInternetConnectionAvailable(InternetCheck.InternetCheckListener listener) {
        this.listener = listener;
        execute();
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    private boolean hasInternetAccess(String url) {
        if (isNetworkAvailable()) {
            String result = "";
            HttpURLConnection con = null;
            try {
                // This setting is static and applies to every HttpURLConnection in the process;
                // redirects are not followed, so a redirect reply still counts as reachable.
                HttpURLConnection.setFollowRedirects(false);
                con =
                        (HttpURLConnection) new URL(url).openConnection();
                con.setDoOutput(false);
                con.setConnectTimeout(7000);
                con.setReadTimeout(7000);
                con.getInputStream().close();
                result = "Success";
            } catch (Exception ex) {
                ex.printStackTrace();
                result = "Fail";
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // Any exception, such as a timeout, a failed connection or an error status raised by
            // getInputStream, sets "Fail" and gives false.
            return !result.equals("Fail");
        }
        return false;
    }

    /**
     * Blocks the calling thread for up to timeout milliseconds and returns true only if a TCP
     * connection opens; the socket is closed on both paths.
     */
    public boolean isInternetAvailable(String mServer, int mPort, int timeout) {

        Socket sock = new Socket();
        try {
            sock.connect(new InetSocketAddress(mServer, mPort), timeout);
            sock.close();
        } catch (IOException e) {

            try {
                sock.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        }

        return true;
    }

    public interface InternetCheckListener {

        void onComplete(boolean isAvailable);

    }


}
