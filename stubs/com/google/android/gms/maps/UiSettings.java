/* Stand-in for the Google Maps renderer (see SupportMapFragment): the map's controls, kept only. */
package com.google.android.gms.maps;

public class UiSettings {
    /**
     * All start false here, though the real map starts with its gestures, compass, toolbar and
     * my-location button on.
     */
    public boolean myLocationButtonEnabled, zoomControlsEnabled, mapToolbarEnabled, zoomGesturesEnabled,
            scrollGesturesEnabled, tiltGesturesEnabled, rotateGesturesEnabled, compassEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }

    public void setMapToolbarEnabled(boolean enabled) { mapToolbarEnabled = enabled; }

    public void setZoomGesturesEnabled(boolean enabled) { zoomGesturesEnabled = enabled; }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGesturesEnabled = enabled; }

    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }

    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }

    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
}
