/*
 * Runs the MainServices background service under Robolectric against the Firebase tree, where
 * member keys write the email's dot as a comma. The service is checked for four things: it marks
 * the signed-in member online, and it keeps notification 1 for unread chats and notification 2 for
 * pending friend requests. It also goes silent while a chat is open, and it writes GPS fixes and
 * the stored profile into the member node. Every test must call start() first, because the helpers
 * assume a live controller.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

public class MainServicesTest extends AppTest {
    ServiceController<MainServices> controller;

    /**
     * The stored login, the granted permission and the enabled provider are all set before
     * create(), so the service starts with a user and a location source; the paths later asserted
     * key on that login.
     */
    void start() {
        new HandleLiteSQL(app()).add_system_login("me@x.com", "Me");
        grantLocation();
        device(true, 10.0, 106.0);
        controller = Robolectric.buildService(MainServices.class).create();
        idle();
    }

    ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Gives null instead of throwing when nothing is posted under the id, so assertNull(text(id))
     * checks that a notification was cancelled or never shown.
     */
    String text(int id) {
        Notification notification = notifications().getNotification(id);
        return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * Tests write through this root reference directly to act as other users.
     */
    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    @Test
    public void notifiesChatsAndRequestsSilentlyWhileAChatIsOpen() {
        start();
        assertEquals(true, value("Members/me@x,com/online"));
        // Two pushes from ann make the count 2; with no chat open the notification carries the
        // default sound.
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("1", "ann@x.com", "a"));
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("2", "ann@x.com", "b"));
        idle();
        assertEquals("You have 2 messages", text(1));
        assertEquals(Notification.DEFAULT_SOUND, notifications().getNotification(1).defaults & Notification.DEFAULT_SOUND);

        // Only mappings with status "false" count as requests: ann's false and bob's true give 1,
        // and turning ann's to "true" leaves none, which cancels notification 2.
        db().child("Mapping/ann@x,com!me@x,com").setValue(new MappingData("ann@x,com", "false", "me@x,com"));
        db().child("Mapping/bob@x,com!me@x,com").setValue(new MappingData("bob@x,com", "true", "me@x,com"));
        idle();
        assertEquals("1 request(s) to add friend", text(2));
        db().child("Mapping/ann@x,com!me@x,com/status").setValue("true");
        idle();
        assertNull(text(2));

        // A start command with extra "1" = "1" marks a chat as open; a third message still raises
        // the count to 3, but the defaults drop to 0, so it no longer rings.
        controller.withIntent(new Intent().putExtra("1", "1")).startCommand(0, 1);
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("3", "ann@x.com", "c"));
        idle();
        assertEquals("You have 3 messages", text(1));
        assertEquals(0, notifications().getNotification(1).defaults);

        // Removing the whole Chats node clears notification 1.
        db().child("Members/me@x,com/Chats").removeValue();
        idle();
        assertNull(text(1));
    }

    @Test
    public void gpsUpdatesWriteThePositionAndTheMissingProfileThenOfflineOnDestroy() {
        start();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(10.25);
        location.setLongitude(106.75);
        location.setTime(System.currentTimeMillis());
        // The member node then holds the name from the stored login, lati and logi from this fix,
        // online true and a 19-character upfatedOn string; only that string's length is checked.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        Map<?, ?> member = (Map<?, ?>) value("Members/me@x,com");
        assertEquals("Me", member.get("name"));
        assertEquals(10.25, member.get("lati"));
        assertEquals(106.75, member.get("logi"));
        assertEquals(true, member.get("online"));
        assertEquals(19, member.get("upfatedOn").toString().length());

        // Destroying the service writes online back to false.
        controller.destroy();
        assertEquals(false, value("Members/me@x,com/online"));
        // a stopped service neither writes positions nor notifies
        location.setLatitude(11.5);
        // The second fix is 60 s later (60,000,000,000 ns) at latitude 11.5; lati staying 10.25
        // shows no listener is left to write it.
        location.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos() + 60000000000L);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("1", "ann@x.com", "a"));
        idle();
        assertEquals(10.25, value("Members/me@x,com/lati"));
        assertNull(text(1));
    }
}
