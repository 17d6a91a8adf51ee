/*
 * Holds the server base URL and the last loaded game state as static fields, and wraps the app's
 * network work. sendAPIRequest posts form fields on a new thread and hands the success flag and
 * body back through APICompletion on the main thread. loadState builds on it to fetch and keep the
 * state that getState and isKillPending read. loadImage fetches a bitmap on a new thread, and
 * startUpdatingLocation registers one shared listener that posts each GPS fix through
 * sendAPIRequest. state starts null, so a load must succeed before getState or isKillPending is
 * used.
 */
package com.prisaria.hwassassin.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.prisaria.hwassassin.NoConnectionActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server requests, the game state they load, image loading and location updates.
 */
public class Constants {

    /**
     * Every request path is appended to this value, so it must end with a slash. It is public and
     * can be reassigned.
     */
    public static String BASE_URL = "http://localhost:8080/";

    /**
     * Replaced only by a successful parse in loadState, so a failed load keeps the previous state.
     */
    private static JSONObject state;

    /**
     * Kept for the listener, which has no context of its own; the context from the latest
     * startUpdatingLocation call is used.
     */
    private static Context locationContext;

    /**
     * Called on the main thread. success is true only for a 2xx status, and response holds the
     * body or error body, or stays empty when none was read.
     */
    public interface APICompletion {
        void completed(boolean success, String response);
    }

    /**
     * POSTs keysAndValues form-encoded to BASE_URL + path off the main thread and completes on the
     * main thread; a server that can't be reached shows NoConnectionActivity.
     */
    public static void sendAPIRequest(final String path, final Context context, final APICompletion completion, final String... keysAndValues) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the server can't be reached.
                int code = 0;
                String response = "";
                try {
                    StringBuilder body = new StringBuilder();
                    // Arguments are read as key and value pairs, and an odd trailing key is
                    // skipped. For example, ("key", "k1", "lat", "40.3") becomes key=k1&lat=40.3.
                    for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                        if (body.length() > 0)
                            body.append('&');
                        body.append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                                .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
                    }
                    HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
                    // Enabling output makes HttpURLConnection send the request as a POST.
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    code = connection.getResponseCode();
                    // For example, a 404 gives 404 / 100 = 4, so the body comes from the error
                    // stream, which can be null.
                    InputStream in = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                    if (in != null)
                        response = IOUtils.toString(in, "UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final int status = code;
                final String text = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only status 0 opens NoConnectionActivity, and the completion still runs
                        // afterwards with success false.
                        if (status == 0)
                            context.startActivity(new Intent(context, NoConnectionActivity.class));
                        completion.completed(status / 100 == 2, text);
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches the game state for the saved key and keeps it before completing.
     */
    public static void loadState(final APICompletion completion, Context context) {
        sendAPIRequest("game/get_state", context, new APICompletion() {
            @Override
            public void completed(boolean success, String response) {
                // A 2xx body that fails to parse as JSON is reported as a failure, and state keeps
                // its old value.
                if (success) {
                    try {
                        state = new JSONObject(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
                completion.completed(success, response);
            }
        }, "key", UserData.data.optString("key"));
    }

    public static JSONObject getState() {
        return state;
    }

    /**
     * True while the player's own kill claim waits for the victim's answer.
     */
    public static boolean isKillPending() {
        // Requires a loaded state. For example, kill_pending 1 gives true, while a missing field
        // gives 0 and therefore false.
        JSONObject player = state.optJSONObject("player_data");
        return player != null && player.optInt("kill_pending") == 1;
    }

    /**
     * Downloads and decodes the image off the main thread; a failed download leaves the view as
     * it was.
     */
    public static void loadImage(final String url, final ImageView view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream returns null for data it cannot decode, and then the view is
                    // left unchanged.
                    if (bitmap != null) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The bitmap is set on the main thread, because views may only be
                                // changed there.
                                view.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    // One listener for the whole app, so each reload replaces the request instead of adding one.
    private static final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The reply is ignored by the empty completion. An unreachable server still opens
            // NoConnectionActivity through sendAPIRequest.
            sendAPIRequest("players/update_location", locationContext, new APICompletion() {
                @Override
                public void completed(boolean success, String response) {
                }
            }, "key", UserData.data.optString("key"), "lat", String.valueOf(location.getLatitude()),
                    "lng", String.valueOf(location.getLongitude()));
        }
    };

    /**
     * Sends each location fix to the server.
     */
    public static void startUpdatingLocation(Context context) {
        locationContext = context;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Uses GPS fixes only, at most one every 60000 ms (one minute) and only after at least 10
        // metres of movement.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 10, locationListener);
    }
}
