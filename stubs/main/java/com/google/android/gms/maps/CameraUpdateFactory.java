// Stand-in for the Google Maps SDK.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    /**
     * Public fields here; the real CameraUpdate is opaque.
     */
    public static class CameraUpdate {
        public LatLng target;
        public float zoom;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        CameraUpdate update = new CameraUpdate();
        update.target = latLng;
        update.zoom = zoom;
        return update;
    }
}
