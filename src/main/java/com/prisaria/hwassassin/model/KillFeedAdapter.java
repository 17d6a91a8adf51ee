/*
 * Lists kills as feed rows showing the killer's name, the killer's image and a thumbnail of the
 * kill video. Each row's video layout is handed to its Kill through setContainer, so the Kill can
 * later play the video inside that row. Tapping a row pushes a KillViewActivity fragment for that
 * record onto the current tab.
 */
package com.prisaria.hwassassin.model;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisaria.hwassassin.AppMainFragmentActivity;
import com.prisaria.hwassassin.KillViewActivity;
import com.prisaria.hwassassin.R;

public class KillFeedAdapter extends ArrayAdapter<Kill> {
	
	private AppMainFragmentActivity activity;

	public KillFeedAdapter(AppMainFragmentActivity context, Kill[] kills) 
	{
		super(context, R.layout.player_cell, kills);
		activity = context;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Any missing JSON field aborts filling the row; the exception is printed and the row is
		// returned as far as it was filled.
		try
		{
		final Kill kill = getItem(position);
		
		if(convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.kill_feed_cell, parent, false);
		
		TextView killerText = (TextView)convertView.findViewById(R.id.killerText);
		killerText.setText(kill.data.getString("killer_name"));
		
		ImageView img = (ImageView)convertView.findViewById(R.id.killerImageFeed);
		ImageView thumb = (ImageView)convertView.findViewById(R.id.thumbnailImage);
		// The killer's image is loaded through Constants.loadImage into the row's image view.
		Constants.loadImage(kill.data.getString("killer_image_url"), img);
		
		// The thumbnail is built from the whole video_url, unlike Kill.setContainer, which cuts it
		// at the first '&'; it is rebuilt on every getView call.
		Bitmap b = ThumbnailUtils.createVideoThumbnail(kill.data.getString("video_url"), MediaStore.Images.Thumbnails.MINI_KIND);
		thumb.setImageBitmap(b);
		
		RelativeLayout container = (RelativeLayout)convertView.findViewById(R.id.videoLayout);
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				KillViewActivity killViewActivity = new KillViewActivity();
				killViewActivity.data = kill.data;
				KillFeedAdapter.this.activity.pushFragments(KillFeedAdapter.this.activity.getCurrentTabID(), killViewActivity, true, true);
			}});
		
		// Because rows are recycled, this kill is bound to the row currently showing it, and the
		// container it stores is replaced whenever the row is shown again.
		kill.setContainer(container, activity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		return convertView;
	}
}
