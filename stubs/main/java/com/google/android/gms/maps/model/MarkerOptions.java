// Stand-in for the Google Maps SDK.
package com.google.android.gms.maps.model;

public class MarkerOptions {

    /**
     * Public here; the SDK hides these behind getters.
     */
    public String title;
    public String snippet;
    public LatLng position;
    public boolean draggable;

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public MarkerOptions position(LatLng position) { this.position = position; return this; }

    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
}
