/* Stand-in for the Google Maps renderer (see SupportMapFragment): where the camera is to go. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    /** The new centre, or null where bounds are given. */
    public final LatLng target;
    /** The new zoom, or null to keep it. */
    public final Float zoom;
    public final LatLngBounds bounds;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
