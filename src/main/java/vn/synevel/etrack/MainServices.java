/*
 * Runs in the background for the signed-in account, taking the email and username from SQLite and
 * turning the email into a Firebase key. Two Firebase value listeners keep notifications current:
 * notification 1 shows how many chats sit under the member's Chats node, and notification 2 counts
 * Mapping entries sent to this member whose status is still "false". A GPS listener writes each
 * new position and a timestamp to the member's node and creates a profile when the node has no
 * name. onStartCommand stores the alert setting that the two listeners read to decide whether
 * notifications make a sound. onDestroy detaches everything onCreate attached and marks the member
 * offline.
 */
package vn.synevel.etrack;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

public class MainServices extends Service {
    String google_email = "";
    String google_email_node = "";
    String google_username = "";
    /**
     * When this equals target ("1"), both listeners post silently; the starting value "0" keeps
     * sound, vibration and lights on until onStartCommand changes it.
     */
    String alert_enable = "0";

    /**
     * Holds the latest notification text from each listener, reset to empty when there is nothing
     * to report.
     */
    String message_info = "";
    String event_info = "";
    String target = "1";

    private LocationListener locationListener;
    private LocationManager locationManager;
    /**
     * Kept as fields so onDestroy can remove exactly the listeners attached in onCreate.
     */
    private Query query, query_confirm;
    private ValueEventListener chatsListener, confirmListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Toast.makeText(MainServices.this, "Services onBind", Toast.LENGTH_SHORT).show();
        // Returning null means clients cannot bind; the service is only used through start and
        // stop.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("Services", "Service onCreate()");

        //=== get google account info from sqlite =====//
        HandleLiteSQL handleLiteSQL = new HandleLiteSQL(this);
        google_email = handleLiteSQL.get_system_email();
        google_email_node = google_email.replace('.', ',');
        google_username = handleLiteSQL.get_system_username();

        //=== watching new message & add someone ======//
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();

        query = databaseReference.child("Members").child(google_email.replace('.', ',')).child("Chats");
        // Fires once with the current data and again after every change under Chats, so the
        // notification follows the count.
        chatsListener = query.addValueEventListener(new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no chats, the text is cleared and notification 1 is cancelled instead of
                // showing a zero count.
                if (dataSnapshot.getChildrenCount() == 0) {
                    message_info = "";
                    NotificationManager notificationManager =
                            (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(1);
                } else {
                    //show alert if has message for your
                    message_info = getString(R.string.you_have) + " " + dataSnapshot.getChildrenCount() + " " + getString(R.string.messages);
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                    mBuilder.setContentTitle("eTrack")
                            .setContentText(message_info)
                            .setSmallIcon(R.drawable.ic_chat)
                            .setVisibility(Notification.VISIBILITY_PUBLIC);
                    mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                    //--- open activity now ---//
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    // Both notifications use request code 0 and the same intent, so they share one
                    // PendingIntent that opens MainActivity.
                    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                    mBuilder.setContentIntent(contentIntent);

                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                    //--- alert status ---//
                    if (Objects.equals(alert_enable, target)) {
                        //off all alert
                        mBuilder.setDefaults(0);
                        mBuilder.setContentTitle("eTrack")
                                .setContentText(message_info);
                    }

                    // Reusing id 1 replaces the earlier chat notification, so a count of 3 updates
                    // the same entry rather than adding another.
                    mNotifyMgr.notify(1, mBuilder.build());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //do nothing..
            }
        });


