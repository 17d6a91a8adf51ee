/*
 * Builds the player's home screen from the shared state JSON held by Constants. onCreateView
 * inflates the layout and passes Constants.getState() to checkState, which fills in the name,
 * rank, experience and target views. checkState also picks which buttons and wrapper to show from
 * the gamestate and in_game codes. Taps on the profile, target, join or results views go through
 * onClick: they push a PlayerViewActivity or ResultsActivity onto the current tab, or send a join
 * request and then restart LoadingActivity. onResume draws a pie chart of eliminated and remaining
 * players while a game is started, and the refresh menu item restarts LoadingActivity to reload
 * the state.
 */
package com.prisaria.hwassassin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;
import com.prisaria.hwassassin.view.PieChart;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseFragment implements View.OnClickListener {
    /**
     * Root of the inflated layout; checkState and onResume find their child views in it, so
     * neither may run before onCreateView has assigned it.
     */
    private View view;
    private View layout, targetLayout;
    /**
     * Filled in by checkState and read by viewPlayer and viewTarget; target_id is assigned only
     * when the game is started, the player is in it and no kill is pending, and otherwise keeps
     * its previous value (0 at first).
     */
    private int player_id, target_id;
    /**
     * onClick compares the clicked view against these fields by identity, so they must hold the
     * exact views that were given this listener.
     */
    private Button joinButton, resultsButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_home, container, false);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);

        JSONObject state = Constants.getState();
        checkState(state);

        return view;
    }

    public void checkState(JSONObject state) {
        try {
            Log.d("HWASSASSIN", state.toString(4));
            TextView name = (TextView)view.findViewById(R.id.nameText);
            TextView targetName = (TextView)view.findViewById(R.id.targetText);
            TextView gameTextView = (TextView)view.findViewById(R.id.gameStatusText);
            TextView statusTextView = (TextView)view.findViewById(R.id.statusTextView);
            TextView experienceTextView = (TextView)view.findViewById(R.id.experienceTextView);
            TextView rankTextView = (TextView)view.findViewById(R.id.rankTextView);

            ImageView image = (ImageView)view.findViewById(R.id.profileImage);
            ImageView targetImage = (ImageView)view.findViewById(R.id.targetImage);
            layout = view.findViewById(R.id.profileLayout);
            layout.setOnClickListener(this);
            targetLayout = view.findViewById(R.id.targetLayout);
            View wrapper = view.findViewById(R.id.wrapperLayout);
            // Hidden by default; only the started-game branch makes it visible.
            wrapper.setVisibility(View.INVISIBLE);

            joinButton = (Button)view.findViewById(R.id.joinButton);
            resultsButton = (Button)view.findViewById(R.id.resultsButton);

            name.setText(state.getJSONObject("player").getString("name"));
            Constants.loadImage(state.getJSONObject("player").getString("image_url"),image);

            String gamestatus;

            // getString turns a numeric JSON value into its string form, so both "1" and 1 parse.
            // A value that is not an integer string makes parseInt throw NumberFormatException,
            // which is not a JSONException and so is not caught by this method.
            int gamestate = Integer.parseInt(state.getString("gamestate"));
            int in_game = Integer.parseInt(state.getString("in_game"));

            String status;
            // Both buttons start hidden, and each branch below shows and wires at most one of
            // them. For example, gamestate 0 with in_game 0 shows only the join button, and
            // gamestate 2 shows only the results button.
            joinButton.setVisibility(View.INVISIBLE);
            resultsButton.setVisibility(View.INVISIBLE);

            if (gamestate == 0) // game available
            {
                gamestatus = "Available";
                if (in_game == 1)
                {
                    status = "In game";
                } else {
                    status = "Not in game";
                    joinButton.setVisibility(View.VISIBLE);
                    joinButton.setOnClickListener(this);

                }
            }
            else if (gamestate == 1) // game started
            {
                gamestatus = "Started";
                wrapper.setVisibility(View.VISIBLE);

                // In a started game, in_game 1 means playing, 2 is shown as "Eliminated", and any
                // other value is shown as "Not in game".
                if (in_game == 1)
                {
                    JSONObject player = state.getJSONObject("player_data");
                    status = "At Large";
                    // A pending kill request opens KillRequestedActivity on top of this screen,
                    // while the rest of this method still fills in the views behind it.
                    if (player.getInt("kill_requested") == 1)
                    {
                        Intent i = new Intent(mActivity, KillRequestedActivity.class);
                        startActivity(i);
                    }

                    // While a kill is pending, the target area gets no click listener, so tapping
                    // it does nothing and target_id is left unchanged.
                    if (Constants.isKillPending()) { // no target
                        targetName.setText("Kill Pending");
                    } else {
                        targetLayout.setOnClickListener(this);
                        target_id = player.getInt("target");
                        targetName.setText(player.getString("target_name"));
                        Constants.loadImage(player.getString("target_url"),targetImage);
                    }
                }
                else
                {
                    if (in_game == 2)
                    {
                        status = "Eliminated";
                    } else {
                        status = "Not in game";
                    }
                }

            }
            else // game ended
            {
                // Any gamestate other than 0 or 1 lands here, for example 2 or -1.
                gamestatus = "Ended";
                status = "Not in game";
                resultsButton.setVisibility(View.VISIBLE);
                resultsButton.setOnClickListener(this);
            }

            gameTextView.setText("Status: " + gamestatus);

            statusTextView.setText("Status: " + status);
            JSONObject player = state.getJSONObject("player");
            // Shows rank over total, for example rank 3 and total 20 give "Rank: 3/20".
            rankTextView.setText( "Rank: " + player.getString("rank") + "/" + player.getString("total"));
            experienceTextView.setText("Experience: " + player.getString("experience"));

            // Read last, so if any earlier key is missing the JSONException skips this line,
            // player_id keeps its old value and the labels after the failing key are left unset.
            player_id = player.getInt("player_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {

            // The chart is redrawn and re-animated on every resume while the game is started. Any
            // missing key or view is caught by the broad catch below, which leaves the chart
            // empty.
            if (Constants.getState().getInt("gamestate") == 1) {
                PieChart chart = (PieChart)view.findViewById(R.id.pieChart);
                JSONObject stats = Constants.getState().getJSONObject("stats");
                int total = stats.getInt("total_count");
                int remaining = stats.getInt("remaining_count");

                // The first slice is the eliminated count and the second the remaining count, for
                // example total 20 and remaining 12 give slices 8 and 12.
                chart.setSlices(new float[]{total-remaining, remaining});
                chart.anima();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public void viewPlayer()
    {
        // Opens the current player's own profile on the current tab, using the player_id stored by
        // checkState.
        PlayerViewActivity activity = new PlayerViewActivity();
        activity.player_id = player_id;
        mActivity.pushFragments(mActivity.getCurrentTabID(), activity, true, true);
    }

    public void viewResults() {
        try {
            ResultsActivity results = new ResultsActivity();
            // If the state has no results object, getJSONObject throws and nothing is pushed.
            results.results = Constants.getState().getJSONObject("results");
            mActivity.pushFragments(mActivity.getCurrentTabID(), results, true, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void joinGame()
    {
        // The button is hidden before the request goes out, so a hidden button cannot take a
        // second tap while the first request is pending.
        joinButton.setVisibility(View.INVISIBLE);
        try {
            Constants.sendAPIRequest("game/join_game", mActivity, new Constants.APICompletion() {
                @Override
                public void completed(boolean success, String response) {
                    // The callback ignores both success and response: LoadingActivity starts in
                    // every case and reloads the state.
                    Intent i = new Intent(getActivity(), LoadingActivity.class);
                    startActivity(i);
                }
            }, "key", UserData.data.getString("key"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void viewTarget() {
        PlayerViewActivity activity = new PlayerViewActivity();
        activity.player_id = target_id;
        mActivity.pushFragments(mActivity.getCurrentTabID(), activity, true, true);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by which stored view was tapped; layout and targetLayout are profile areas,
        // not buttons.
        if (v == layout) {
            viewPlayer();
        } else if (v == joinButton) {
            joinGame();
        } else if (v == targetLayout) {
            viewTarget();
        } else if (v == resultsButton) {
            viewResults();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back on the home screen finishes the host activity instead of popping a fragment.
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_refresh)
        {
            // Refresh starts a fresh LoadingActivity and finishes the host, so the state is
            // fetched again from the start; the result of super is returned either way.
            Intent i = new Intent(mActivity, LoadingActivity.class);
            startActivity(i);
            mActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
