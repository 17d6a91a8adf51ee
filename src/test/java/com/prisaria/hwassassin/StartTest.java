package com.prisaria.hwassassin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.prisaria.hwassassin.model.Constants;
import com.prisaria.hwassassin.model.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends GameHelper {

    @Test
    public void withoutKeyOpensSchoolSignIn() throws Exception {
        assertTrue(start(null) instanceof DownloadInfoActivity);
    }

    @Test
    public void savedDataWithoutKeyOpensSchoolSignIn() throws Exception {
        // Data with a name but no key is saved before start, so the app finds it on launch.
        UserData.data = new JSONObject().put("name", "Ann Lee");
        UserData.save(RuntimeEnvironment.getApplication());
        assertTrue(start(null) instanceof DownloadInfoActivity);
    }

    @Test
    public void savedKeyLoadsStateAndOpensHomeTab() throws Exception {
        Activity main = start("alice-key");
        assertTrue(main instanceof AppMainFragmentActivity);
        assertTrue(shown(main) instanceof HomeActivity);
        // The state reply's player name shows the key belongs to Alice Archer in the server's
        // data.
        assertEquals("Alice Archer", Constants.getState().getJSONObject("player").getString("name"));
    }

    @Test
    public void unknownKeyStaysLoadingWithoutNoConnection() throws Exception {
        assertNull(start("nobody-key"));
    }

    @Test
    public void serverDownShowsNoConnectionAndTryAgainGetsThrough() throws Exception {
        server.stop();
        Activity noConnection = start("alice-key");
        assertTrue(noConnection instanceof NoConnectionActivity);

        startServer();
        click(noConnection, "Try again");
        assertTrue(noConnection.isFinishing());
        assertTrue(next() instanceof LoadingActivity);
        assertTrue(next() instanceof AppMainFragmentActivity);
    }
}
