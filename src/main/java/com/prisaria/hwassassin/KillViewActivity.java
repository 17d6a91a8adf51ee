/*
 * Shows one kill. The caller assigns the kill's JSON to data before the fragment is displayed.
 * showInfo fills in the killer and victim names and images and loops the kill video. Tapping the
 * killer or victim area pushes a PlayerViewActivity for killer_id or victim_id onto the current
 * tab. Any exception in showInfo, such as a missing key or null data, is logged by onCreateView
 * and leaves the remaining views unfilled.
 */
package com.prisaria.hwassassin;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.prisaria.hwassassin.model.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class KillViewActivity extends BaseFragment {

    private View v;
    /**
     * Must be set before onCreateView runs. Keys read: killer_id, victim_id, killer_name,
     * victim_name, killer_image_url, victim_image_url and video_url.
     */
    public JSONObject data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        v =  inflater.inflate(R.layout.kill_view, container, false);
        // Shows the up arrow, unlike the home, kill feed and map screens, which turn it off.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            showInfo();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return v;
    }

    private void showInfo() throws Exception
    {

        TextView killerText, victimText;
        ImageView killerImage, victimImage;
        View killerView, victimView;

        killerText = (TextView)v.findViewById(R.id.killerName);
        victimText = (TextView)v.findViewById(R.id.victimName);
        killerImage = (ImageView)v.findViewById(R.id.killerImage);
        victimImage = (ImageView)v.findViewById(R.id.victimImage);
        killerView = v.findViewById(R.id.killerLayout);
        victimView = v.findViewById(R.id.victimLayout);

        VideoView video = (VideoView)v.findViewById(R.id.videoView);

        // The listeners are attached before any data key is read, so they are in place even if a
        // later getString throws.
        killerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerViewActivity player = new PlayerViewActivity();
                try {
                    // If killer_id is missing, player_id keeps its default value and the profile
                    // is still pushed.
                    player.player_id = data.getInt("killer_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.pushFragments(mActivity.getCurrentTabID(),player,true,true);

            }
        });

        victimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerViewActivity player = new PlayerViewActivity();
                try {
                    // Mirrors the killer handler, but uses victim_id.
                    player.player_id = data.getInt("victim_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mActivity.pushFragments(mActivity.getCurrentTabID(),player,true,true);
            }
        });

        killerText.setText(data.getString("killer_name"));
        victimText.setText(data.getString("victim_name"));
        Constants.loadImage(data.getString("killer_image_url"), killerImage);
        Constants.loadImage(data.getString("victim_image_url"), victimImage);

        Uri videoUri = Uri.parse(data.getString("video_url"));
        video.setVideoURI(videoUri);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        // Playback waits for preparation; the listener above then makes the video loop.
        video.start();
    }
}
