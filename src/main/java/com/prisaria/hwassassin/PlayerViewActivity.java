/*
 * Shows one player's profile. The view is inflated and returned at once, and a request for the
 * player with player_id fills it in later, when the response arrives. The response is parsed into
 * data, and showInfo reads it to build the kill list and set the name, class year, experience and
 * two images. player_id must be set before onCreateView runs, since the request path is built from
 * it.
 */
package com.prisaria.hwassassin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.Kill;
import com.prisaria.hwassassin.model.KillAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayerViewActivity extends BaseFragment{
    public int player_id;
    private View rootView;
    private JSONObject data;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
      
		rootView = inflater.inflate(R.layout.player_view, container, false);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		
        Constants.sendAPIRequest("players/get_player/"+player_id, mActivity, new Constants.APICompletion() {
            @Override
            public void completed(boolean success, String responseString) {
                // Respond to the network data
                try {
                    System.out.println(responseString);
                    // A parse error or any missing key read in showInfo throws here, and the catch
                    // only prints it, leaving the views unfilled.
                    data = new JSONObject(responseString);
                    showInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        
        return rootView;
    }
    
    private void showInfo() throws Exception {
        TextView nameView = (TextView) rootView.findViewById(R.id.playerNameText);
        TextView yearView = (TextView) rootView.findViewById(R.id.yearText);
        TextView expView = (TextView) rootView.findViewById(R.id.expText);
        ImageView imgView = (ImageView) rootView.findViewById(R.id.playerImageView);
        ImageView backImg = (ImageView) rootView.findViewById(R.id.playerBackgroundImage);
        ListView killListView = (ListView) rootView.findViewById(R.id.killList);
        
        JSONArray killsJSON = data.getJSONArray("kills");
        // The array is sized from the JSON, so each entry at index i becomes the Kill at index i.
        Kill[] kills = new Kill[killsJSON.length()];
        for(int i = 0; i < killsJSON.length(); i++) {
            kills[i] = new Kill(killsJSON.getJSONObject(i));
        }
        
        KillAdapter adapter = new KillAdapter(mActivity, kills);
        killListView.setAdapter(adapter);

        nameView.setText(data.getString("name"));
        yearView.setText("Class of " + data.getString("year"));
        expView.setText(data.getInt("experience") + " exp");
        
		// The same image URL feeds both the portrait and the background image.
		Constants.loadImage(data.getString("image_url"), imgView);
		Constants.loadImage(data.getString("image_url"), backImg);
    }
}
