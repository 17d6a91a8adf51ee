/*
 * Wraps one kill record received as JSON and manages its video in a list row. setContainer must be
 * called before activate or deactivate, because it stores the row's layout and context and also
 * draws a thumbnail from the video URL. activate adds a full-size VideoView to that layout and
 * plays the video in a loop, and deactivate removes it again. toString gives the "killer ->
 * victim" label.
 */
package com.prisaria.hwassassin.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.prisaria.hwassassin.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Kill {
	
	public JSONObject data;
	
	private RelativeLayout container;
	private Context context;
	
	private VideoView videoView;
	private Uri videoUri;
	private MediaPlayer mp;
	
	public Kill(JSONObject jsonObject)
	{
		data = jsonObject;
		try {
			// A record without "video_url" leaves videoUri null, and activate would then get no
			// video to play.
			videoUri = Uri.parse(data.getString("video_url"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setContainer(RelativeLayout c, Context cont)
	{
		System.out.println("container");
		container = c;
		context = cont;
		ImageView img = (ImageView)c.findViewById(R.id.thumbnailImage);
		try {
			// Only the part before the first '&' is used for the thumbnail, for example
			// "clip.mp4&x=1" gives "clip.mp4".
			String[] path = data.getString("video_url").split("&");
			Bitmap b = ThumbnailUtils.createVideoThumbnail(path[0], MediaStore.Images.Thumbnails.MINI_KIND);
			img.setBackgroundDrawable(new BitmapDrawable(cont.getResources(), b));
			System.out.println("setting background " + path[0] + " : " + (b == null));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void activate()
	{
		System.out.println(context == null);
		videoView = new VideoView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		container.addView(videoView, params);
		videoView.setVideoURI(videoUri);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
		    // The player only exists once the video is prepared, so looping is set and the player
		    // kept here rather than in activate.
		    public void onPrepared(MediaPlayer mp) {
		        mp.setLooping(true);
		        Kill.this.mp = mp;
		    }
		});
		videoView.start();
		
	}
	
	public void deactivate()
	{
		Log.e("", "deactivating...");
		container.removeView(videoView);
	}
	
	public String toString()
	{
		// Missing names stay empty, so a record without killer_name prints " -> victim".
		String killer = "", victim = "";
		try {
			killer = data.getString("killer_name");
			victim = data.getString("victim_name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return killer + " -> " + victim;
	}

}
