/*
 * Lists the kills from the shared state in a ListView and keeps one row active as the user
 * scrolls. showInfo wraps each element of the state's kills array in a Kill and hands the array to
 * KillFeedAdapter. It then installs a scroll listener that deactivates the previously active item
 * and activates the one in the middle of the visible rows. The refresh menu item restarts
 * LoadingActivity and finishes the host activity.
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
import android.widget.AbsListView;
import android.widget.ListView;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.Kill;
import com.prisaria.hwassassin.model.KillFeedAdapter;

import org.json.JSONArray;

public class KillFeedActivity extends BaseFragment{

    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v =  inflater.inflate(R.layout.kill_feed, container, false);
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);

        try {
        showInfo();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Any exception, such as a missing kills key, goes up to onCreateView, which logs it and
     * returns the view with no adapter set.
     */
    private void showInfo() throws Exception
    {

        JSONArray kills = Constants.getState().getJSONArray("kills");

        final ListView list = (ListView)v.findViewById(R.id.killsList);

        final Kill[] killArr = new Kill[kills.length()];

        for (int i = 0; i < kills.length(); i++)
        {
            killArr[i] = new Kill(kills.getJSONObject(i));
        }

        final KillFeedAdapter adapter = new KillFeedAdapter(mActivity, killArr);

        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Adapter position of the currently activated Kill, or -1 before the first activation;
            // it lives in this listener, so it starts over each time showInfo runs.
            private int active = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleRow = list.getLastVisiblePosition();
                // Middle visible row using integer division, for example first 4 and last 9 give 4
                // + 5/2 = 6.
                int index = firstVisibleItem + (lastVisibleRow - firstVisibleItem)/2;

                // With no kills there is no item to activate, and onScroll can still be called on
                // an empty list.
                if (killArr.length == 0)
                    return;

                // When the middle row has not changed, nothing is done, so activate is not
                // repeated on every scroll callback.
                if (index == active) {
                    return;
                }

                // The previous item is deactivated before the new one is activated, so at most one
                // Kill is active at a time.
                if (active != -1) {
                    adapter.getItem(active).deactivate();
                }

                Log.e("", "visible cell index =  " + index);
                adapter.getItem(index).activate();
                active = index;

            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("", "options created");
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_refresh)
        {
            Intent i = new Intent(mActivity, LoadingActivity.class);
            startActivity(i);
            mActivity.finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
