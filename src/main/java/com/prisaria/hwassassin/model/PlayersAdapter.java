/*
 * Shows players from a JSONArray as rows with name, experience and image. The ArrayAdapter is
 * created without items, so getCount and getView read the array directly instead of the adapter's
 * own list. Tapping a row pushes a PlayerViewActivity fragment for that player's id onto the
 * current tab.
 */
package com.prisaria.hwassassin.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaria.hwassassin.AppMainFragmentActivity;
import com.prisaria.hwassassin.PlayerViewActivity;
import com.prisaria.hwassassin.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayersAdapter extends ArrayAdapter<JSONObject> {
	
	private AppMainFragmentActivity activity;
	
	private JSONArray players;

	public PlayersAdapter(AppMainFragmentActivity context, JSONArray players) 
	{
		// No objects are passed to ArrayAdapter, so its own list stays empty and getItem is not
		// used.
		super(context, R.layout.player_cell);
		activity = context;
		this.players = players;
	}
	
	public int getCount()
	{
		// The row count comes from the array; an empty array gives zero rows.
		return players.length();
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		try
		{
		// Rows read their player straight from the array by position.
		final JSONObject player = players.getJSONObject(position);
		
		if(convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.player_cell, parent, false);
		
		TextView textView = (TextView)convertView.findViewById(R.id.playerName);
		TextView expText = (TextView)convertView.findViewById(R.id.playerExperienceText);
		
		textView.setText(player.getString("name"));
		// Shows for example "Exp: 120" when experience is 120; a missing field stops filling the
		// row, and the catch below prints the error.
		expText.setText("Exp: " + player.getString("experience"));
		
		ImageView img = (ImageView)convertView.findViewById(R.id.playerImage);
		
		Constants.loadImage(player.getString("image_url"), img);
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				PlayerViewActivity playerViewActivity = new PlayerViewActivity();
				try {
					// If player_id is missing, the fragment keeps its default id and is still
					// pushed.
					playerViewActivity.player_id = player.getInt("player_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PlayersAdapter.this.activity.pushFragments(PlayersAdapter.this.activity.getCurrentTabID(), playerViewActivity, true, true);
			}});
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}


		return convertView;
	}
}
