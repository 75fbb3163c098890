/*
 * Base for the Robolectric tests. Its helpers set device state (permissions, GPS, last location),
 * drive the main looper, read the newest dialog, read a Firebase path once and read private
 * fields. Most helpers call idle() after acting, because listeners and posted work only run when
 * the main looper is drained. A test that skips it sees old views or values.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the tests share: the device's state and reading back what the app shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Both location permissions, granted together. MainActivityTest also passes them back as the
     * answer to request code 1.
     */
    static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    Application app() {
        return RuntimeEnvironment.getApplication();
    }

    void grantLocation() {
        shadowOf(app()).grantPermissions(LOCATION);
    }

    /** GPS on or off, and the device's last fix. */
    void device(boolean gpsOn, double lat, double lng) {
        // Changes the application's LocationManager, so it affects every activity built later in
        // the same test.
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, so the location carries a real time rather than zero.
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Runs everything already queued on the main looper without advancing the clock; delayed posts
     * need idleFor.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds: for work of other threads (Volley, geocoding). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls for at most ten seconds: idle the looper, check, sleep 20 ms and retry. A
        // condition met by another thread's callback is seen once that callback has been posted.
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // One last check after the deadline; a false result fails with the message "timed out".
        assertTrue("timed out", condition.call());
    }

    static AlertDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when nothing was shown or the latest dialog is not an AlertDialog; dialogTitle and
        // click expect one to be showing.
        return dialog instanceof AlertDialog ? (AlertDialog) dialog : null;
    }

    static String dialogTitle() {
        // Reads the title through the support library's alertTitle view.
        return ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** What the stand-in database holds at a path. */
    static Object value(String path) {
        // A one-element array lets the anonymous listener hand its result back.
        final Object[] value = new Object[1];
        // A single-value listener is delivered on the main looper, so idle() must run before
        // value[0] is read. A path with no data yields null.
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object object, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not at superclasses, so
        // the field must be declared there.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked; a wrong type only fails where the caller assigns the result.
        return (T) field.get(object);
    }
}
