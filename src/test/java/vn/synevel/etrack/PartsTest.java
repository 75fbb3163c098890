/*
 * Covers the smaller pieces of the app. These are the licence and layout screens, HandleLiteSQL's
 * licence date stored as 'okdate' in the Info table, and the ordering and key rules of its place,
 * contact, message and login tables, including what an upgrade drops. The last part is
 * GPSLocation's coordinate bounds and its handling of provider state, permission and network
 * fallback.
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PartsTest extends AppTest {

    @Test
    public void licenceInfoAndLayoutScreensShowTheirLayouts() {
        LicenseInfo licenseInfo = Robolectric.buildActivity(LicenseInfo.class).setup().get();
        // The licence screen's label shows only its prefix text.
        assertEquals("License valid to: ", ((TextView) licenseInfo.findViewById(R.id.textView_license_to)).getText().toString());
        LayoutActivity layout = Robolectric.buildActivity(LayoutActivity.class).setup().get();
        TextView address = layout.findViewById(R.id.textView_Adress);
        // The address text is underlined through the paint flag rather than through the text.
        assertTrue((address.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);
    }

    @Test
    public void licenceIsValidWhenMadeExpiresAndIsExtendedByTenMinutes() throws Exception {
        HandleLiteSQL db = new HandleLiteSQL(app());
        // A fresh database is valid. Setting okdate to the raw 20200101000000 expires it, and the
        // display form becomes "2020, Jan 01 00:00:00".
        assertTrue(db.check_valied_lisence());
        db.getWritableDatabase().execSQL("UPDATE Info SET Value = ? WHERE Name = 'okdate'", new Object[]{"20200101000000"});
        assertFalse(db.check_valied_lisence());
        assertEquals("2020, Jan 01 00:00:00", db.get_lisence_datetime());
        // The update changes one row and moves the date to now plus ten minutes; parsing the
        // displayed value back must land within 5 s of now + 600000 ms.
        assertEquals(1, db.update_lisence_date());
        assertTrue(db.check_valied_lisence());
        long until = new SimpleDateFormat("yyyy, MMM dd HH:mm:ss").parse(db.get_lisence_datetime()).getTime();
        assertTrue(Math.abs(until - new Date().getTime() - 600000) < 5000);
        // An unparseable okdate counts as invalid and is displayed verbatim.
        db.getWritableDatabase().execSQL("UPDATE Info SET Value = ? WHERE Name = 'okdate'", new Object[]{"soon"});
        assertFalse(db.check_valied_lisence());
        assertEquals("soon", db.get_lisence_datetime());
    }

    @Test
    public void tablesKeepTheirOrdersAndKeys() {
        HandleLiteSQL db = new HandleLiteSQL(app());
        db.add_item(new GPSLocationData("A", "1", "2", "t"));
        db.add_item(new GPSLocationData("B", "3", "4", "t"));
        // Places list newest first (B before A), while get_item(1) finds A, the first inserted;
        // updating the missing id 9 changes 0 rows.
        assertEquals("B", db.get_all_item().get(0).getLoc_Name());
        assertEquals("A", db.get_item(1).getLoc_Name());
        assertEquals(0, db.update_item(new GPSLocationData(9, "X", "0", "0", "t")));
        assertTrue(db.erase());
        assertEquals(0, db.get_count());

        for (String[] c : new String[][]{{"Bob", "b@x.com"}, {"Ann", "a@x.com"}, {"Cid", "c@x.com"}, {"Again", "a@x.com"}}) {
            DataContact contact = new DataContact();
            contact.setName(c[0]);
            contact.setEmail(c[1]);
            db.contact_add_item(contact);
        }
        ArrayList<DataContact> contacts = db.contact_get_all_item();
        assertEquals(3, contacts.size());
        assertEquals("Cid", contacts.get(0).getName());
        assertEquals("Ann", contacts.get(2).getName());

        // Messages are filtered by email, and the later-added "ten" comes first.
        db.msg_add_item(MessageActivityTest.message("9", "a@x.com", "nine"));
        db.msg_add_item(MessageActivityTest.message("10", "a@x.com", "ten"));
        db.msg_add_item(MessageActivityTest.message("1", "b@x.com", "other"));
        ArrayList<DataChatMessage> messages = db.msg_get_all_item("a@x.com");
        assertEquals(2, messages.size());
        assertEquals("ten", messages.get(0).getMsgText());
        db.msg_delete_item(messages.get(1));
        assertEquals(0, db.msg_get_all_item("a@x.com").size());
        assertEquals(1, db.msg_get_all_item("b@x.com").size());

        // With no login the email is ""; a second login does not replace the first, and Info then
        // holds 3 rows.
        assertEquals("", db.get_system_email());
        db.add_system_login("first@x.com", "First");
        db.add_system_login("second@x.com", "Second");
        assertEquals("first@x.com", db.get_system_email());
        assertEquals("First", db.get_system_username());
        assertEquals(3, db.info_get_count());

        // a new version drops the places only
        db.add_item(new GPSLocationData("A", "1", "2", "t"));
        // An upgrade from 1 to 2 empties the places but keeps the login, contacts and messages.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.get_count());
        assertEquals("first@x.com", db.get_system_email());
        assertEquals(3, db.contact_get_count());
        assertEquals(1, db.msg_get_all_item("b@x.com").size());
    }

    @Test
    public void latLngBoundsAreInclusive() {
        GPSLocation gps = new GPSLocation(app());
        // Both bounds are inclusive at ±90 and ±180, and 0.0001 beyond either is rejected.
        assertTrue(gps.isValidLatLng(90, 180));
        assertTrue(gps.isValidLatLng(-90, -180));
        assertFalse(gps.isValidLatLng(90.0001, 0));
        assertFalse(gps.isValidLatLng(0, -180.0001));
    }

    @Test
    public void locationNeedsGpsOnAndPermissionAndFallsBackToNetwork() {
        GPSLocation gps = new GPSLocation(app());
        // With GPS off the result is null. With GPS on but no permission it is still null, and a
        // toast reports the missing permission.
        device(false, 1, 2);
        assertFalse(gps.CheckGPSOn());
        assertNull(gps.getLocation());

        device(true, 1, 2);
        assertTrue(gps.CheckGPSOn());
        assertNull(gps.getLocation());
        assertEquals("Permission GPS not granted!", ShadowToast.getTextOfLatestToast());

        grantLocation();
        // With permission, the last GPS fix set by device() is returned; once a fix is delivered,
        // no update listener remains.
        assertEquals(1.0, gps.getLocation().getLatitude(), 0);
        // the updates asked for stop at the next fix
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(gps.getLocation());
        idle();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());

        // Without a GPS fix, the enabled network provider's last fix (latitude 5) is used; with
        // network disabled too, the result is null and a toast asks to enable it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        assertEquals(5.0, gps.getLocation().getLatitude(), 0);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertNull(gps.getLocation());
        assertEquals("Please enable Network ", ShadowToast.getTextOfLatestToast());
    }
}
