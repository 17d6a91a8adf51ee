/*
 * Full-screen prompt that plays the video of a kill request made against this player and lets the
 * player confirm or deny it. onCreate reads player_data.kill_request.video_url from the shared
 * state and loops it in the VideoView. confirm and deny each take the clicked View, hide both
 * buttons, show the progress wheel and post to kills/confirm or kills/deny with the user's key.
 * When the request completes, they restart LoadingActivity and close this screen. Back presses are
 * ignored, so the player can only leave by answering.
 */
package com.prisaria.hwassassin;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class KillRequestedActivity extends Activity {

    private  Button confirm, deny;
    private ProgressBar wheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.kill_requested);
        getActionBar().hide();

        VideoView videoView = (VideoView)findViewById(R.id.killRequestedVideo);
        confirm = (Button)findViewById(R.id.confirmButton);
        deny = (Button)findViewById(R.id.denyButton);
        wheel = (ProgressBar)findViewById(R.id.requestedWheel);
        wheel.setVisibility(View.INVISIBLE);

        try {
            JSONObject request = Constants.getState().getJSONObject("player_data").getJSONObject("kill_request");
            String url = request.getString("video_url");
            // Every ".mov" in the URL becomes ".mp4" before playback, for example "clip.mov"
            // becomes "clip.mp4".
            url = url.replace(".mov", ".mp4");

            videoView.setVideoURI(Uri.parse(url));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Looping is set in the prepared callback because the MediaPlayer is only
                    // handed over once the video is prepared.
                    mp.setLooping(true);
                }
            });

            // Called right after the URI is set; VideoView waits until the video is prepared
            // before it begins playing.
            videoView.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void confirm(View v)
    {
        try {
            // Both buttons are hidden and disabled before the request, so only one answer can be
            // sent and it can only be sent once.
            confirm.setVisibility(View.INVISIBLE);
            confirm.setEnabled(false);
            deny.setVisibility(View.INVISIBLE);
            deny.setEnabled(false);
            wheel.setVisibility(View.VISIBLE);

            Constants.sendAPIRequest("kills/confirm", this, new Constants.APICompletion() {
                @Override
                public void completed(boolean success, String response) {
                    // Success is not checked: LoadingActivity restarts after any completion and
                    // reloads the state.
                    Log.d("", "confirm response: " + response);
                    Intent i = new Intent(KillRequestedActivity.this, LoadingActivity.class);
                    startActivity(i);
                    finish();
                }
            }, "key", UserData.data.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as confirm, but posts to kills/deny.
     */
    public void deny(View v)
    {
        try {
            confirm.setVisibility(View.INVISIBLE);
            confirm.setEnabled(false);
            deny.setVisibility(View.INVISIBLE);
            deny.setEnabled(false);
            wheel.setVisibility(View.VISIBLE);

            Constants.sendAPIRequest("kills/deny", this, new Constants.APICompletion() {
                @Override
                public void completed(boolean success, String response) {
                    Log.d("", "deny response: " + response);
                    Intent i = new Intent(KillRequestedActivity.this, LoadingActivity.class);
                    startActivity(i);
                    finish();
                }
            }, "key", UserData.data.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does nothing here.
        return;
    }
}
