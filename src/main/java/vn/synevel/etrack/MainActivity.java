/*
 * Runs the main map screen of a location-sharing app. It draws the user's own pin and live pins
 * for linked accounts, and lets the user save, share, navigate to or chat about a selected pin.
 * Map long-presses, search results, saved-location picks and the locate action all go through
 * UpdateMaker. UpdateMaker geocodes on a worker thread, asks a distance service for the driving
 * route, and posts mUpdateResult_UpdateMap, which redraws the own marker on the main thread from
 * shared fields. Once the map is ready and location permission is granted, a stored or freshly
 * signed-in email drives load_friends, which keeps two marker lists in step with the Firebase
 * Mapping and Members nodes. Banner and interstitial ads run on timers, and an unlicensed user
 * sees an interstitial before the saved-location list opens.
 */
package vn.synevel.etrack;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map-ready callback, drawer-item listener and sign-in connection-failure
 * listener, so the framework calls onMapReady, onNavigationItemSelected and onConnectionFailed;
 * nothing in this class calls them directly.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback, NavigationView.OnNavigationItemSelectedListener {
    /**
     * Chooses whether the own-marker redraw also applies the zoom field. UpdateMaker's worker
     * thread sets it before the redraw is posted.
     */
    boolean _zoom=false;
    /**
     * Zoom level used when _zoom is true. Larger values show a smaller area around the own pin.
     */
    float zoom=15.5f;
    /**
     * Map type index cycled by the change-map-type menu item: 1 shows the normal map, 2 the
     * satellite view.
     */
    Integer map_type=1;
    /**
     * Position of the own marker. UpdateMaker's worker thread and onActivityResult write it;
     * mUpdateResult_UpdateMap reads it on the main thread.
     */
    Double _latitude=0.0,_longitude=0.0;
    /**
     * Address text used as the own marker's title after line wrapping. It comes from geocoding or
     * from the save dialog's edited address.
     */
    String _my_address="";
    /**
     * When true, the redraw moves the camera to the own marker. A long-press passes false so the
     * user's view stays where it is.
     */
    Boolean _move_center=false;
    int i=0;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * looper. Runnables posted to it may therefore touch views and the map.
     */
    final Handler mHandler_UpdateMap = new Handler();
    /**
     * Rebuilds the own marker from the fields UpdateMaker sets. It is posted twice per update,
     * once after geocoding and once after the distance reply, so whichever run comes later shows
     * the newest distance text.
     */
    Runnable mUpdateResult_UpdateMap = new Runnable() {
        public void run() {
            String str = _latitude + "," + _longitude;
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(_latitude,_longitude));
            String add_final = "";
            // j counts characters since the last inserted break, and once more than 35 have passed
            // the next space gets a newline after it. For a 50-character address with spaces at
            // index 20 and 40, j reaches 41 at index 40, so the break goes after the second space
            // and the first line holds 41 characters.
            int j=0;
            for(int i=0; i<_my_address.length();i++)
            {
                j++;
                add_final=add_final+_my_address.substring(i,i+1);
                if(j>35)
                {
                    if(_my_address.substring(i,i+1).equals(" "))
                    {
                        add_final=add_final+"\n";
                        j=0;
                    }
                }
            }
            // Inflates the custom pin layout and labels it "Me" on red. The view is later rendered
            // to a bitmap for the marker icon.
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);

            TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
            numTxt.setBackgroundColor(Color.RED);
            numTxt.setText("Me");
            ImageView imageView = marker.findViewById(R.id.maker_textView_icon);
            imageView.setImageResource(R.drawable.location_me);

            // Registers a one-shot layout listener whose only job is to unregister itself on the
            // next layout pass. Below API 16, removeGlobalOnLayoutListener is the method name that
            // exists.
            final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
            if (mapView.getViewTreeObserver().isAlive()) {
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi") // We check which build version we are using.
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
            }

                // The first snippet line holds the raw "lat,lng"; the second holds the distance
                // and duration text. Both read "..." until the distance reply arrives, because
                // UpdateMaker resets them first. They stay that way when no own location was
                // available and no request was sent.
                String snip= str + "\n" + getString(R.string.Distance) + " "+_distance+"|" + _duration+ getString(R.string.byCar);
                markerOptions.title(add_final);
                markerOptions.flat(true);
                markerOptions.snippet(snip);
                markerOptions.flat(false);
                // The icon is a bitmap snapshot of the inflated view made by
                // createDrawableFromView, so any later label change needs a new bitmap.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                markerOptions.visible(true);
                // An existing own marker is removed and re-added rather than edited. Only this
                // replacement branch opens the info window when _show_label is set, so the very
                // first marker shows none. The "Me" tag lets the marker-click handler keep the
                // chat button hidden for this pin.
                if(my_marker!=null)
                {
                    my_marker.remove();
                    my_marker=mMap.addMarker(markerOptions);
                    my_marker.setTag("Me");
                    if(_show_label) my_marker.showInfoWindow();
                    my_marker.setFlat(false);
                }
                else
                {
                    my_marker=mMap.addMarker(markerOptions);
                    my_marker.setTag("Me");
                    my_marker.setFlat(false);
                }
                my_marker.setDraggable(true);
                // With _zoom set, the camera goes to both the position and the zoom; otherwise
                // only the centre changes and the user's zoom is kept. _zoom_animation chooses
                // between animated and instant movement.
                if(_move_center) {
                    CameraUpdate location;
                    if (_zoom)
                    {
                        location = CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude, _longitude), zoom);
                    } else {
                        location = CameraUpdateFactory.newLatLng(new LatLng(_latitude, _longitude));
                    }
                    if (_zoom_animation) {
                        mMap.animateCamera(location);
                    } else {
                        mMap.moveCamera(location);
                    }
                }
                // Hides the spinner that UpdateMaker showed. Because the runnable is posted twice,
                // the spinner disappears at the first redraw.
                progressBar_main.setVisibility(View.INVISIBLE);
            }
    };

    /**
     * _duration and _distance hold display text from the distance reply. UpdateMaker resets them
     * to "..." at the start of each call.
     */
    String _duration="";
    String _distance="";
    /**
     * _show_label and _zoom_animation are copied from UpdateMaker's arguments by its worker thread
     * just before each redraw is posted.
     */
    boolean _show_label =false;
    boolean _zoom_animation=false;
    /**
     * maker_address, maker_lati and maker_longi describe the last clicked marker. They feed the
     * save dialog, sharing and the navigation intent.
     */
    String maker_address="";
    /**
     * Tag and title of the last clicked pin. The chat button passes them to MessageActivity.
     */
    String chat_to_id="";
    String chat_to_username="";
    Location locationA;
    LocationListener locationListenerGPS;
    LocationManager locationManager;
    Marker my_marker;
    /**
     * map_ready is set true in onMapReady, and only when a location permission was already granted
     * at that moment.
     */
    Boolean read_current_location=false;
    Boolean map_ready=false;
    double maker_lati, maker_longi;
    /**
     * Local SQLite helper for the stored sign-in, saved locations and license date. It is created
     * in onCreate, so no callback may use it before that.
     */
    HandleLiteSQL handleLiteSQL;
    private InterstitialAd mInterstitialAd;
    FirebaseDatabase firebaseDatabase;
    DatabaseReference databaseReference;
    /**
     * Account display name and dotted email. They are loaded from SQLite or set after Google
     * sign-in, and the drawer's share button sends the email.
     */
    String google_username ="";
    String google_email ="no@gmail.com";
    /**
     * Mirrors the drawer switch: true while this screen has MainServices started.
     */
    Boolean google_online=true;
    String google_phone="";
    AdView adView=null;
    protected PowerManager.WakeLock mWakeLock;
    GoogleApiClient googleApiClient;
    /**
     * Helper for GPS state, internet checks and the last fix. It is built in onCreate with the
     * application context and used by GetAddress and Read_Location_Address.
     */
    GPSLocation gpsLocation=null;
    /*-------------------Hander for Address-----------------------*/
    final Handler mHandler_Adsress = new Handler();
    /**
     * Main-looper handler plus text fields for an address result. The runnable below parses the
     * text fields into the numeric position.
     */
    final Handler mHandler_Location_Address = new Handler(Looper.getMainLooper());
    String mResult="";
    String _address_by_google="...";
    String _latitude_txt="...";
    String _longitude_txt="...";
    /**
     * _latitude_txt and _longitude_txt must hold numeric text before this runs, because
     * Double.valueOf throws NumberFormatException on the "..." starting values.
     */
    Runnable mUpdateResults_Location_Address = new Runnable() {
        public void run() {
            _my_address=_address_by_google;
            _latitude=Double.valueOf(_latitude_txt);
            _longitude=Double.valueOf(_longitude_txt);
            progressBar_main.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Reused scratch slots: each assignment replaces the previous query reference. Listeners are
     * kept in separate fields and lists so they can still be removed later.
     */
    Query query,query_add,query_remove;
    /**
     * Listeners on the Mapping queries, one for entries addressed to this user and one for entries
     * this user created. They are kept so onDestroy can detach them.
     */
    ValueEventListener mappingListener_requested,mappingListener_shared;
    DrawerLayout drawerLayout;
    /**
     * Tells the interstitial's close handler whether to share the selected pin or open the
     * saved-location list. The open-list menu item sets it false.
     */
    Boolean share_click=false;
    /**
     * Bottom-bar handler. Only the share item has an action, and returning true for every item
     * lets the bar mark the tapped item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.bottom_menu_share:
                    share_location();
                    break;
            }
            return true;
        }
    };
    /**
     * Drawer handler. It opens contacts, shares the store link, opens the store page, or shows the
     * about or license dialog, then always closes the drawer and reports the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        if (id == R.id.drawer_menu_contact) {
            Intent intent = new Intent(this,ContactActivity.class);
            startActivity(intent);
        } else if (id == R.id.drawer_menu_share_app) {
            // The share text is a localized prefix followed by the store page URL built from this
            // package name.
            String message = getString(R.string.DowloadSmartAppAt) + "https://play.google.com/store/apps/details?id=" + getPackageName();
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(share, getString(R.string.ShareApplicationTo)));
        } else if (id == R.id.drawer_menu_rate_me) {
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+getPackageName()));
            startActivity(rateIntent);
        }
        else if (id == R.id.drawer_menu_info) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mview = getLayoutInflater().inflate(R.layout.activity_about, null);
            TextView textView_about_version=mview.findViewById(R.id.textView_about_version);
            // versionName comes from the package manager. If the lookup fails, the version text
            // keeps its layout default and only a log line is written.
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                textView_about_version.setText("Version "+pInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("Catch Error", "NameNotFoundException");
            }
            builder.setTitle(R.string.about);
            builder.setIcon(R.drawable.ic_about_me);
            builder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setView(mview);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        else if (id == R.id.drawer_menu_active_full) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View mview = getLayoutInflater().inflate(R.layout.activity_license_info, null);
            TextView textView_license_to =mview.findViewById(R.id.textView_license_to);
            // Shows the stored license date, then sets the status text and colour from
            // check_valied_lisence.
            textView_license_to.setText(getString(R.string.license_to)+handleLiteSQL.get_lisence_datetime());

            TextView textView_license_check=mview.findViewById(R.id.textView_license_ok);
            if(handleLiteSQL.check_valied_lisence())
            {
                textView_license_check.setText(R.string.license_ok);
                textView_license_check.setTextColor(getResources().getColor(R.color.colourTitle));
            }
            else
            {
                textView_license_check.setText(R.string.license_out_of);
                textView_license_check.setTextColor(getResources().getColor(R.color.colourWrong));
            }
            builder.setTitle(R.string.LicenseInfomation);
            builder.setIcon(R.drawable.ic_license);
            builder.setNegativeButton(R.string.Close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setView(mview);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Runs for every item, including those that start another activity, so the drawer is
        // already closed when the user returns.
        DrawerLayout drawer = findViewById(R.id.drawer_main);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Left empty. The sign-in path passes this activity to enableAutoManage, which requires a
     * connection-failure listener.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
    /**
     * Back never simply finishes the activity. Both dialog buttons kill the process; the rate
     * button first launches the store page.
     */
    @Override
    public void onBackPressed()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(R.string.SoryForThusInconvenientPlsRateUsIfULike);
        builder.setIcon(R.drawable.ic_rate);
        builder.setPositiveButton(R.string.RateMe, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="+getPackageName()));
                startActivity(rateIntent);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        builder.show();
    }
    RequestQueue queue;
    /**
     * Requests the driving route between the origin and destination strings, each in "lat,lng"
     * form. It reads rows[0].elements[0].distance.text and duration.text into _distance and
     * _duration, then posts the own-marker redraw. A JSON error leaves the "..." values that
     * UpdateMaker set but still redraws. A network error only logs, so the geocode redraw stays
     * the last one.
     */
    private void Lat_lng_Calc(JSONObject locationJsonObject) throws JSONException {
        // The queue is created on first use and stopped in onDestroy.
        if (queue == null) queue = Volley.newRequestQueue(this);
        // Origin and destination come from UpdateMaker, for example "10.5,106.7", and are placed
        // in the query string as given.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + locationJsonObject.getString("origin") + "&destinations=" + locationJsonObject.getString("destination")+"&mode=driving&language=en-EN&sensor=false";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                try {
                    JSONObject jsonRespRouteDistance = new JSONObject(response);
                    // Only the first row and first element are read. The request has one origin
                    // and one destination, so that pair is the route. A reply missing any of these
                    // keys throws JSONException and lands in the catch.
                    JSONObject jsonRespRouteDistance1 = jsonRespRouteDistance.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("distance");
                    _distance = jsonRespRouteDistance1.get("text").toString();
                    jsonRespRouteDistance1 = jsonRespRouteDistance.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("duration");
                    _duration = jsonRespRouteDistance1.get("text").toString();

                    Log.e("Distance:","final value "+_distance);
                    Log.e("Distance:","final value "+_duration);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Volley delivers this callback on the main thread. Posting to the main-looper
                // handler queues the redraw to run after this callback returns.
                mHandler_UpdateMap.post(mUpdateResult_UpdateMap);
            }
        }, new Response.ErrorListener() { @Override public void onErrorResponse(VolleyError error) { Log.e("Distance:","VolleyError error");} });
        queue.add(stringRequest);
    }
    /**
     * Central entry point for moving the own marker; map long-press, saved-location pick, place
     * search, the locate action and the first fix after sign-in all call it. Without a location
     * permission it only logs. Otherwise it shows the spinner and starts a distance request from
     * the map's own location when one is known. It then hands geocoding and the field updates to a
     * worker thread, whose result mUpdateResult_UpdateMap draws.
     */
    public void UpdateMaker (LatLng latLng, Boolean move_center, boolean show_label, boolean zoom_enable, boolean _animation) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                Log.e("mMap","Not permission");
            }
            else
            {
                Log.e("mMap","Ok ready");
                // Needs the permission checked just above. Enabling the my-location layer is also
                // what lets getMyLocation return a fix; it returns null until the layer has one.
                mMap.setMyLocationEnabled(true);
                progressBar_main.setVisibility(View.VISIBLE);
                Location location = mMap.getMyLocation();
                JSONObject locationJsonObject = new JSONObject();
                // Reset before the request so the redraw from the geocode thread shows
                // placeholders rather than the previous route.
                _distance="...";
                _duration="...";
                Log.e("Distance","xxx...........");
                // With no own location there is no origin, so no distance request is sent and the
                // snippet keeps its placeholders.
                if(location!=null) {
                    try {
                        String str_start = String.valueOf(location.getLatitude());
                        str_start += "," + String.valueOf(location.getLongitude());

                        String str_dest = String.valueOf(latLng.latitude);
                        str_dest += "," + String.valueOf(latLng.longitude);

                        locationJsonObject.put("origin", str_start);
                        locationJsonObject.put("destination", str_dest);
                        Lat_lng_Calc(locationJsonObject);
                        // These logs run before the asynchronous reply arrives, so they print the
                        // "..." placeholders.
                        Log.e("Distance:","final value1 "+_distance);
                        Log.e("Distance:","final value1 "+_duration);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Distance","JSONException");
                    }
                }

               // GetAddress calls the Geocoder, which blocks on network I/O, so it runs here
               // rather than on the main thread. Every shared field is written before the redraw
               // is posted.
               Thread thread = new Thread(){
                   public void run() {
                        _latitude=latLng.latitude;
                        _longitude=latLng.longitude;
                        _my_address=GetAddress(latLng);
                        _move_center=move_center;
                        _show_label=show_label;
                        _zoom=zoom_enable;
                        _zoom_animation=_animation;
                        mHandler_UpdateMap.post(mUpdateResult_UpdateMap);
                   }
               };
                thread.start();
            }
    }
    /**
     * Returns the first address line for the point. It returns a no-internet string when the
     * helper reports no connection, and a no-address string when the lookup fails or finds
     * nothing. The call blocks, so it must not run on the main thread.
     */
    public String GetAddress(LatLng latLng)
    {
        String full_add="";
        Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses=null;
        if(!gpsLocation.isInternetConnection())
        {
            full_add=getString(R.string.NoInterNet);
        }
        else {
            try {
                // Asks for at most one result. An IOException is swallowed and leaves addresses
                // null, which falls through to the no-address text.
                addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
            } catch (IOException e) {
            }
            if (addresses != null && addresses.size() > 0) {
                String add = addresses.get(0).getAddressLine(0);
                if(add!="") full_add = add;
            }
            if (full_add.equals("")) full_add = getString(R.string.NoAddress);
        }
        return full_add;
    }
    /**
     * Renders a detached view to a bitmap sized to its measured content. The context must be an
     * Activity, because its window manager supplies the screen size. The screen pixel counts
     * passed to measure carry no MeasureSpec mode bits, so they act as UNSPECIFIED and the
     * wrap-content view takes its natural size. The bitmap uses only that measured width and
     * height, and a view measuring zero would make createBitmap throw.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Null until onMapReady runs. Read_Location_Address is the only method here that checks for
     * that.
     */
    private GoogleMap mMap;
    /**
     * Scratch fields written by the requested and shared friend listeners. Each listener reads its
     * field right after writing it, so these hold only the most recent friend's name.
     */
    String name1="";
    String name2="";
    /**
     * Handles the location request that onMapReady makes with code 1, checking only the first
     * result, fine location. A stored email goes straight to load_friends; otherwise Google
     * sign-in starts with code 4, and onActivityResult finishes it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:

                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    google_email = handleLiteSQL.get_system_email();
                    if (!google_email.equals("")) {
                        google_email_node = google_email.replace('.', ',');
                        google_username = handleLiteSQL.get_system_username();
                        load_friends();
                    }
                    else
                    {
                        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
                        // enableAutoManage ties the client's connect and disconnect to this
                        // activity's lifecycle and routes failures to onConnectionFailed.
                        googleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions).build();
                        Intent intent=Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                        startActivityForResult(intent, 4);
                    }
                }
                break;
        }
    }
    /**
     * Called once the fragment's map exists. It configures the map UI, creates the Firebase root
     * reference, and wires the info window, floating buttons and map gestures, then asks for
     * location and SMS permission. load_friends depends on databaseReference set here and is
     * reached only through this method's permission request.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Padding shifts the map's controls and its camera centre, in pixels: 10 left and right,
        // 200 at the top, 20 at the bottom.
        mMap.setPadding(10,200,10,20);
        mMap.setIndoorEnabled(true);
        mMap.setBuildingsEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setZoomGesturesEnabled(true);
        mMap.getUiSettings().setScrollGesturesEnabled(true);
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);


        NavigationView navigationView = findViewById(R.id.navigativeView_Main);
        navigationView.setNavigationItemSelectedListener(this);

        firebaseDatabase = FirebaseDatabase.getInstance();
        databaseReference=firebaseDatabase.getReference();

        // Returning null from getInfoWindow keeps the default window frame and uses
        // getInfoContents for the inside. That stacks the bold title over the snippet, so the
        // multi-line snippets set elsewhere show in full.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public View getInfoContents(Marker marker) {

                LinearLayout info = new LinearLayout(MainActivity.this);
                info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                info.setOrientation(LinearLayout.VERTICAL);

                TextView title = new TextView(MainActivity.this);

                title.setTextSize(12);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.START);
                title.setTypeface(null, Typeface.BOLD);
                title.setText(marker.getTitle());

                TextView snippet = new TextView(MainActivity.this);
                snippet.setTextColor(Color.DKGRAY);
                snippet.setTextSize(12);
                snippet.setGravity(Gravity.START);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);

                return info;
            }

        });
        floatingActionButton_save=findViewById(R.id.floatingActionButton_save );
        // Save button: opens a dialog prefilled with the selected pin's address and coordinates.
        // The timestamp is taken when the button is pressed, not when Save is confirmed.
        floatingActionButton_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm:ss");
                final String datetime_str = sdf.format(Calendar.getInstance().getTime());
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                View mview = getLayoutInflater().inflate(R.layout.activity_enter_name, null);

                final EditText editText_edit_address = mview.findViewById(R.id.editText_address);
                editText_edit_address.setText(maker_address);
                editText_edit_address.setSelection(editText_edit_address.getText().length());

                final EditText editText_edit_latitude = mview.findViewById(R.id.editText_edit_latitude);
                editText_edit_latitude.setText(String.valueOf(maker_lati));
                editText_edit_latitude.setSelection(editText_edit_latitude.getText().length());

                final EditText editText_edit_longitude = mview.findViewById(R.id.editText_edit_longitude);
                editText_edit_longitude.setText(String.valueOf(maker_longi));
                editText_edit_longitude.setSelection(editText_edit_longitude.getText().length());

                builder.setTitle(R.string.SaveLocation);
                builder.setIcon(R.drawable.ic_save);
                builder.setPositiveButton(R.string.Save, null); //Set to null. We override the onclick
                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                builder.setView(mview);
                final AlertDialog dialog = builder.create();
                // The positive button's listener is replaced after the dialog is shown, because a
                // builder-set listener always dismisses the dialog. This way invalid input keeps
                // the dialog open with a toast.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                    @Override
                    public void onShow(DialogInterface dialog) {

                        Button button_pos = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        button_pos.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // First check: both fields must parse as numbers. The second check
                                // then asks GPSLocation.isValidLatLng whether the values are in
                                // range.
                                try {
                                    Double.parseDouble(editText_edit_latitude.getText().toString());
                                    Double.parseDouble(editText_edit_longitude.getText().toString());
                                } catch (NumberFormatException e) {
                                    Toast toast = Toast.makeText(MainActivity.this, R.string.LaLongNotCorrect, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    return;
                                }
                                GPSLocation gpsLocation = new GPSLocation(MainActivity.this);
                                if (!gpsLocation.isValidLatLng(Double.parseDouble(editText_edit_latitude.getText().toString()), Double.parseDouble(editText_edit_longitude.getText().toString()))) {
                                    Toast toast = Toast.makeText(MainActivity.this, R.string.LaLongNotCorrect, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    // The saved row keeps the coordinates exactly as typed, along
                                    // with the address and timestamp. The own marker is not
                                    // redrawn; only _my_address changes.
                                    HandleLiteSQL handleLiteSQL = new HandleLiteSQL(getApplicationContext());
                                    handleLiteSQL.add_item(new GPSLocationData(editText_edit_address.getText().toString(), editText_edit_latitude.getText().toString(), editText_edit_longitude.getText().toString(), datetime_str));
                                    _my_address = editText_edit_address.getText().toString();
                                    editText_edit_latitude.setText(editText_edit_latitude.getText().toString());
                                    editText_edit_longitude.setText(editText_edit_longitude.getText().toString());
                                    dialog.dismiss();
                                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.LocationSavedTotal), Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        });
                    }
                });
                dialog.show();


            }
        });
        floatingActionButton_share=findViewById(R.id.floatingActionButton_share);
        // All four action buttons start hidden and appear only after a marker click.
        floatingActionButton_save.hide();
        floatingActionButton_share.hide();
        floatingActionButton_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share_location();
            }
        });
        // Records the clicked pin for save, share, navigation and chat, then shows the buttons.
        // Returning true consumes the event, so the map neither centres on the marker nor opens
        // its window by itself; the window is opened here explicitly.
        mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                floatingActionButton_save.hide();
                floatingActionButton_share.hide();
                floatingActionButton_direct.hide();
                floatingActionButton_chat.hide();
                marker.showInfoWindow();
                maker_lati=marker.getPosition().latitude;
                maker_longi=marker.getPosition().longitude;
                maker_address=marker.getTitle();
                floatingActionButton_save.show();
                floatingActionButton_share.show();
                floatingActionButton_direct.show();
                if(marker.getTag()!="Me") floatingActionButton_chat.show();
                // Friend markers are tagged with their email in dotted form, so chat_to_id is an
                // email; for the own marker it is "Me".
                chat_to_id=marker.getTag().toString();
                chat_to_username=marker.getTitle();
                return true;
            }
        });

        // Navigation button. The geo URI centres on 0,0, but its q parameter carries "lat,lng
        // (label)", which map apps show as a labelled pin.
        floatingActionButton_direct=findViewById(R.id.floatingActionButton_direct );
        floatingActionButton_direct.hide();
        floatingActionButton_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + maker_lati + "," + maker_longi + " (" + maker_address + ")"));
                startActivity(intent);
            }
        });

        floatingActionButton_chat=findViewById(R.id.floatingActionButton_chat );
        // MessageActivity reads its parties from extras "1" to "4": the own comma-form node, the
        // own name, the pin's tag and the pin's title.
        floatingActionButton_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,MessageActivity.class);
                intent.putExtra("1", google_email_node);
                intent.putExtra("2", google_username);
                intent.putExtra("3", chat_to_id);
                intent.putExtra("4", chat_to_username);
                startActivity(intent);
            }
        });
        // A plain tap on the map clears the pin selection by hiding the buttons.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
        {
            @Override
            public void onMapClick(LatLng latLng) {
                floatingActionButton_save.hide();
                floatingActionButton_share.hide();
                floatingActionButton_direct.hide();
                floatingActionButton_chat.hide();
            }
        });
        // A long press moves the own marker to the pressed point. It keeps the camera, shows the
        // label, leaves the zoom unchanged and animates.
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                floatingActionButton_save.hide();
                floatingActionButton_share.hide();
                floatingActionButton_direct.hide();
                floatingActionButton_chat.hide();
                UpdateMaker(latLng, false, true,false,true);
            }
        });


        // requestPermissions is asynchronous. Its answer arrives in onRequestPermissionsResult
        // with code 1, which is what starts sign-in and load_friends. The check right after it
        // only passes when the permission was granted on an earlier run.
        ActivityCompat.requestPermissions(MainActivity.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS}, 1);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,  Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            Log.e("mMap","Not permission");
        }
        else
        {
            Log.e("mMap","Ok ready");
            mMap.setMyLocationEnabled(true);
            map_ready=true;
        }

    }
    /**
     * Adds the main option menu items that onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Moves the own marker to the map's current location. If GPS is off, it offers the location
     * settings instead. It does nothing until the map is ready and a location permission is held.
     * When the layer has no fix yet, it shows a retry toast only if ShowMsgWhenErr is true.
     */
    protected void Read_Location_Address(boolean ShowMsgWhenErr)
    {
        // Clears the previous address so nothing stale shows while a new one is looked up.
        mResult="";
        _my_address="";
        if (!gpsLocation.CheckGPSOn()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.GPSOff_ClickGPSSettingAndTurnGPSOn);
            builder.setPositiveButton(R.string.GPS_Settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            builder.setNegativeButton(R.string.No, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        else {
            if (mMap!=null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==PackageManager.PERMISSION_GRANTED ||  ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==PackageManager.PERMISSION_GRANTED))
            {
                mMap.setMyLocationEnabled(true);
                locationA=mMap.getMyLocation();
                if(locationA!=null) {
                    // Centre, label, zoom and animate: the full move used for the locate action.
                    UpdateMaker(new LatLng(locationA.getLatitude(), locationA.getLongitude()), true, true, true, true);
                }
                else
                {
                    if(ShowMsgWhenErr)
                    {
                        Toast.makeText(this,R.string.WeCanNotReadLocationTryAgain,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
    /**
     * Selection action buttons, all found in onMapReady. They stay hidden until a marker is
     * clicked.
     */
    FloatingActionButton floatingActionButton_save,floatingActionButton_share,floatingActionButton_direct,floatingActionButton_chat;
    /**
     * Shares text containing a maps link for the selected pin and its address cut to 30
     * characters, joined with "|". A 45-character address becomes its first 30 characters plus
     * "...", 33 in all.
     */
    public void share_location()
    {
        String txt="";
        if(maker_address.length()>30)
        {
           txt= maker_address.substring(0,30) + "...";
        }
        else
        {
           txt=maker_address;
        }
        String message = "Map http://maps.google.com/?q="+String.valueOf(maker_lati)+","+String.valueOf(maker_longi)+"|"+txt;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(share, getString(R.string.Shareto)));
    }
    /**
     * Request codes used with onActivityResult: 1 for the saved-location list, 2 for place search,
     * 4 for Google sign-in, 5 for the online list.
     */
    private static final int Autocomplete_Request_Code=2;
    ProgressBar progressBar_main;
    /**
     * Dispatches results by request code. Codes 1 and 2 move the own marker, 4 completes sign-in
     * and calls load_friends, and 5 creates a pending Mapping link to the chosen account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case 1:
                if(resultCode==RESULT_OK){
                    // LocationListActivity returns the address in extra "1" and the latitude and
                    // longitude as text in "2" and "3". A missing extra comes back null and makes
                    // toString throw.
                    String add=data.getStringExtra("1").toString();
                    String lati_data=data.getStringExtra("2").toString();
                    String long_data=data.getStringExtra("3").toString();
                    _my_address=add;
                    _latitude=Double.parseDouble(lati_data);
                    _longitude=Double.parseDouble(long_data);
                    // Centre, label and animate, but keep the zoom. The worker thread later
                    // replaces _my_address with the geocoded one.
                    UpdateMaker(new LatLng(Double.valueOf(lati_data), Double.valueOf(long_data)), true, true,false,true);
                }
                break;
            case Autocomplete_Request_Code:
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    LatLng latLng = place.getLatLng();
                    // A search result gets the full move, including zoom.
                    UpdateMaker(latLng, true, true,true,true);
                }
                break;
            case 4:
                // Case 4 reads the result regardless of resultCode. A failed or cancelled sign-in
                // only shows a toast.
                GoogleSignInResult googleSignInResult=Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if(googleSignInResult.isSuccess())
                {
                    GoogleSignInAccount googleSignInAccount = googleSignInResult.getSignInAccount();
                    assert googleSignInAccount != null;
                    google_username=googleSignInAccount.getDisplayName();
                    google_email=googleSignInAccount.getEmail();
                    // Stores the account in SQLite so the next start skips sign-in, then loads the
                    // linked accounts.
                    google_email_node = google_email.replace('.', ',');

                    handleLiteSQL.add_system_login(google_email,google_username);
                    load_friends();
                }
                else
                {
                    Toast.makeText(this,"Can't connect to google email",Toast.LENGTH_SHORT).show();
                }

                break;
            case 5:
                if(resultCode==RESULT_OK){
                    // The chosen account comes back in dotted form and is converted to the comma
                    // node form to match Mapping entries.
                    String email_online=data.getStringExtra("1").toString().replace('.', ',');
                    // Two single-read queries guard against duplicate links. The first looks for a
                    // link this user created to that account, the second for a link that account
                    // created to this user. Only when neither exists is a new link written under
                    // the key "me!them", for example "a,b@x,com!c@y,com".
                    query = databaseReference.child("Mapping").orderByChild("from").equalTo(google_email_node);
                    query.addListenerForSingleValueEvent(
                            new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                        if (postSnapshot.child("to").getValue().equals(email_online)) {
                                            return;
                                        }
                                    }
                                    query = databaseReference.child("Mapping").orderByChild("to").equalTo(google_email_node);
                                    query.addListenerForSingleValueEvent(
                                            new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                                        if (postSnapshot.child("from").getValue().equals(email_online)) {
                                                            return;
                                                        }
                                                    }

                                                    // Status "false" keeps the link hidden, because both
                                                    // friend listeners in load_friends draw only entries
                                                    // whose status is "true".
                                                    MappingData mappingData=new MappingData(google_email_node,"false",email_online);
                                                    databaseReference.child("Mapping").child(google_email_node+"!"+email_online).setValue(mappingData);
                                                }
                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                }
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                }
                break;
        }
    }

    /**
     * Builds the signed-in part of the screen: the drawer header, the share button and the service
     * switch, then two persistent Mapping listeners. It needs databaseReference and mMap from
     * onMapReady and a set google_email_node. It finishes by drawing the own marker from the last
     * known fix and starting MainServices.
     */
    private void load_friends() {

        NavigationView navigationView= findViewById(R.id.navigativeView_Main);
        View view=navigationView.getHeaderView(0);
        TextView textView_drawer_header_nickname=view.findViewById(R.id.drawer_header_nickname);
        TextView textView_drawer_header_email=view.findViewById(R.id.drawer_header_email);
        textView_drawer_header_nickname.setText(google_username);
        Button button=view.findViewById(R.id.button_share_id);
        button.setOnClickListener(new View.OnClickListener() {
            // Shares the dotted email as this user's ID, then closes the drawer.
            @Override
            public void onClick(View view) {
                String message = google_email;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, getString(R.string.share_eTracks_ID_to)));
                DrawerLayout drawer = findViewById(R.id.drawer_main);
                drawer.closeDrawer(Gravity.START);
            }
        });
        textView_drawer_header_email.setText(google_email);

        GPSLocation gpsLocation=new GPSLocation(this);
        // READ_SMS is requested with code 3, which onRequestPermissionsResult does not handle.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_SMS}, 3);

        // The switch starts and stops MainServices, and turning it off also shows the main
        // screen's stopped notice. Its label starts as running because the service is started at
        // the end of this method.
        final Switch aSwitch_drawer_header_switch_online = view.findViewById(R.id.drawer_header_switch_online);

        aSwitch_drawer_header_switch_online.setTextColor(Color.BLACK);
        aSwitch_drawer_header_switch_online.setText("Service Running");
        aSwitch_drawer_header_switch_online.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TextView textView= findViewById(R.id.textView_main_service);
                if(b) {
                    aSwitch_drawer_header_switch_online.setTextColor(Color.BLACK);
                    aSwitch_drawer_header_switch_online.setText("Service Running");
                    textView.setVisibility(View.INVISIBLE);
                    google_online=true;
                    Intent intent = new Intent(getApplicationContext(), MainServices.class);
                    startService(intent);

                }
                else
                {
                    aSwitch_drawer_header_switch_online.setTextColor(Color.RED);
                    aSwitch_drawer_header_switch_online.setText("Service Stopped");
                    textView.setVisibility(View.VISIBLE);
                    google_online=false;
                    stopService(new Intent(MainActivity.this, MainServices.class));

                }
            }
        });

        // Watches accounts that created a link to this user. Each change rebuilds the whole
        // requested list. Every old marker and its two listeners are removed first, then markers
        // are recreated for entries whose status is "true".
        query = databaseReference.child("Mapping").orderByChild("to").equalTo(google_email_node);
        mappingListener_requested = query.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Teardown works only through the stored MakerManagerClass entries, so
                        // every listener added below has to be recorded in that list to be
                        // removed.
                        for (int i = 0; i < makerManagerClasses_requested.size(); i++) {
                            query_remove = databaseReference.child("Members").child(makerManagerClasses_requested.get(i).getGoogle_acount());
                            query_remove.removeEventListener(makerManagerClasses_requested.get(i).getValueEventListener());
                            databaseReference.child("Members").child(google_email_node).child("Chats").removeEventListener(makerManagerClasses_requested.get(i).getMsgCountListener());
                            makerManagerClasses_requested.get(i).getMarker().remove();
                        }
                        makerManagerClasses_requested.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {


                            // Status is compared as text, so only the exact value "true" counts.
                            if (postSnapshot.child("status").getValue().toString().equals("true"))
                            {
                                final String new_google_acount=postSnapshot.child("from").getValue().toString();
                                query_add=databaseReference.child("Members").child(new_google_acount);
                                // The marker starts at 0,0 with a placeholder title and the
                                // offline icon until the member data below arrives.
                                final Marker new_maker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(0.0, 0.0))
                                        .title("Test")
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_offline)));
                                new_maker.setTag(new_google_acount.replace(',', '.'));
                                // Persistent listener on Members/<account>. When online, it moves
                                // the pin to lati and logi and shows the update time. When
                                // offline, only the icon, title and snippet change, so the pin
                                // stays at its last position or at 0,0. The final icon is the pin
                                // layout with the name on a green or grey label, rendered to a
                                // bitmap.
                                ValueEventListener valueEventListener = query_add.addValueEventListener(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                                if (dataSnapshot.exists()) {
                                                    // online, lati, logi, name and upfatedOn are read as
                                                    // text, so these key names must match the member
                                                    // record exactly.
                                                    if (dataSnapshot.child("online").getValue().toString().equals("true")) {
                                                        new_maker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_online));
                                                        double lati = Double.parseDouble(dataSnapshot.child("lati").getValue().toString());
                                                        double logi = Double.parseDouble(dataSnapshot.child("logi").getValue().toString());
                                                        new_maker.setPosition(new LatLng(lati, logi));
                                                        name1 = dataSnapshot.child("name").getValue().toString();
                                                        String upfatedOn = dataSnapshot.child("upfatedOn").getValue().toString();
                                                        new_maker.setTitle(name1);
                                                        new_maker.setSnippet(new_google_acount.replace(',', '.')+"\n" + "Online\n" + "Last update " + upfatedOn);
                                                        new_maker.setTag(new_google_acount.replace(',', '.'));
                                                        ImageView imageView = marker.findViewById(R.id.maker_textView_icon);
                                                        imageView.setImageResource(R.drawable.location_online);
                                                        TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                        numTxt.setBackgroundColor(Color.GREEN);
                                                        numTxt.setText(name1);



                                                    } else {
                                                        new_maker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_offline));
                                                        name1 = dataSnapshot.child("name").getValue().toString();
                                                        new_maker.setTitle(name1);
                                                        new_maker.setSnippet(new_google_acount.replace(',', '.')+"\n" + "Offline ");
                                                        new_maker.setTag(new_google_acount.replace(',', '.'));
                                                        ImageView imageView = marker.findViewById(R.id.maker_textView_icon);
                                                        imageView.setImageResource(R.drawable.location_offline);
                                                        TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                        numTxt.setBackgroundColor(Color.DKGRAY);
                                                        numTxt.setText(name1);
                                                    }

                                                    // The same self-removing layout listener as in the
                                                    // own-marker redraw, calling the API 16 method
                                                    // directly.
                                                    final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                                                    assert mapView != null;
                                                    if (mapView.getViewTreeObserver().isAlive()) {
                                                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @SuppressLint("NewApi")
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                            }
                                                        });
                                                    }
                                                    //---------------Add Msg Count-----------------
                                                    Query query_get_msg_count=databaseReference.child("Members").child(google_email_node).child("Chats").orderByChild("msgEmail").equalTo(new_google_acount.replace(',', '.'));
                                                    // One-off count of this user's chat entries whose
                                                    // msgEmail equals the friend's dotted email. It
                                                    // relabels the pin as "name\nN messages" on a fresh
                                                    // layout without the coloured status label. When it
                                                    // arrives, it replaces the icon set just below.
                                                    query_get_msg_count.addListenerForSingleValueEvent( new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                            View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                                            if (dataSnapshot.exists()) {
                                                                TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                                numTxt.setText(new_maker.getTitle()+"\n"+String.valueOf(dataSnapshot.getChildrenCount())+" "+getResources().getString(R.string.messages));
                                                            }
                                                            else
                                                            {
                                                                TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                                numTxt.setText(new_maker.getTitle());
                                                            }
                                                            new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                                        }
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });
                                                    // Set immediately with the coloured status label.
                                                    // The count reply above arrives later and overwrites
                                                    // it.
                                                    new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                                }
                                            }
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });
                                //---------------Add Msg Count-----------------
                                Query query_get_msg_count=databaseReference.child("Members").child(google_email_node).child("Chats").orderByChild("msgEmail").equalTo(new_google_acount.replace(',', '.'));
                                // Persistent version of the same count, so new chat entries update
                                // the label. It is stored with the marker so the next rebuild or
                                // onDestroy can detach it.
                                ValueEventListener msgCountListener = query_get_msg_count.addValueEventListener( new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                        if (dataSnapshot.exists()) {
                                            TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                            // For example, title "Home" with 3 matching chats
                                            // gives "Home\n3 " followed by the localized messages
                                            // word.
                                            numTxt.setText(new_maker.getTitle()+"\n"+String.valueOf(dataSnapshot.getChildrenCount())+" "+getResources().getString(R.string.messages));
                                        }
                                        else
                                        {
                                            TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                            numTxt.setText(new_maker.getTitle());
                                        }
                                        new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });
                                //Add to list
                                makerManagerClasses_requested.add(new MakerManagerClass(new_google_acount,valueEventListener,new_maker,msgCountListener));
                            }
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        //Shared...

        query = databaseReference.child("Mapping").orderByChild("from").equalTo(google_email_node);
        // Watches accounts this user linked to. The rebuild is the same as for the requested list,
        // but keyed on "to" instead of "from", with an initial online icon and its own name2
        // scratch field.
        mappingListener_shared = query.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (int i = 0; i < makerManagerClasses_shared.size(); i++) {
                            query_remove = databaseReference.child("Members").child(makerManagerClasses_shared.get(i).getGoogle_acount());
                            query_remove.removeEventListener(makerManagerClasses_shared.get(i).getValueEventListener());
                            databaseReference.child("Members").child(google_email_node).child("Chats").removeEventListener(makerManagerClasses_shared.get(i).getMsgCountListener());
                            makerManagerClasses_shared.get(i).getMarker().remove();
                        }
                        makerManagerClasses_shared.clear();
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                            if (postSnapshot.child("status").getValue().toString().equals("true")) {
                                final String new_google_acount=postSnapshot.child("to").getValue().toString();
                                query_add=databaseReference.child("Members").child(new_google_acount);
                                // Shared pins start at 0,0 with the online icon and a placeholder
                                // title until member data arrives.
                                final Marker new_maker = mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(0.0, 0.0))
                                        .title("Test_shared")
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_online)));
                                new_maker.setTag(new_google_acount.replace(',', '.'));
                                // Same member listener as for requested accounts, writing name2
                                // instead of name1.
                                ValueEventListener valueEventListener = query_add.addValueEventListener(
                                        new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                                if (dataSnapshot.exists()) {
                                                    if (dataSnapshot.child("online").getValue().toString().equals("true")) {
                                                        new_maker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_online));
                                                        double lati = Double.parseDouble(dataSnapshot.child("lati").getValue().toString());
                                                        double logi = Double.parseDouble(dataSnapshot.child("logi").getValue().toString());
                                                        new_maker.setPosition(new LatLng(lati, logi));
                                                        name2 = dataSnapshot.child("name").getValue().toString();
                                                        new_maker.setTitle(name2);
                                                        String upfatedOn = dataSnapshot.child("upfatedOn").getValue().toString();
                                                        new_maker.setSnippet(new_google_acount.replace(',', '.')+"\n" + "Online\n" + "Last update " + upfatedOn);

                                                        new_maker.setTag(new_google_acount.replace(',', '.'));
                                                        ImageView imageView = marker.findViewById(R.id.maker_textView_icon);
                                                        imageView.setImageResource(R.drawable.location_online);
                                                        TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                        numTxt.setBackgroundColor(Color.GREEN);
                                                        numTxt.setText(name2);
                                                    } else {
                                                        new_maker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_offline));
                                                        name2 = dataSnapshot.child("name").getValue().toString();
                                                        new_maker.setTitle(name2);
                                                        new_maker.setSnippet(new_google_acount.replace(',', '.')+"\n" + "Offline ");
                                                        new_maker.setTag(new_google_acount.replace(',', '.'));
                                                        ImageView imageView = marker.findViewById(R.id.maker_textView_icon);
                                                        imageView.setImageResource(R.drawable.location_offline);
                                                        TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                        numTxt.setBackgroundColor(Color.DKGRAY);
                                                        numTxt.setText(name2);
                                                    }

                                                    final View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
                                                    if (mapView.getViewTreeObserver().isAlive()) {
                                                        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                                            @SuppressLint("NewApi") // We check which build version we are using.
                                                            @Override
                                                            public void onGlobalLayout() {
                                                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                                                    mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                                } else {
                                                                    mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                }
                                                            }
                                                        });
                                                    }
                                                    //---------------Add Msg Count-----------------
                                                    Query query_get_msg_count=databaseReference.child("Members").child(google_email_node).child("Chats").orderByChild("msgEmail").equalTo(new_google_acount.replace(',', '.'));
                                                    // One-off count, as for requested accounts. It
                                                    // overwrites the icon set below once it arrives.
                                                    query_get_msg_count.addListenerForSingleValueEvent( new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                                            View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                                            if (dataSnapshot.exists()) {
                                                                TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                                numTxt.setText(new_maker.getTitle()+"\n"+String.valueOf(dataSnapshot.getChildrenCount())+" "+getResources().getString(R.string.messages));
                                                            }
                                                            else
                                                            {
                                                                TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                                                numTxt.setText(new_maker.getTitle());
                                                            }
                                                            new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                                        }
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {
                                                        }
                                                    });
                                                    new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                                }
                                            }
                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {
                                            }
                                        });

                                //---------------Add Msg Count-----------------
                                Query query_get_msg_count=databaseReference.child("Members").child(google_email_node).child("Chats").orderByChild("msgEmail").equalTo(new_google_acount.replace(',', '.'));
                                // Persistent count listener, stored with the marker for teardown.
                                ValueEventListener msgCountListener = query_get_msg_count.addValueEventListener( new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        View marker = layoutInflater.inflate(R.layout.activity_maker_layout, null);
                                        if (dataSnapshot.exists()) {
                                            TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                            numTxt.setText(new_maker.getTitle()+"\n"+String.valueOf(dataSnapshot.getChildrenCount())+" "+getResources().getString(R.string.messages));
                                        }
                                        else
                                        {
                                            TextView numTxt = marker.findViewById(R.id.maker_textView_nickname);
                                            numTxt.setText(new_maker.getTitle());
                                        }
                                        new_maker.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(MainActivity.this, marker)));
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                    }
                                });

                                //Add to list
                                makerManagerClasses_shared.add(new MakerManagerClass(new_google_acount,valueEventListener,new_maker,msgCountListener));
                            }
                        }

                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });

        // Marks sign-in and friend loading as done.
        google_acount_ready=true;
        // Uses the local GPSLocation built above. When it has a last fix, the own marker is drawn
        // there with centre, label and zoom, but without animation.
        if(gpsLocation.getLocation()!=null) {
            LatLng latLng=new LatLng(gpsLocation.getLocation().getLatitude(), gpsLocation.getLocation().getLongitude());
            UpdateMaker(latLng, true, true, true, false);
        }

        // Starts MainServices unconditionally after loading, matching the switch's initial running
        // label.
        Intent intent = new Intent(getApplicationContext(), MainServices.class);
        startService(intent);
    }


    /**
     * The drawer toggle gets the first chance, so the home button opens the drawer before menu ids
     * are checked.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()){
            case R.id._change_map_type:
                // map_type alternates between 1 and 2. From 1 it becomes 2 and shows satellite;
                // from 2 it becomes 3, is reset to 1 and shows the normal map.
                map_type++;
                if (map_type > 2) map_type=1;
                switch (map_type)
                {
                    case  1:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case 2:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;
                    case 3:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;
                    case 4:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                }

                break;
            case R.id._main_menu_Exit:
                // Same exit dialog as the back button; both choices end the process.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.SoryForThusInconvenientPlsRateUsIfULike);
                builder.setIcon(R.drawable.ic_rate);
                builder.setPositiveButton(R.string.RateMe, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="+getPackageName()));
                        startActivity(rateIntent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                builder.setNegativeButton(R.string.Exit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                builder.show();
                break;
            case R.id._main_menu_open:
                 // The list is being opened, so the interstitial's close handler must open the
                 // list rather than share.
                 share_click=false;
                // The license is checked only when an interstitial is loaded. A valid license
                // opens the list at once; otherwise the ad is shown and its close handler opens
                // the list. With no ad loaded, the list opens directly.
                if(ad_loaded) {
                    if (handleLiteSQL.check_valied_lisence()) {
                        Intent intent = new Intent(this, LocationListActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        showInterstitial();
                        ads_ready=false;
                        Toast toast = Toast.makeText(this, R.string.warning_getlicense, Toast.LENGTH_SHORT);
                        // Styles the toast's message text view by its framework id and gives the
                        // toast view a red background.
                        TextView toast_view = toast.getView().findViewById(android.R.id.message);
                        toast_view.setTextSize(16);
                        toast_view.setGravity(Gravity.CENTER);
                        toast_view.setTextColor(Color.YELLOW);
                        View view = toast.getView();
                        view.setBackgroundColor(Color.RED);
                        toast.show();

                        // Duration is timer_delay_ads_min minutes in milliseconds, so 1 minute
                        // gives 60000 ms, with a tick every 4000 ms.
                        CountDownTimer timer = new CountDownTimer(timer_delay_ads_min*60*1000, 4000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                ads_ready=true;
                            }
                        };
                    }
                }
                else
                {
                    Intent intent = new Intent(this, LocationListActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id._main_menu_search:
                try {
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this);
                    startActivityForResult(intent, Autocomplete_Request_Code);
                } catch (GooglePlayServicesRepairableException |GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(this, "Google Play services is not available", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id._main_menu_zoom_all:
                // Builds bounds around all friend pins and the own pin so the camera can fit them.
                LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                int i;
                for(i=0;i<makerManagerClasses_requested.size();i++) {
                    builder1.include(makerManagerClasses_requested.get(i).getMarker().getPosition());
                }
                for(i=0;i<makerManagerClasses_shared.size();i++) {
                    builder1.include(makerManagerClasses_shared.get(i).getMarker().getPosition());
                }
                if(my_marker!=null) builder1.include(my_marker.getPosition());
                    // building bounds without any point throws
                    if(makerManagerClasses_requested.size()+makerManagerClasses_shared.size()>0 || my_marker!=null) {
                        LatLngBounds bounds = builder1.build();
                        int padding = 50; // offset from edges of the map in pixels
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                        mMap.animateCamera(cu);

                }
                break;
            case R.id._main_menu_event:
                // OnlineListActivity receives the comma-form node and the name. Its pick comes
                // back here as request code 5.
                Intent intent=new Intent(MainActivity.this,OnlineListActivity.class);
                intent.putExtra("key", google_email_node);
                intent.putExtra("username",google_username);
                startActivityForResult(intent, 5);
                break;

        }
        return super.onOptionsItemSelected(item);
    }
    private ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Sets up the layout, bottom bar, progress bar, SQLite and GPS helpers, and the banner and
     * interstitial ads, then requests the map. Start-up continues in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_main);
        setTitle("eTrack");
        ((BottomNavigationView) findViewById(R.id.bottom_navigation)).setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // The first banner request is made 5 seconds after creation.
        CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                    RequestAd();
                    LogDebug("Ads","Request ads on Started");

            }
        }.start();

        progressBar_main=findViewById(R.id.progressBar_main);
        progressBar_main.setVisibility(View.INVISIBLE);

        // These helpers must exist before the map callback, the permission result or the ad
        // listeners can use them.
        handleLiteSQL=new HandleLiteSQL(this);
        gpsLocation=new GPSLocation(getApplicationContext());
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        adView = this.findViewById(R.id.adView);
        // Banner cycle: after a load, the banner shows for 30 s, then hides for a random 60 to 89
        // s before the next request. After a failure, it stays hidden for 30 s plus a random 60 to
        // 119 s.
        adView.setAdListener(new AdListener() {
                                 @Override
                                 public void onAdLeftApplication() {
                                     // Leaving the app through the banner updates the stored
                                     // license date via HandleLiteSQL.
                                     handleLiteSQL.update_lisence_date();
                                 }
                                 @Override
                                 public void onAdClosed() {
                                     super.onAdClosed();
                                     Log.e("Ads","onAdImpression");
                                 }
                                 @Override
                                 public void onAdFailedToLoad(int i) {
                                     super.onAdFailedToLoad(i);
                                     Log.e("Ads", "------------------------------------onAdFailedToLoad----------------------------------------------------");
                                     Log.e("Ads", "nAdFailedToLoad");
                                     Log.e("Ads", "Delay 30 000 ms");
                                     adView.setVisibility(View.INVISIBLE);
                                     CountDownTimer countDownTimer=new CountDownTimer(30*1000, 1000) {
                                         @Override
                                         public void onTick(long millisUntilFinished) {
                                         }

                                         @Override
                                         public void onFinish() {
                                             // nextInt(60) gives 0 to 59, so the extra wait is 60
                                             // to 119 seconds.
                                             Integer randomNumber = new Random().nextInt(60)+60;
                                             Log.e("Ads", "Delay more "+randomNumber+" seconds");
                                             new CountDownTimer(randomNumber * 1000, 1000) {
                                                 @Override
                                                 public void onTick(long millisUntilFinished) {
                                                 }

                                                 @Override
                                                 public void onFinish() {
                                                     Log.e("Ads", "Request ads...");
                                                     RequestAd();
                                                 }
                                             }.start();
                                         }
                                     }.start();
                                 }
                                 @Override
                                 public void onAdOpened() {
                                     super.onAdOpened();
                                     Log.e("Ads","onAdOpened");
                                 }
                                 @Override
                                 public void onAdLoaded () {
                                     super.onAdLoaded ();
                                     Log.e("Ads", "------------------------------------------onAdLoaded----------------------------------------------");
                                     adView.setVisibility(View.VISIBLE);
                                     Log.e("Ads", "onAdLoaded");
                                     Log.e("Ads", "Delay 30 000 ms");
                                     CountDownTimer countDownTimer=new CountDownTimer(30*1000, 1000) {
                                         @Override
                                         public void onTick(long millisUntilFinished) {}
                                         @Override
                                         public void onFinish() {
                                             Log.e("Ads", "Delay finished, now delay random");
                                             // The banner is disabled and hidden while waiting;
                                             // RequestAd re-enables it.
                                             adView.setEnabled(false);
                                             adView.setVisibility(View.INVISIBLE);

                                             // nextInt(30)+60 gives 60 to 89 seconds of hidden
                                             // time before the next request.
                                             Integer randomNumber = new Random().nextInt(30)+60;
                                             Log.e("Ads", "Delay random "+randomNumber+" second");

                                             new CountDownTimer(randomNumber * 1000, 1000) {
                                                 @Override
                                                 public void onTick(long millisUntilFinished) {
                                                 }
                                                 @Override
                                                 public void onFinish() {
                                                     Log.e("Ads", "Delay finish Request ads...");
                                                     RequestAd();
                                                 }
                                             }.start();
                                         }
                                     }.start();
                                 }
         }
        );

       // Preloads an interstitial so the open-list path can show it.
       mInterstitialAd = newInterstitialAd();
       loadInterstitial();
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // Map setup continues in onMapReady once the map is available.
        mapFragment.getMapAsync(this);


        drawerLayout = findViewById(R.id.drawer_main);
        // Links the action-bar home button to the drawer. syncState sets its icon, and registering
        // the toggle as a drawer listener keeps the icon in step while the drawer slides.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.open, R.string.Close);
        actionBarDrawerToggle.syncState();
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * View click handler that reads the current location and shows a toast when no fix is
     * available.
     */
    public void ReadLocation(View view) {
        Read_Location_Address(true);
    }
    /**
     * Comma form of google_email, used as the key under Members and inside Mapping entries. It
     * stays empty until sign-in data is loaded.
     */
    String google_email_node="";
    Boolean google_acount_ready=false;
    /**
     * Shows the loaded interstitial. If it is not ready, a toast appears and a fresh ad is
     * requested, and nothing else happens.
     */
    private void showInterstitial() {
        // Show the ad if it's ready, otherwise toast and reload it.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {

            Toast toast = Toast.makeText(this, "Ads did not loaded", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            goToNextLevel();
        }
    }
    /**
     * Builds an interstitial whose load sets ad_loaded and whose click-through updates the license
     * date. Its close handler reloads a fresh ad, then opens the list or shares, depending on
     * share_click.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad_loaded=true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                // An interstitial can be shown only once, so a new one is created and loaded
                // before continuing.
                goToNextLevel();
                    if(!share_click)
                    {
                        Intent intent = new Intent(MainActivity.this, LocationListActivity.class);
                        startActivityForResult(intent, 1);
                    } else {
                        share_location();
                    }
            }
            @Override
            public void onAdLeftApplication() {
                handleLiteSQL.update_lisence_date();

            }
        });
        return interstitialAd;
    }

    /**
     * ad_loaded is cleared before each load and set again only by onAdLoaded, so the open-list
     * path treats an ad still loading as not loaded.
     */
    private void loadInterstitial() {
        // Load the ad.
        ad_loaded=false;
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:ad_template")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void goToNextLevel() {
        // Recreate the interstitial and load a new ad.
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }
    /**
     * Re-enables the banner, which the after-load timer disabled, and loads a new ad.
     */
    public void RequestAd()
    {
        Log.e("Ads", "Request new ads");
        adView.setEnabled(true);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
    }
    @Override
    public void onPause() {
        // Pauses the banner with the activity, and onResume resumes it.
        if(adView!=null) adView.pause();
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if(adView!=null) adView.resume();
    }
    /**
     * Detaches every Firebase listener this screen added, stops the request queue, and marks the
     * user offline under Members/<node>/online.
     */
    @Override
    public void onDestroy() {
        if(adView!=null) adView.destroy();
        if(queue!=null) queue.stop();
        if(mappingListener_requested!=null) {
            databaseReference.child("Mapping").removeEventListener(mappingListener_requested);
            databaseReference.child("Mapping").removeEventListener(mappingListener_shared);
        }
        // Copies both lists into one so each friend's member and count listeners are removed in a
        // single loop.
        ArrayList<MakerManagerClass> friends=new ArrayList<MakerManagerClass>(makerManagerClasses_requested);
        friends.addAll(makerManagerClasses_shared);
        for (MakerManagerClass friend : friends) {
            databaseReference.child("Members").child(friend.getGoogle_acount()).removeEventListener(friend.getValueEventListener());
            databaseReference.child("Members").child(google_email_node).child("Chats").removeEventListener(friend.getMsgCountListener());
        }
        // Written as a boolean. Friend listeners read online through toString, so false reads as
        // "false" and does not match "true".
        databaseReference.child("Members").child(google_email_node).child("online").setValue(false);
        super.onDestroy();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    /**
     * Per-friend records for the two link directions. Each holds the account, member listener,
     * marker and count listener used for teardown and zoom-to-all.
     */
    ArrayList<MakerManagerClass> makerManagerClasses_requested=new ArrayList<MakerManagerClass>();
    ArrayList<MakerManagerClass> makerManagerClasses_shared=new ArrayList<MakerManagerClass>();
    Boolean ads_ready =true;
    /**
     * Minutes used for the interstitial wait timer's duration.
     */
    int timer_delay_ads_min=1;

    /**
     * True while a loaded interstitial is waiting to be shown.
     */
    boolean ad_loaded =false;
    /**
     * Logs at error level under the given tag.
     */
    void LogDebug(String tag,String info){Log.e(tag,info);}

    /**
     * Inflates the bottom menu as the context menu for any view registered for one.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.bottom_menu, menu);
    }
}
