package com.prisaria.hwassassin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the game server stand-in on a free loopback port for each test, and drives the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHelper {
    protected GameServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server loaded from the same game file, so changes to server.game
        // don't carry over.
        server = new GameServer("stubs/server/game.json");
        // Set before any activity starts, so every request reaches this server.
        Constants.BASE_URL = "http://127.0.0.1:" + server.getPort() + "/";
        // UserData keeps a loaded key for the whole process; each test starts with none.
        Field loaded = UserData.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // Reset so the next load reads user.dat again.
        loaded.set(null, false);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Saves user.dat holding the key, as an earlier sign-up would have. */
    static void saveKey(String key) throws Exception {
        // Replaces all of UserData.data, not just the key.
        UserData.data = new JSONObject().put("key", key);
        UserData.save(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, while requests run, until done gives a value; null after 5 s. */
    static <T> T waitFor(Callable<T> done) throws Exception {
        // Sleeps between checks so request threads can finish; gives up after 5000 ms.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Runs what the request threads post to the main looper, including completions.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = done.call();
            // Both null and false mean not yet, so a boolean condition can be waited on too.
            if (value != null && !Boolean.FALSE.equals(value))
                return value;
        }
        return null;
    }

    /** The next activity that the app starts, started as Android would; null when none starts. */
    static Activity next() throws Exception {
        // Waited for, because activities start only after a request completes.
        Intent intent = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        if (intent == null)
            return null;
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts LoadingActivity as the launcher does, with the key saved when given; the next screen. */
    static Activity start(String key) throws Exception {
        if (key != null)
            saveKey(key);
        // LoadingActivity chooses the screen that follows.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        return next();
    }

    /** The fragment shown in the current tab, once pending transactions have run. */
    static Fragment shown(Activity main) {
        // commit() only queues the transaction; idling runs it.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** Chooses the tab as its indicator would; the fragment it shows. */
    static Fragment tab(Activity main, String tag) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        return shown(main);
    }

    /** The map tab's map. */
    static GoogleMap map(Activity main) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) tab(main, "map").getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list, once its rows are laid out. */
    static ListView rows(View view, int id) throws Exception {
        ListView list = (ListView) view.findViewById(id);
        // Null when no rows appear within 5 s.
        return waitFor(() -> list.getChildCount() > 0) == null ? null : list;
    }

    /** Clicks the shown view with that text. */
    static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first match; with no match, get(0) throws.
        views.get(0).performClick();
    }
}
