/* Stand-in for the Google Maps renderer (see SupportMapFragment): a marker on the map. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private LatLng position;
    private String title, snippet;
    private Object tag;
    public BitmapDescriptor icon;
    public boolean flat, visible, draggable, infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        flat = options.flat;
        visible = options.visible;
    }

    /** Takes the marker off its map. */
    public void remove() { markers.remove(this); }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSnippet() { return snippet; }

    public void setSnippet(String snippet) { this.snippet = snippet; }

    public Object getTag() { return tag; }

    public void setTag(Object tag) { this.tag = tag; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void setFlat(boolean flat) { this.flat = flat; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    /**
     * Only sets a flag that nothing clears, whereas the real marker draws its info window on the
     * map.
     */
    public void showInfoWindow() { infoWindowShown = true; }
}