        //=== watching new confirm request ======//
        query_confirm = databaseReference.child("Mapping").orderByChild("to").equalTo(google_email_node);
        confirmListener = query_confirm.addValueEventListener(new ValueEventListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When no mapping is addressed to this account, event_info and notification 2 are
                // cleared as for no pending request.
                if (dataSnapshot.exists()) {
                    Integer pending = 0;
                    for (DataSnapshot items : dataSnapshot.getChildren()) {
                        // Only entries whose status value equals the string "false" count; with
                        // statuses "false", "true", "false" the count is 2 and the text starts
                        // with "2".
                        if (items.child("status").getValue().equals("false")) {
                            pending = pending + 1;
                        }
                    }

                    //=== check pending requests ==================//
                    if (pending == 0) {
                        event_info = "";
                        NotificationManager notificationManager =
                                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(2);
                    } else {
                        //show alert if has friend request for you
                        event_info = pending + " " + getString(R.string.request_add_friend);
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
                        mBuilder.setContentTitle("eTrack")
                                .setContentText(event_info)
                                .setSmallIcon(R.drawable.ic_chat)
                                .setVisibility(Notification.VISIBILITY_PUBLIC);
                        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);

                        //--- open activity now ---//
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
                        mBuilder.setContentIntent(contentIntent);

                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                        //--- alert status ---//
                        if (Objects.equals(alert_enable, target)) {
                            //off all alert
                            mBuilder.setDefaults(0);
                            mBuilder.setContentTitle("eTrack")
                                    .setContentText(event_info);
                        }

                        assert mNotifyMgr != null;
                        // Id 2 keeps friend requests apart from chats, so each can be updated or
                        // cancelled alone.
                        mNotifyMgr.notify(2, mBuilder.build());
                    }
                } else {
                    event_info = "";
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                //do nothing..
            }
        });


        //=== Location updates ========//
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The timestamp uses the device's default time zone in the pattern year-month-day
                // hour:minute:second.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                String str_date = format.format(cal.getTime());

                Query check = FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node);
                // This check runs asynchronously and the three writes below do not wait for it.
                // When the member's profile is missing (the node holds no name yet, only what
                // onCreate and these writes put there), a full profile is written with setValue.
                check.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A missing "name" child is taken to mean the profile was never written.
                        if (!dataSnapshot.child("name").exists()) {
                            GPSLocation gpsLocation = new GPSLocation(getApplicationContext());
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Calendar cal = Calendar.getInstance();
                            String tmp = format.format(cal.getTime());
                            // The profile's coordinates come from GPSLocation.getLocation(), not
                            // from the location passed to this callback.
                            DataShare_All profile = new DataShare_All(google_email_node, google_username, "", "", gpsLocation.getLocation().getLatitude(), gpsLocation.getLocation().getLongitude(), true, tmp);
                            // setValue replaces the whole member node with the profile object,
                            // including fields written there earlier.
                            FirebaseDatabase.getInstance().getReference().child("Members").child(profile.getEmail()).setValue(profile);
                            Toast.makeText(getApplicationContext(), "Create new profile...", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                //=== update user gps location status in Firebase system ===//
                FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node).child("lati").setValue(location.getLatitude());
                FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node).child("logi").setValue(location.getLongitude());
                // Stored under the key "upfatedOn"; readers must use that exact spelling.
                FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node).child("upfatedOn").setValue(str_date);
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
                //do nothing...
            }

            @Override
            public void onProviderEnabled(String s) {
                //do nothing...
            }

            @Override
            public void onProviderDisabled(String s) {
                //do nothing...
            }
        };

        // Updates are requested when either the fine or the coarse location permission is granted;
        // with both denied only a toast is shown.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), R.string.No_GPSLocation_permission, Toast.LENGTH_SHORT).show();
        } else {
            // Updates come from the GPS provider at most every 10000 ms and only after a move of
            // at least 5 metres.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 5, locationListener);

            //--- update on-line status ---//
            FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node).child("online").setValue(true);
            super.onCreate();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on every start, so a later start replaces the setting; a missing extra gives null,
        // which does not equal "1", so notifications keep their sound.
        alert_enable = intent.getStringExtra("1");

        // START_NOT_STICKY: if the system kills the service, it is not recreated
        // until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops GPS updates and detaches both Firebase listeners, so no callback writes or
        // notifies after the service is gone.
        locationManager.removeUpdates(locationListener);
        query.removeEventListener(chatsListener);
        query_confirm.removeEventListener(confirmListener);

        //--- update off-line status ---//
        FirebaseDatabase.getInstance().getReference().child("Members").child(google_email_node).child("online").setValue(false);

        Toast.makeText(MainServices.this, R.string.service_info1, Toast.LENGTH_LONG).show();
    }
}
