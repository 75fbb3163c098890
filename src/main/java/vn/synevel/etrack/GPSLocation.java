/*
 * Reads a one-off device position and answers two device-state checks: whether the GPS provider is
 * on and whether a mobile or Wi-Fi network is connected. getLocation first calls CheckGPSOn, which
 * also sets the shared locationManager field, then checks the fine-location permission. It then
 * starts updates with a listener that removes itself on the first fix, and returns the provider's
 * cached last known location, falling back to the network provider when GPS has none. The result
 * is also kept in the public location field, while isValidLatLng is a standalone range check on
 * coordinates.
 */
package vn.synevel.etrack;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class GPSLocation
{
     /**
      * Used for system services, permission checks and toasts by every method except
      * isValidLatLng, so it must be non-null from the constructor on.
      */
     Context context = null;
     public GPSLocation (Context inContext)
     {
         context = inContext;
     }
     /**
      * Fills the shared locationManager field as a side effect, which getLocation relies on; it
      * reports only the GPS provider's state, not the network provider's.
      */
     public boolean CheckGPSOn()
     {
         locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
         boolean isGPSEnabled = locationManager
                 .isProviderEnabled(LocationManager.GPS_PROVIDER);
         return isGPSEnabled ;
     }
     /**
      * Reset to null only after the GPS and permission checks pass, so the early returns for GPS
      * off or missing permission leave an older result in place here.
      */
     public Location location;
     private LocationManager locationManager;
     public  Location getLocation()
    {


        // With GPS off there is no lookup at all, even if the network provider is on; the network
        // fallback below is reached only with GPS enabled.
        if(CheckGPSOn() == false)
        {
            return null;
        }
        // Without fine-location permission requestLocationUpdates would throw a SecurityException,
        // so the method toasts and returns null before touching any provider.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast t = Toast.makeText(context, "Permission GPS not granted!", Toast.LENGTH_SHORT);
            t.show();
            return null;
        }
            // Listener only keeps updates running until the first fix, which then stands as the
            // last known location that is read directly; it removes itself there.
            LocationListener locationListener = new LocationListener()
            {
                // The new fix passed in is not stored; it only reaches callers through the
                // provider's cache, read by getLastKnownLocation on a later getLocation call.
                public void onLocationChanged(Location location) {
                    locationManager.removeUpdates(this);
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {}

                public void onProviderEnabled(String provider) {}

                public void onProviderDisabled(String provider) {}
            };

            // Repeats the check CheckGPSOn just made, so isGPSEnabled is true unless GPS was
            // switched off in between, which sends control to the toast in the else branch.
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            location = null;
            if (isGPSEnabled) {

                // Asks for GPS updates at 1 ms or 1 metre; the listener stops them at the first.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        1,
                        1, locationListener);
                if (locationManager != null) {
                    location = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                }
                // The updates just requested arrive asynchronously, so what is read here is
                // whatever fix the provider had cached before this call.
                if (location == null) {
                    if (isNetworkEnabled) {
                        // The same listener instance is registered for both providers, so its
                        // single removeUpdates(this) stops GPS and network updates together.
                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                0,
                                0, locationListener);

                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }


                    } else {
                        Toast.makeText(context,
                                "Please enable Network ", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(context,
                        "Please enable GPSLocation ", Toast.LENGTH_SHORT).show();
            }



            // Can be null when neither provider has a cached fix yet; a repeat call after the
            // first fix arrives usually gets one.
            return location;

    }


    /**
     * Inclusive bounds: (90.0, -180.0) passes, (90.1, 0) fails; NaN makes every comparison false,
     * so NaN input returns true.
     */
    public boolean isValidLatLng(double lat, double lng)
    {
        if(lat < -90.0D || lat > 90.0D || lng < -180.0D || lng > 180.0D) return false ;
        return true ;
    }
    /**
     * True if either the mobile or the Wi-Fi network reports CONNECTED; a device without one of
     * them (no NetworkInfo) counts on the other.
     */
    public boolean isInternetConnection()
    {
        // A network in CONNECTING or any other state than CONNECTED counts as not connected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        //we are connected to a network
        boolean connected = (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED);
        return connected;
    }
}
