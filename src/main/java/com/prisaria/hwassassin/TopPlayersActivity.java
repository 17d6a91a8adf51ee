/*
 * Players tab root: inflates top_players, turns off the action bar's up arrow, and fills the list
 * with a PlayersAdapter over the "players" array of the state held by Constants.
 */
package com.prisaria.hwassassin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.PlayersAdapter;

import org.json.JSONException;

/**
 * Players tab: every player of the state, most experience first; a row opens that profile.
 */
public class TopPlayersActivity extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.top_players, container, false);
        // Up is turned off because this fragment is the root of its tab, with nothing beneath it
        // to go back to.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);

        try {
            ListView list = (ListView) v.findViewById(R.id.playerList);
            // The state must already be loaded. A state without "players" throws JSONException,
            // which is printed, and the list is left without an adapter.
            list.setAdapter(new PlayersAdapter(mActivity, Constants.getState().getJSONArray("players")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
