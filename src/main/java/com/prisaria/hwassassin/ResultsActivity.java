/*
 * Shows a finished game's winner: inflates the results layout, fills in the winner's name and
 * image from the results JSON, and makes the winner block open that player's profile fragment on
 * the current tab.
 */
package com.prisaria.hwassassin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaria.hwassassin.model.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultsActivity extends BaseFragment{
	private View v;
	/**
	 * Must be set before the view is created; if it is null or has no "winner" object, the
	 * exception is caught and the layout is returned unfilled.
	 */
	public JSONObject results;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		v = inflater.inflate(R.layout.view_results, container, false);
		
		try {
			final JSONObject winner = results.getJSONObject("winner");
			TextView winnerName = (TextView) v.findViewById(R.id.winnerName);
			winnerName.setText(winner.getString("name"));
			
			ImageView img = (ImageView) v.findViewById(R.id.winnerImage);
			Constants.loadImage(winner.getString("image_url"), img);
			
			View winnerView = v.findViewById(R.id.winnerLayout);
			winnerView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					PlayerViewActivity playerView = new PlayerViewActivity();
					try {
						// A missing player_id is only logged, and the profile fragment is still
						// pushed without player_id being set.
						playerView.player_id = winner.getInt("player_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mActivity.pushFragments(mActivity.getCurrentTabID(), playerView, true, true);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}
}
