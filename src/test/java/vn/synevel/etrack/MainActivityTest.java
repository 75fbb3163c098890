/*
 * Exercises MainActivity end to end under Robolectric: start-up, Google sign-in, friends' markers
 * fed from Firebase, map gestures, the floating buttons, dialogs, menus, the drawer and the
 * ad-driven licence. start() grants location, optionally stores an account, builds the activity,
 * and keeps the activity, its shadow and the private mMap map for the checks. friends() writes the
 * Mapping and Members nodes; the tests expect friends' markers only after the location permission
 * answer. Work on other threads is awaited with waitFor, and main-thread work with idle().
 */
package vn.synevel.etrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import distancematrix.DistanceMatrixServer;

/**
 * Both shadows apply to every test in this class.
 */
@Config(shadows = {MainActivityTest.OneAddressGeocoder.class, MainActivityTest.DeviceToast.class})
public class MainActivityTest extends AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity shadow;
    GoogleMap map;

    /** Every address is "1 Main Street". */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder {
        /**
         * Ignores the coordinates and maxResults and returns a one-element list, so a marker title
         * can be checked without a network geocoder.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main Street");
            return Collections.singletonList(address);
        }
    }

    /** A text toast with the framework's view holding android.R.id.message, as on a device. */
    @Implements(Toast.class)
    public static class DeviceToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, int resId, int duration) {
            // Resolves the resource to text and goes through the text overload, so both forms get
            // the same view.
            return makeText(context, context.getText(resId), duration);
        }

        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            // Starts from Robolectric's toast, so ShadowToast still records the text. It then adds
            // a view from the framework's transient_notification layout, which code that sets a
            // background or reads android.R.id.message needs.
            Toast toast = ShadowToast.makeText(context, text, duration);
            View view = LayoutInflater.from(context).inflate(com.android.internal.R.layout.transient_notification, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast.setView(view);
            return toast;
        }
    }

    /** The launcher's start with location granted, an account stored when email isn't null. */
    void start(String email) throws Exception {
        // Granted before the activity is built, so onCreate sees the permission already held.
        grantLocation();
        // A stored login makes the activity treat the account as known and skip the sign-in
        // request.
        if (email != null) new HandleLiteSQL(app()).add_system_login(email, "Me");
        // setup() runs create, start, resume and visible; the idle() that follows lets posted
        // start-up work finish.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        shadow = shadowOf(activity);
        // Read by reflection from the private mMap field, whose markers, camera and listeners the
        // tests inspect.
        map = field(activity, "mMap");
    }

    void permissionGranted() {
        // Request code 1 with both location permissions granted, answering the activity's own
        // request.
        activity.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
    }

    static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Me (me@x.com) with friends Ann (online, asked me) and Bob (offline, I asked), Cid pending. */
    static void friends() {
        // Keys follow from!to. The status string decides friendship, so the row still at "false"
        // must produce no marker.
        db().child("Mapping/ann@x,com!me@x,com").setValue(new MappingData("ann@x,com", "true", "me@x,com"));
        db().child("Mapping/me@x,com!bob@x,com").setValue(new MappingData("me@x,com", "true", "bob@x,com"));
        db().child("Mapping/me@x,com!cid@x,com").setValue(new MappingData("me@x,com", "false", "cid@x,com"));
        // Ann and Cid are online and Bob is offline; the positions differ, so markers and camera
        // bounds can be told apart.
        db().child("Members/ann@x,com").setValue(new DataShare_All("ann@x,com", "Ann", "", "", 10.5, 106.5, true, "2026-12-01 10:00:00"));
        db().child("Members/bob@x,com").setValue(new DataShare_All("bob@x,com", "Bob", "", "", 11.0, 107.0, false, "2026-12-01 09:00:00"));
        db().child("Members/cid@x,com").setValue(new DataShare_All("cid@x,com", "Cid", "", "", 12.0, 108.0, true, "2026-12-01 09:00:00"));
    }

    Marker marker(Object tag) {
        // Markers are tagged with the friend's email with dots, or "Me" for the user's own point.
        // A linear search returns null when no tag matches.
        for (Marker marker : map.markers) if (tag.equals(marker.getTag())) return marker;
        return null;
    }

    /** The next activity started for a result, past the host's permission requests. */
    ShadowActivity.IntentForResult forResult() {
        ShadowActivity.IntentForResult next;
        // Permission dialogs are recorded as activities started for a result, so they are skipped
        // until a real one or null turns up.
        do next = shadow.getNextStartedActivityForResult();
        while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction()));
        return next;
    }

    Intent nextStarted() {
        return shadow.getNextStartedActivity();
    }

    /** The text of a chooser's shared intent. */
    static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the shared intent in EXTRA_INTENT; the text lives on the inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    void menu(int id) {
        // Goes through the shadow, so the activity's onOptionsItemSelected runs with the real menu
        // item.
        shadow.clickMenuItem(id);
        idle();
    }

    void drawer(int id) {
        NavigationView navigationView = activity.findViewById(R.id.navigativeView_Main);
        // Calls the activity's drawer handler directly with the item from the NavigationView menu,
        // without opening the drawer.
        activity.onNavigationItemSelected(navigationView.getMenu().findItem(id));
        idle();
    }

    View header(int id) {
        // Views in the drawer header live in header view 0, not in the activity's own view tree.
        return ((NavigationView) activity.findViewById(R.id.navigativeView_Main)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void startsWithDrawerAdsMapHiddenButtonsAndAsksPermissions() throws Exception {
        start(null);
        assertEquals("eTrack", activity.getTitle().toString());
        assertNotNull(map.onMapLongClickListener);
        assertTrue(map.myLocationEnabled);
        assertEquals(1, shadow.getLastRequestedPermission().requestCode);
        for (int id : new int[]{R.id.floatingActionButton_save, R.id.floatingActionButton_share, R.id.floatingActionButton_direct, R.id.floatingActionButton_chat}) {
            assertFalse(shown(id));
        }
        assertTrue(((InterstitialAd) field(activity, "mInterstitialAd")).isLoaded());
        AdView adView = activity.findViewById(R.id.adView);
        assertEquals(0, adView.loadCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, adView.loadCount);

        // The home item is handled, so the call returns true.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }

    @Test
    public void signInAfterPermissionStoresAccountShowsItAndLoadsFriends() throws Exception {
        start(null);
        permissionGranted();
        ShadowActivity.IntentForResult signIn = forResult();
        assertEquals(4, signIn.requestCode);

        activity.onActivityResult(4, Activity.RESULT_CANCELED, null);
        assertEquals("Can't connect to google email", ShadowToast.getTextOfLatestToast());
        assertEquals("", new HandleLiteSQL(app()).get_system_email());

        activity.onActivityResult(4, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "me@x.com").putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Me"));
        idle();
        assertEquals("me@x.com", new HandleLiteSQL(app()).get_system_email());
        assertEquals("Me", new HandleLiteSQL(app()).get_system_username());
        assertEquals("me@x.com", ((TextView) header(R.id.drawer_header_email)).getText().toString());
        assertEquals("Me", ((TextView) header(R.id.drawer_header_nickname)).getText().toString());
        assertEquals(MainServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedAccountLoadsFriendsMarkersHeaderAndServiceSwitch() throws Exception {
        friends();
        start("me@x.com");
        permissionGranted();
        assertNull(forResult());
        assertEquals(MainServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        // the answer to the SMS request loads nothing again
        ShadowActivity.PermissionsRequest sms = shadow.getLastRequestedPermission();
        // The SMS permission is requested after the location answer; answering it must not start
        // the service a second time.
        assertEquals(android.Manifest.permission.READ_SMS, sms.requestedPermissions[0]);
        activity.onRequestPermissionsResult(sms.requestCode, sms.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertNull(shadowOf(app()).getNextStartedService());

        // Two markers, because the pending Cid gets none. An online friend's snippet carries the
        // last-update stamp; an offline one ends with "Offline " and no stamp.
        assertEquals(2, map.markers.size());
        Marker ann = marker("ann@x.com");
        assertEquals("Ann", ann.getTitle());
        assertEquals(10.5, ann.getPosition().latitude, 0);
        assertEquals("ann@x.com\nOnline\nLast update 2026-12-01 10:00:00", ann.getSnippet());
        Marker bob = marker("bob@x.com");
        assertEquals("Bob", bob.getTitle());
        assertEquals("bob@x.com\nOffline ", bob.getSnippet());

        // The same marker object is updated in place when a member's data changes.
        db().child("Members/ann@x,com/online").setValue(false);
        idle();
        assertEquals("ann@x.com\nOffline ", ann.getSnippet());
        // Accepting a request adds its marker without removing or rebuilding the others.
        db().child("Mapping/me@x,com!cid@x,com/status").setValue("true");
        idle();
        assertEquals("Cid", marker("cid@x.com").getTitle());
        assertEquals(3, map.markers.size());

        // a friend's marker taken off the map, or the screen destroyed, is fed no more
        db().child("Mapping/ann@x,com!me@x,com/status").setValue("false");
        idle();
        assertNull(marker("ann@x.com"));
        bob = marker("bob@x.com");
        // Icons are compared by identity: a new BitmapDescriptor means the marker was updated, and
        // the same one means it was not.
        BitmapDescriptor annIcon = ann.icon, bobIcon = bob.icon;
        // A message pushed under this account's Chats with Bob as sender changes Bob's marker
        // icon.
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("1", "bob@x.com", "hi"));
        idle();
        assertSame(annIcon, ann.icon);
        assertNotSame(bobIcon, bob.icon);

        // The header's share button shares the account email as plain text through a chooser.
        header(R.id.button_share_id).performClick();
        assertEquals("me@x.com", shared(nextStarted()));

        ((Switch) header(R.id.drawer_header_switch_online)).setChecked(false);
        // Turning the online switch off shows the service notice and stops MainServices; turning
        // it back on hides the notice and starts the service again.
        assertTrue(shown(R.id.textView_main_service));
        assertEquals(MainServices.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        ((Switch) header(R.id.drawer_header_switch_online)).setChecked(true);
        assertFalse(shown(R.id.textView_main_service));
        assertEquals(MainServices.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // After destroy, a new chat message must leave Bob's icon as it was.
        controller.destroy();
        bobIcon = bob.icon;
        db().child("Members/me@x,com/Chats").push().setValue(MessageActivityTest.message("2", "bob@x.com", "hi"));
        idle();
        assertSame(bobIcon, bob.icon);
    }

    @Test
    public void longPressMarksThePointWithAddressDistanceAndDrivingTime() throws Exception {
        DistanceMatrixServer.start();
        device(true, 10.0, 106.0);
        start("me@x.com");
        map.onMapLongClickListener.onMapLongClick(new LatLng(10.1, 106.0));
        waitFor(() -> marker("Me") != null && marker("Me").getSnippet().contains("km"));
        Marker me = marker("Me");
        assertEquals("1 Main Street", me.getTitle());
        assertEquals(10.1, me.getPosition().latitude, 0);
        assertEquals("10.1,106.0\nDistance 11.1 km|13 mins by car", me.getSnippet());
        assertNull(map.camera);
        assertEquals(1, map.markers.size());
    }

    @Test
    public void addressIsTheGeocodersOrSaysNoInternet() throws Exception {
        start(null);
        assertEquals("1 Main Street", activity.GetAddress(new LatLng(1, 2)));
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // a device with Wi-Fi and no mobile radio
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals("1 Main Street", activity.GetAddress(new LatLng(1, 2)));
        for (int type : new int[]{android.net.ConnectivityManager.TYPE_MOBILE, android.net.ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                    android.net.NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        }
        assertEquals("No Internet", activity.GetAddress(new LatLng(1, 2)));
    }

    @Test
    public void markerTapShowsButtonsThatShareDirectChatAndSave() throws Exception {
        friends();
        // Eve is an accepted friend with no Members node, so her marker exists without any member
        // data.
        db().child("Mapping/me@x,com!eve@x,com").setValue(new MappingData("me@x,com", "true", "eve@x,com"));
        start("me@x.com");
        permissionGranted();
        Marker ann = marker("ann@x.com");
        map.onMarkerClickListener.onMarkerClick(ann);
        for (int id : new int[]{R.id.floatingActionButton_save, R.id.floatingActionButton_share, R.id.floatingActionButton_direct, R.id.floatingActionButton_chat}) {
            assertTrue(shown(id));
        }
        activity.findViewById(R.id.floatingActionButton_share).performClick();
        assertEquals("Map http://maps.google.com/?q=10.5,106.5|Ann", shared(nextStarted()));
        activity.findViewById(R.id.floatingActionButton_direct).performClick();
        assertTrue(nextStarted().getData().toString().startsWith("geo:0,0?q=10.5,106.5"));
        activity.findViewById(R.id.floatingActionButton_chat).performClick();
        Intent chat = nextStarted();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("me@x,com", chat.getStringExtra("1"));
        assertEquals("Me", chat.getStringExtra("2"));
        assertEquals("ann@x.com", chat.getStringExtra("3"));
        assertEquals("Ann", chat.getStringExtra("4"));

        // an offline friend's marker is tapped the same way
        map.onMarkerClickListener.onMarkerClick(marker("bob@x.com"));
        activity.findViewById(R.id.floatingActionButton_chat).performClick();
        assertEquals("bob@x.com", nextStarted().getStringExtra("3"));
        // and so is a friend whose member data isn't there yet
        map.onMarkerClickListener.onMarkerClick(marker("eve@x.com"));
        activity.findViewById(R.id.floatingActionButton_chat).performClick();
        assertEquals("eve@x.com", nextStarted().getStringExtra("3"));

        // A tap on the map hides the buttons; the check runs only after a second of main-looper
        // time.
        map.onMapClickListener.onMapClick(new LatLng(0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(shown(R.id.floatingActionButton_save));
        assertFalse(shown(R.id.floatingActionButton_chat));
    }

    @Test
    public void saveDialogRefusesBadLatitudeOrLongitudeAndStaysOpen() throws Exception {
        friends();
        start("me@x.com");
        permissionGranted();
        map.onMarkerClickListener.onMarkerClick(marker("ann@x.com"));
        activity.findViewById(R.id.floatingActionButton_save).performClick();
        idle();
        AlertDialog dialog = dialog();
        assertEquals("Ann", ((EditText) dialog.findViewById(R.id.editText_address)).getText().toString());
        EditText latitude = dialog.findViewById(R.id.editText_edit_latitude);
        for (String bad : new String[]{"90.5", "abc"}) {
            latitude.setText(bad);
            click(AlertDialog.BUTTON_POSITIVE);
            assertTrue(dialog.isShowing());
            assertEquals("Latitude/Longitude is not correct.", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, new HandleLiteSQL(app()).get_count());
        latitude.setText("90");
        click(AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        GPSLocationData saved = new HandleLiteSQL(app()).get_all_item().get(0);
        assertEquals("Ann", saved.getLoc_Name());
        assertEquals("90", saved.getLoc_Lati());
        assertEquals("106.5", saved.getLoc_Long());
    }

    @Test
    public void readLocationAsksForGpsWhenOffElseMarksOwnPosition() throws Exception {
        DistanceMatrixServer.start();
        device(false, 10.0, 106.0);
        start(null);
        View button = find(activity.findViewById(R.id.drawer_main), "My location");
        button.performClick();
        assertEquals("GPS is off. Click GPS settings and turn GPS on.", dialogTitle());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());

        device(true, 10.0, 106.0);
        button.performClick();
        waitFor(() -> marker("Me") != null && marker("Me").getSnippet().contains("km"));
        assertEquals(10.0, map.camera.target.latitude, 0);
        assertEquals(15.5f, map.camera.zoom, 0);
    }

    static View find(View view, String text) {
        // Depth-first search for the first TextView (buttons included) whose text equals the given
        // string, in child order; null when none does.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void optionsMenuTogglesMapTypeExitsOpensSearchesAndZoomsAll() throws Exception {
        DistanceMatrixServer.start();
        device(true, 10.0, 106.0);
        friends();
        start("me@x.com");
        menu(R.id._change_map_type);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.mapType);
        menu(R.id._change_map_type);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.mapType);

        menu(R.id._main_menu_Exit);
        assertEquals("Exit", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog().dismiss();

        menu(R.id._main_menu_zoom_all);
        assertNull(map.camera);

        menu(R.id._main_menu_open);
        ShadowActivity.IntentForResult open = forResult();
        assertEquals(LocationListActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals(1, open.requestCode);
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("1", "Home").putExtra("2", "10.2").putExtra("3", "106.2"));
        waitFor(() -> marker("Me") != null && marker("Me").getSnippet().contains("km"));
        assertEquals(10.2, marker("Me").getPosition().latitude, 0);
        assertEquals(10.2, map.camera.target.latitude, 0);

        menu(R.id._main_menu_search);
        ShadowActivity.IntentForResult search = forResult();
        assertEquals(2, search.requestCode);
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, 10.3).putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, 106.3));
        waitFor(() -> marker("Me").getPosition().latitude == 10.3);

        // After the permission answer, zoom all fits Ann's point as the northeast corner. Bob at
        // 11.0,107.0 and the pending Cid lie outside those bounds, and the southwest corner
        // reaches the searched point at 10.3.
        permissionGranted();
        menu(R.id._main_menu_zoom_all);
        assertEquals(10.5, map.camera.bounds.northeast.latitude, 0);
        assertEquals(106.5, map.camera.bounds.northeast.longitude, 0);
        assertTrue(map.camera.bounds.southwest.latitude <= 10.3);
    }

    @Test
    public void eventOpensOnlineListAndItsResultAsksThatMemberOnce() throws Exception {
        friends();
        start("me@x.com");
        permissionGranted();
        menu(R.id._main_menu_event);
        ShadowActivity.IntentForResult event = forResult();
        assertEquals(OnlineListActivity.class.getName(), event.intent.getComponent().getClassName());
        assertEquals(5, event.requestCode);
        assertEquals("me@x,com", event.intent.getStringExtra("key"));
        assertEquals("Me", event.intent.getStringExtra("username"));

        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("1", "dan@x.com"));
        idle();
        assertEquals("false", value("Mapping/me@x,com!dan@x,com/status"));
        assertEquals("dan@x,com", value("Mapping/me@x,com!dan@x,com/to"));
        activity.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("1", "ann@x.com"));
        idle();
        assertNull(value("Mapping/me@x,com!ann@x,com"));
    }

    @Test
    public void drawerOpensContactsSharesRatesAndShowsAboutAndLicence() throws Exception {
        start(null);
        drawer(R.id.drawer_menu_contact);
        assertEquals(ContactActivity.class.getName(), nextStarted().getComponent().getClassName());
        drawer(R.id.drawer_menu_share_app);
        assertTrue(shared(nextStarted()).endsWith("https://play.google.com/store/apps/details?id=vn.synevel.etrack"));
        drawer(R.id.drawer_menu_rate_me);
        assertEquals("market://details?id=vn.synevel.etrack", nextStarted().getData().toString());
        drawer(R.id.drawer_menu_info);
        assertEquals("Version 1.0", ((TextView) dialog().findViewById(R.id.textView_about_version)).getText().toString());
        drawer(R.id.drawer_menu_active_full);
        TextView check = dialog().findViewById(R.id.textView_license_ok);
        assertEquals("License is valid", check.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colourTitle), check.getCurrentTextColor());
        expire();
        drawer(R.id.drawer_menu_active_full);
        check = dialog().findViewById(R.id.textView_license_ok);
        assertEquals("License has expired", check.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.colourWrong), check.getCurrentTextColor());
    }

    void expire() {
        // Writes a past stamp into the Info row named okdate; from then on the licence checks
        // treat the licence as expired.
        new HandleLiteSQL(app()).getWritableDatabase().execSQL("UPDATE Info SET Value = ? WHERE Name = 'okdate'", new Object[]{"20200101000000"});
    }

    @Test
    public void bottomShareBackDialogAndOfflineOnDestroy() throws Exception {
        start("me@x.com");
        permissionGranted();
        activity.findViewById(R.id.bottom_menu_share).performClick();
        assertEquals("Map http://maps.google.com/?q=0.0,0.0|", shared(nextStarted()));
        activity.onBackPressed();
        assertEquals("Sorry for this inconvenience. Please rate us if you like the app.", dialogTitle());
        dialog().dismiss();
        controller.destroy();
        assertEquals(false, value("Members/me@x,com/online"));
    }

    @Test
    public void expiredLicenceShowsAdAndWarningAndOpensListOnlyWhenAdCloses() throws Exception {
        start(null);
        expire();
        InterstitialAd interstitial = field(activity, "mInterstitialAd");
        menu(R.id._main_menu_open);
        assertEquals(1, interstitial.showCount);
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("License expired: watch the ad to get a new license", ShadowToast.getTextOfLatestToast());
        // Reads the toast's background colour, which needs the view DeviceToast supplies.
        assertEquals(Color.RED, ((ColorDrawable) toast.getView().getBackground()).getColor());
        assertNull(forResult());

        interstitial.adListener.onAdLeftApplication();
        assertTrue(new HandleLiteSQL(app()).check_valied_lisence());
        interstitial.adListener.onAdClosed();
        assertEquals(1, forResult().requestCode);
        assertTrue(((InterstitialAd) field(activity, "mInterstitialAd")) != interstitial);
    }

    @Test
    public void leavingThroughTheBannerExtendsTheLicence() throws Exception {
        start(null);
        expire();
        ((AdView) activity.findViewById(R.id.adView)).adListener.onAdLeftApplication();
        assertTrue(new HandleLiteSQL(app()).check_valied_lisence());
    }
}
