/*
 * Stand-in for ConnectionBuddy (com.zplesac.connectionbuddy), which is not served here. Only the
 * members that the app calls.
 */
package com.zplesac.connectionbuddy;

import android.os.Handler;
import android.os.Looper;

import com.raldera.offshore.mobiletracker.api.APIClient;
import com.zplesac.connectionbuddy.interfaces.NetworkRequestCheckListener;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Checks on a background thread that the app's service answers; tells the main thread. */
public final class ConnectionBuddy {

    private static final ConnectionBuddy INSTANCE = new ConnectionBuddy();

    private ConnectionBuddy() {
    }

    public static ConnectionBuddy getInstance() {
        return INSTANCE;
    }

    public void hasNetworkConnection(final NetworkRequestCheckListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String url = APIClient.INSTANCE.getClient().baseUrl().toString();
        new Thread(() -> {
            boolean answered;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                answered = connection.getResponseCode() > 0;
                connection.disconnect();
            } catch (IOException e) {
                answered = false;
            }
            final boolean result = answered;
            main.post(() -> {
                if (result) {
                    listener.onResponseObtained();
                } else {
                    listener.onNoResponse();
                }
            });
        }).start();
    }
}
