/*
 * Drives the home tab and the flows around it against the game server started by GameHelper. Tests
 * edit server.game, start the app with a player's key, follow the screens it opens through next(),
 * and check views, the loaded state or the server's data. Covered are the per-tab stacks with back
 * and up, the home texts and pie colours for different players, joining, confirming and denying a
 * kill claim, results, location posts and refresh.
 */
package com.prisaria.hwassassin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import com.prisaria.hwassassin.model.Constants;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends GameHelper {

    /**
     * Changes a player, addressed by index into the server's players array, so the next state the
     * app loads reflects it.
     */
    private void setInGame(int playerIndex, int inGame) throws Exception {
        server.game.getJSONArray("players").getJSONObject(playerIndex).put("in_game", inGame);
    }

    @Test
    public void tabsKeepAStackEachWithBackAndUp() throws Exception {
        // Starting with a key leads past loading to the main tabs. Tapping the profile pushes
        // PlayerViewActivity onto the home stack, and back pops it again.
        Activity main = start("alice-key");
        main.findViewById(R.id.profileLayout).performClick();
        assertTrue(shown(main) instanceof PlayerViewActivity);
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeActivity);

        // The profile pushed from the target is still on top after a trip to the map tab, which
        // shows that each tab keeps its own stack.
        main.findViewById(R.id.targetLayout).performClick();
        assertTrue(tab(main, "map") instanceof MapActivity);
        assertTrue(tab(main, "home") instanceof PlayerViewActivity);
        // Up behaves like back. Once only the root is left, the next back reaches HomeActivity's
        // own handling, which finishes the activity.
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(shown(main) instanceof HomeActivity);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeShowsEachGameAndPlayerState() throws Exception {
        View home = shown(start("alice-key")).getView();
        assertEquals("Status: Started", text(home, R.id.gameStatusText));
        assertEquals("Ben Brooks", text(home, R.id.targetText));
        assertEquals("Rank: 1/5", text(home, R.id.rankTextView));
        // 2 of 5 players eliminated (red) from the top clockwise, 3 remaining (green).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View pie = home.findViewById(R.id.pieChart);
        Bitmap drawn = Bitmap.createBitmap(pie.getWidth(), pie.getHeight(), Bitmap.Config.ARGB_8888);
        pie.draw(new Canvas(drawn));
        // Red sweeps 2/5 of 360 = 144 degrees, from -90 to 54, which covers the upper-right point
        // at -45. Green sweeps from 54 to 270, which covers the left-middle point at 180.
        assertEquals(0xFFCC0000, drawn.getPixel(pie.getWidth() * 3 / 4, pie.getHeight() / 4));
        assertEquals(0xFF669900, drawn.getPixel(pie.getWidth() / 4, pie.getHeight() / 2));

        // Each start loads the state again, this time as a different player.
        assertEquals("Kill Pending", text(shown(start("ben-key")).getView(), R.id.targetText));
        assertEquals("Status: Eliminated", text(shown(start("cara-key")).getView(), R.id.statusTextView));

        // Before each of the following starts, the server's gamestate changes and the home screen
        // is checked for the texts and buttons it then shows.
        server.game.put("gamestate", 0);
        home = shown(start("eve-key")).getView();
        assertEquals("Status: Not in game", text(home, R.id.statusTextView));
        assertEquals(View.VISIBLE, home.findViewById(R.id.joinButton).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.wrapperLayout).getVisibility());

        server.game.put("gamestate", 2);
        home = shown(start("alice-key")).getView();
        assertEquals("Status: Ended", text(home, R.id.gameStatusText));
        assertEquals(View.VISIBLE, home.findViewById(R.id.resultsButton).getVisibility());
    }

    @Test
    public void joiningAnOpenGame() throws Exception {
        server.game.put("gamestate", 0);
        // Marks the fifth player in the server's list as not in the game before the app loads the
        // state.
        setInGame(4, 0);
        start("eve-key").findViewById(R.id.joinButton).performClick();
        // Joining goes back through LoadingActivity, which reloads the state before the tabs show
        // the new status.
        assertTrue(next() instanceof LoadingActivity);
        assertEquals("Status: In game", text(shown(next()).getView(), R.id.statusTextView));
    }

    @Test
    public void confirmedClaimEliminatesAndShowsInFeedAndMap() throws Exception {
        // For this key, the screen after loading is the claim screen, which plays the claim's
        // video.
        start("dev-key");
        Activity claim = next();
        VideoView video = (VideoView) claim.findViewById(R.id.killRequestedVideo);
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/videos/claim1.mp4"));

        click(claim, "Confirm");
        assertTrue(next() instanceof LoadingActivity);
        Activity main = next();
        assertEquals("Status: Eliminated", text(shown(main).getView(), R.id.statusTextView));
        // The confirmed kill comes first in the reloaded kills, and the map shows a marker for it,
        // two in all.
        assertEquals("Dev Dunn", Constants.getState().getJSONArray("kills").getJSONObject(0).getString("victim_name"));
        assertEquals(2, map(main).markers.size());
    }

    @Test
    public void deniedClaimIsDropped() throws Exception {
        start("dev-key");
        click(next(), "Deny");
        assertTrue(next() instanceof LoadingActivity);
        assertEquals("Status: At Large", text(shown(next()).getView(), R.id.statusTextView));
        // Denying removes the claim on the server and adds no kill, so kills stays at two.
        assertEquals(0, server.game.getJSONArray("claims").length());
        assertEquals(2, server.game.getJSONArray("kills").length());
    }

    @Test
    public void resultsShowTheWinnerWhoseProfileOpens() throws Exception {
        server.game.put("gamestate", 2);
        // With gamestate 2 and these two players' in_game set to 2, the results name Alice Archer,
        // whose profile opens with player_id 1.
        setInGame(1, 2);
        setInGame(3, 2);
        Activity main = start("alice-key");
        main.findViewById(R.id.resultsButton).performClick();
        View results = shown(main).getView();
        assertEquals("Alice Archer", text(results, R.id.winnerName));
        results.findViewById(R.id.winnerLayout).performClick();
        assertEquals(1, ((PlayerViewActivity) shown(main)).player_id);
    }

    @Test
    public void locationUpdatesReachTheServer() throws Exception {
        start("alice-key");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.35);
        fix.setLongitude(-74.66);
        // The simulated fix reaches the shared listener, which posts it to
        // players/update_location; waitFor polls until the server holds the latitude for the first
        // player.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        assertNotNull(waitFor(() -> server.game.getJSONArray("players").getJSONObject(0).getDouble("lat") == 40.35));
    }

    @Test
    public void refreshReloadsTheState() throws Exception {
        Activity main = start("alice-key");
        server.game.getJSONArray("players").getJSONObject(0).put("experience", 35);
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        // Refresh finishes the main activity and restarts through LoadingActivity, so the
        // experience changed on the server after the first load shows up.
        assertTrue(main.isFinishing());
        assertTrue(next() instanceof LoadingActivity);
        assertEquals("Experience: 35", text(shown(next()).getView(), R.id.experienceTextView));
    }
}
