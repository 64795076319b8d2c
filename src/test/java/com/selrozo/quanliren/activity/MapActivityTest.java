/*
 * Drives the team map against the test server. Users join a team and report positions through
 * map/locationMove, the map opens from the team chat, and the tests watch moveMarkerMap, which is
 * keyed by user id, for markers that the initial load creates and pushed positions add or move.
 * The second test skips the server and broadcasts position messages straight to the activity,
 * checking that only those addressed to the logged-in user make a marker. server.state.sharing
 * shows sharing starting when the map opens and ending after the activity is destroyed.
 */
package com.selrozo.quanliren.activity;

import android.content.Intent;

import com.selrozo.quanliren.ServerTest;
import com.selrozo.quanliren.TestSupport;
import com.selrozo.quanliren.activity.user.ChatActivity_;
import com.selrozo.quanliren.activity.user.UserDetailActivity_;
import com.selrozo.quanliren.bean.DfMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.selrozo.quanliren.TestSupport.post;
import static com.selrozo.quanliren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Position sharing: team chat → map, markers from INITMAP and pushed positions, detail on tap, QUITMAP. */
public class MapActivityTest extends ServerTest {

    /**
     * Saves a PNG on the test server and returns the stored reference, used as a user's avatar.
     */
    private String logo() throws Exception {
        return server.save("a.png", TestSupport.png());
    }

    /** Joins the team (if not in it) with a last position (and an avatar, if asked); returns the user id. */
    private String join(JSONObject user, String tid, String lng, boolean avatar) throws Exception {
        String token = user.getString("token");
        TestSupport.joinTeam(token, tid);
        // Writes the avatar straight into the server's user record rather than uploading it; an
        // empty string means no avatar.
        server.state.users.get(user.getString("id")).img = avatar ? logo() : "";
        // Latitude is always 39.9, so users differ only by longitude, which is what the assertions
        // compare.
        post("map/locationMove", "token", token, "longitude", lng, "latitude", "39.9", "msgattr", "{}");
        return user.getString("id");
    }

    @Test
    public void sharesPositionsOnTheMap() throws Exception {
        JSONObject me = TestSupport.loginAs("13800000081", "小王");
        String tid = TestSupport.createTeam(me.getString("token"), "徒步");
        String myId = join(me, tid, "116.41", false);
        JSONObject liUser = TestSupport.registerUser("13800000082", "小李");
        String li = join(liUser, tid, "116.40", true);
        ChatActivity_ chat = TestSupport.openChat(tid, null);
        chat.findViewById(R.id.intoMap).performClick();
        ActivityController<MapActivity_> c = Robolectric.buildActivity(MapActivity_.class,
                shadowOf(chat).getNextStartedActivity()).setup();
        MapActivity_ map = c.get();
        // Feeds the own fix (39.9, 116.41) until the activity has stored it as myLatLng.
        TestSupport.locateUntil(39.9, 116.41, () -> map.myLatLng != null);
        // Both the other member's marker from the initial load and the own marker (userMark) must
        // exist before the checks.
        waitFor(() -> map.moveMarkerMap.containsKey(li) && map.userMark != null);
        // Opening the map records this user as sharing within this team.
        assertEquals(tid, server.state.sharing.get(myId));
        assertEquals(116.40, map.moveMarkerMap.get(li).getPosition().longitude, 1e-6);

        // Push is started only now, so the move and the join below reach the open map as pushes,
        // not as part of the initial load.
        TestSupport.startPush();
        // Moves the second user from 116.40 to 116.42; the wait below accepts the new longitude
        // within 1e-6.
        post("map/locationMove", "token", liUser.getString("token"), "longitude", "116.42", "latitude", "39.9", "msgattr", "{}");
        // A third member who joins after the map is open must still get a marker.
        String zhang = join(TestSupport.registerUser("13800000083", "小张"), tid, "116.43", false);
        waitFor(() -> map.moveMarkerMap.containsKey(zhang)
                && Math.abs(map.moveMarkerMap.get(li).getPosition().longitude - 116.42) < 1e-6);

        // Tapping a member's marker must open that member's detail with otherId set to their id.
        map.onMarkerClick(map.moveMarkerMap.get(li).getMarker());
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), detail.getComponent().getClassName());
        assertEquals(li, detail.getStringExtra("otherId"));
        // Tearing the activity down ends sharing; the server drops the entry asynchronously, hence
        // the wait.
        c.pause().stop().destroy();
        waitFor(() -> !server.state.sharing.containsKey(myId));
    }

    @Test
    public void movesOnlyForMessagesToThisUser() throws Exception {
        String me = TestSupport.loginAs("13800000084", "小王").getString("id");
        MapActivity_ map = Robolectric.buildActivity(MapActivity_.class).setup().get();
        // The first message goes to "99", which is not this user, the second to the logged-in
        // user; senders "s99" and "s" plus the id tell the two apart.
        for (String to : new String[]{"99", me}) {
            DfMessage m = new DfMessage();
            m.setSendUid("s" + to);
            m.setReceiverUid(to);
            m.setUserlogo(logo());
            m.setContent("{\"longitude\":\"116.4\",\"latitude\":\"39.9\"}");
            map.sendBroadcast(new Intent(MapActivity.USER_LOCATION_UPDATE).putExtra("bean", m));
        }
        // Waits for the first marker, then 500 ms more, so a marker for the wrongly addressed
        // message would have had time to appear.
        waitFor(() -> map.moveMarkerMap.size() > 0);
        long t = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() - t > 500);
        // A key set of exactly "[s<id>]" means a single marker, keyed by the sender of the message
        // addressed to this user.
        assertEquals("[s" + me + "]", map.moveMarkerMap.keySet().toString());
    }
}
