/*
 * Walks the screens reached from the tabs as the player with alice-key: the profile's kill list,
 * the kill feed, the kill view, the map markers and the players list. Each test checks their texts
 * and that each tap pushes the expected fragment. GameHelper starts the app, waits for list rows
 * and reads views.
 */
package com.prisaria.hwassassin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.VideoView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

public class ScreensTest extends GameHelper {

    /**
     * A row counts as playing when the last child of its videoLayout is a VideoView.
     */
    private static boolean playing(View row) {
        ViewGroup video = (ViewGroup) row.findViewById(R.id.videoLayout);
        return video.getChildAt(video.getChildCount() - 1) instanceof VideoView;
    }

    @Test
    public void profileListsKillsMadeAndOpensThem() throws Exception {
        Activity main = start("alice-key");
        main.findViewById(R.id.profileLayout).performClick();
        View profile = shown(main).getView();
        ListView kills = rows(profile, R.id.killList);
        assertEquals("Class of 2016", text(profile, R.id.yearText));
        assertEquals("20 exp", text(profile, R.id.expText));
        // The profile lists only the kills this player made, which is one, against player 3.
        assertEquals(1, kills.getCount());
        assertEquals("Alice Archer -> Cara Cole", text(kills.getChildAt(0), R.id.killTextView));

        kills.getChildAt(0).performClick();
        // Tapping the row pushes KillViewActivity with that kill's data, whose victim_id 3 matches
        // Cara Cole.
        assertEquals(3, ((KillViewActivity) shown(main)).data.getInt("victim_id"));
    }

    @Test
    public void killFeedPlaysMiddleRowAndOpensKill() throws Exception {
        Activity main = start("alice-key");
        ListView feed = rows(tab(main, "killfeed").getView(), R.id.killsList);
        assertEquals("Dev Dunn", text(feed.getChildAt(0), R.id.killerText));
        assertEquals("Alice Archer", text(feed.getChildAt(1), R.id.killerText));
        // Of the first two rows, only the first has a VideoView playing.
        assertTrue(playing(feed.getChildAt(0)));
        assertFalse(playing(feed.getChildAt(1)));

        feed.getChildAt(1).performClick();
        assertTrue(shown(main) instanceof KillViewActivity);
    }

    @Test
    public void killViewNamesBothAndOpensTheirProfiles() throws Exception {
        Activity main = start("alice-key");
        rows(tab(main, "killfeed").getView(), R.id.killsList).getChildAt(1).performClick();
        View kill = shown(main).getView();
        assertEquals("Alice Archer", text(kill, R.id.killerName));
        assertEquals("Cara Cole", text(kill, R.id.victimName));

        kill.findViewById(R.id.killerLayout).performClick();
        assertEquals(1, ((PlayerViewActivity) shown(main)).player_id);
        // Back pops the killer's profile to the kill view before the victim's profile is opened.
        main.onBackPressed();
        shown(main).getView().findViewById(R.id.victimLayout).performClick();
        assertEquals(3, ((PlayerViewActivity) shown(main)).player_id);
    }

    @Test
    public void mapMarksKillsWithLocationAndTapOpensKillOnHomeTab() throws Exception {
        Activity main = start("alice-key");
        GoogleMap map = map(main);
        assertEquals(1, map.markers.size());
        Marker marker = map.markers.get(0);
        assertEquals("Alice->Cara", marker.getTitle());
        // The map moves its camera to bounds whose north-east latitude is 40.3471.
        assertEquals(40.3471, map.lastCameraUpdate.bounds.northeast.latitude, 0);

        // The marker tap pushes the kill onto the home tab's stack, which switches tabs through
        // pushFragments. Back then pops to HomeActivity.
        map.onMarkerClickListener.onMarkerClick(marker);
        assertEquals("home", ((AppMainFragmentActivity) main).getCurrentTabID());
        assertEquals(3, ((KillViewActivity) shown(main)).data.getInt("victim_id"));
        main.onBackPressed();
        assertTrue(shown(main) instanceof HomeActivity);
    }

    @Test
    public void playersTabRanksEveryoneAndOpensProfiles() throws Exception {
        Activity main = start("alice-key");
        ListView players = rows(tab(main, "players").getView(), R.id.playerList);
        // All five players are listed, with Alice Archer first at 20 exp; the second row opens
        // player 2.
        assertEquals(5, players.getCount());
        assertEquals("Alice Archer", text(players.getChildAt(0), R.id.playerName));
        assertEquals("Exp: 20", text(players.getChildAt(0), R.id.playerExperienceText));

        players.getChildAt(1).performClick();
        assertEquals(2, ((PlayerViewActivity) shown(main)).player_id);
    }
}
