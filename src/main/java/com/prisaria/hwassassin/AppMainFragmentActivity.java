/*
 * Builds four tabs in a TabHost and gives each tab its own stack of fragments, all shown one at a
 * time in realtabcontent. onTabChanged shows the top of the chosen tab's stack, and creates that
 * tab's root fragment when the stack is empty. pushFragments pushes and shows a fragment; when the
 * fragment belongs to a tab other than currentTab, it switches tabs instead and lets onTabChanged
 * do the showing. Back and the action bar's up button pop the current stack, and once only the
 * root is left, the root fragment handles back itself. The stacks map and currentTab are shared by
 * all of these paths.
 */
package com.prisaria.hwassassin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Stack;

/**
 * Hosts the tabs; each tab keeps its own stack of fragments, shown in realtabcontent.
 */
public class AppMainFragmentActivity extends FragmentActivity implements TabHost.OnTabChangeListener {

    /**
     * The tags double as the keys of stacks, and their order must match labels, icons and the
     * roots array in onTabChanged, because all of them are read by the same index.
     */
    public static String[] tabs = {"home", "killfeed", "map", "players"};
    private static final String[] labels = {"Home", "Kill Feed", "Map", "Players"};
    private static final int[] icons = {R.drawable.home, R.drawable.killfeed, R.drawable.map, R.drawable.group};

    private HashMap<String, Stack<Fragment>> stacks = new HashMap<String, Stack<Fragment>>();
    private TabHost tabHost;
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_main);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        tabHost.setup();
        for (int i = 0; i < tabs.length; i++) {
            stacks.put(tabs[i], new Stack<Fragment>());
            View indicator = getLayoutInflater().inflate(R.layout.tabs_icon, null);
            ((ImageView) indicator.findViewById(R.id.tabImage)).setImageResource(icons[i]);
            ((TextView) indicator.findViewById(R.id.tabLabel)).setText(labels[i]);
            // The factory returns an empty placeholder view, because the real content is shown as
            // fragments in realtabcontent through FragmentTransaction.
            tabHost.addTab(tabHost.newTabSpec(tabs[i]).setIndicator(indicator).setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return new View(AppMainFragmentActivity.this);
                }
            }));
        }
        tabHost.setOnTabChangedListener(this);
        // The listener is set only after the tabs are added, so the first tab's root is shown by
        // calling onTabChanged directly.
        onTabChanged(tabs[0]);
    }

    /**
     * Shows the top of the tab's stack, or its root fragment when the stack is empty.
     */
    @Override
    public void onTabChanged(String tabId) {
        currentTab = tabId;
        Stack<Fragment> stack = stacks.get(tabId);
        if (stack.isEmpty()) {
            // roots is indexed by the TabHost's current index rather than by tabId. This relies on
            // tabId being the tab now current and on this array following the order of tabs.
            BaseFragment[] roots = {new HomeActivity(), new KillFeedActivity(), new MapActivity(), new TopPlayersActivity()};
            // currentTab was just set to tabId, so pushFragments pushes the new root and goes on
            // to the transaction instead of switching tabs.
            pushFragments(tabId, roots[tabHost.getCurrentTab()], false, true);
        } else {
            // Shows the existing top again without pushing it a second time.
            pushFragments(tabId, stack.peek(), false, false);
        }
    }

    public String getCurrentTabID() {
        return currentTab;
    }

    /**
     * Shows the fragment, pushed on the tab's stack when shouldAdd; a fragment for another tab
     * switches to that tab.
     */
    public void pushFragments(String tabId, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
        // The push comes before the tab check, so a fragment for another tab lands on that tab's
        // stack and is then shown when onTabChanged peeks it. For example, pushing with tabId
        // "home" while "map" is current puts the fragment on home's stack, switches to home, and
        // shows it as the top.
        if (shouldAdd)
            stacks.get(tabId).push(fragment);
        if (!tabId.equals(currentTab)) {
            tabHost.setCurrentTabByTag(tabId);
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shouldAnimate)
            ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        // replace removes whatever realtabcontent held, while the stacks keep the Fragment objects
        // so they can be shown again later.
        ft.replace(R.id.realtabcontent, fragment);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        Stack<Fragment> stack = stacks.get(currentTab);
        // For example, a home stack of [HomeActivity, PlayerViewActivity] pops back to
        // HomeActivity. With only the root left, back goes to the root's own onBackPressed.
        if (stack.size() > 1) {
            stack.pop();
            pushFragments(currentTab, stack.peek(), false, false);
        } else {
            ((BaseFragment) stack.peek()).onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up button, and it is handled exactly like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Results are handed to the fragment on top of the current tab's stack, so that stack must not
     * be empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((BaseFragment) stacks.get(currentTab).peek()).onActivityResult(requestCode, resultCode, data);
    }
}
