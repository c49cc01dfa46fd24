// Stand-in for the Google Maps SDK: keeps what the screen tells it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public static class UiSettings {
        public boolean myLocationButtonEnabled;

        /**
         * Ignores the flag; the real map shows or hides its zoom buttons.
         */
        public void setZoomControlsEnabled(boolean enabled) {}

        public void setMyLocationButtonEnabled(boolean enabled) { myLocationButtonEnabled = enabled; }
    }

    public OnMapClickListener mapClickListener;
    public OnMarkerDragListener markerDragListener;
    public final List<Marker> markers = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public CameraUpdateFactory.CameraUpdate camera;
    public boolean myLocationEnabled;

    public void setOnMapClickListener(OnMapClickListener listener) { mapClickListener = listener; }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) { markerDragListener = listener; }

    public UiSettings getUiSettings() { return uiSettings; }

    public void moveCamera(CameraUpdateFactory.CameraUpdate update) { camera = update; }

    /**
     * Only stores the flag; the real map throws SecurityException when location permission is
     * missing.
     */
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }
}
