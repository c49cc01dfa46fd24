// Stand-in for the Google Maps SDK.
package com.google.android.gms.maps.model;

public class Marker {

    public final MarkerOptions options;

    public Marker(MarkerOptions options) { this.options = options; }

    public String getSnippet() { return options.snippet; }

    public void setSnippet(String snippet) { options.snippet = snippet; }

    public LatLng getPosition() { return options.position; }

    public void setPosition(LatLng position) { options.position = position; }

    /**
     * Empty here; the real marker opens its info window.
     */
    public void showInfoWindow() {}
}
