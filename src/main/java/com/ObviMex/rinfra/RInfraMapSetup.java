/*
 * Lets the user pick and save a map position for one device, found by matching the MAC address
 * passed in the intent against the logged-in device list. Once the map is ready, a single
 * draggable marker is placed at the device's saved position, a place-name search result, a tapped
 * point or the last known location. The marker's snippet always holds its coordinates as "lat,lon"
 * text. The setup button sends that text to the server, and the reply callback stores it on the
 * device and closes the screen.
 */
package com.ObviMex.rinfra;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.ObviMex.R;
import com.ObviMex.RappManager;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class RInfraMapSetup extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMapClickListener,GoogleMap.OnMarkerDragListener {

    private ProgressDialog mProgressDialog = null;
    /**
     * Intent extra key whose value must equal a device's mac_address, or the activity finishes at
     * once.
     */
    public static final String DEVICEMAC = "DEVICEMAC";
    public RInfraAlert mAlert = new RInfraAlert(this);
    private boolean isPause = false;
    private Geocoder mGeocoder;
    private GoogleMap mMap;
    RInfraCommon.RspDeviceItem mDevice;
    /**
     * The only marker on the map; it stays null until the first position is chosen, and its
     * snippet is the value sent to the server.
     */
    private Marker mMarker;


    /**
     * All three drag callbacks refresh the snippet from the marker's current position, so the info
     * window and the value sent by the setup button follow the drag.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        mMarker.setSnippet(position2String(mMarker.getPosition()));
        mMarker.showInfoWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        setMarker(latLng);
    }

    /**
     * Uses Locale.US so the decimal point is always a dot and the comma can split the two parts;
     * latitude 37.5 and longitude 127 give "37.50000,127.00000", the same form that onMapReady
     * splits back into two numbers.
     */
    String position2String(LatLng latLng) {
        return String.format(Locale.US,"%,.5f,%,.5f",latLng.latitude,latLng.longitude);
    }

    /**
     * Creates the marker on first use and only moves it afterwards, so the map never holds more
     * than one marker.
     */
    void setMarker(LatLng latLng) {
        String snippet = position2String(latLng);
        if(mMarker == null) {
            MarkerOptions opt = new MarkerOptions();
            // The title joins mana_tag and device_name with an underscore only when the tag is
            // non-empty; otherwise it is the device name alone.
            if(mDevice.mana_tag != null && mDevice.mana_tag.length() > 0)
                opt.title(mDevice.mana_tag+"_"+mDevice.device_name);
            else
                opt.title(mDevice.device_name);

            opt.snippet(snippet);
            opt.position(latLng);
            opt.draggable(true);
            mMarker = mMap.addMarker(opt);

        } else {
            mMarker.setSnippet(snippet);
            mMarker.setPosition(latLng);
        }
        mMarker.showInfoWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rinfra_map_setup);

        String devicemacaddress = getIntent().getStringExtra(DEVICEMAC);
        for(RInfraCommon.RspDeviceItem device:RInfraCommon.getInstance().getLoginData().devices)
            if(device.mac_address.equals(devicemacaddress)) {
                mDevice = device;
                break;
            }
        // Without a matching device, later code would dereference a null mDevice, so the screen
        // closes before the map is requested.
        if(mDevice == null) {
            finish();
            return;
        }

        SupportMapFragment mapFragment =
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btn_setup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until a position has been chosen.
                if(mMarker == null)
                    return;
                // The progress dialog is shown only when the request call returns 0, and
                // mSetDevicePositionCallback dismisses it.
                if(RInfraCommon.getInstance().requestSetDevicePositon(mMarker.getSnippet(),mDevice.mac_address,mSetDevicePositionCallback) == 0)
                    mProgressDialog = ProgressDialog.show(RInfraMapSetup.this,null,getString(R.string.rinfra_waiting),true,false);
            }
        });

        EditText editSearchText = findViewById(R.id.search_text);
        editSearchText.clearFocus();

        editSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event){
                // Hardware Enter sends both a down and an up event; ignoring all but ACTION_DOWN
                // runs the search once per key press.
                if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (v.getText().toString().length() != 0) {

                        String data = v.getText().toString();
                        // The geocoder lookup blocks, so it runs on a worker thread, and the
                        // camera move is posted back to the UI thread.
                        new Thread(new Runnable() { @Override public void run() {
                        List<Address> addresslist = null;
                        try {
                            addresslist = mGeocoder.getFromLocationName(data, 10);
                        } catch(IOException e) {
                            e.printStackTrace();
                        }
                        // Up to 10 matches are requested, but only the first is used, and only
                        // when it has both coordinates.
                        if(addresslist != null && addresslist.size() > 0 && addresslist.get(0).hasLongitude() && addresslist.get(0).hasLatitude()) {
                            LatLng latLng = new LatLng(addresslist.get(0).getLatitude(),addresslist.get(0).getLongitude());
                            runOnUiThread(new Runnable() { @Override public void run() { moveToLatLng(latLng); } });
                        }
                        } }).start();
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is true only after onPause, so the location check runs again when returning to
        // the screen but not on the first resume, because onMapReady does that check.
        if(isPause) {
            checkMyLocation();
            isPause = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        disableMyLocation();
        isPause = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        disableMyLocation();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // mGeocoder is created here, so a search only works once the map has loaded.
        mGeocoder = new Geocoder(this);

        mMap = googleMap;
        mMap.setOnMapClickListener(this);
        mMap.setOnMarkerDragListener(this);

        mMap.getUiSettings().setZoomControlsEnabled(true);

        // A stored position such as "37.50000,127.00000" splits into two parts and becomes the
        // marker. Because the marker then exists, the later checkMyLocation call leaves it in
        // place.
        if(mDevice.position != null && mDevice.position.length() > 0) {

            String[] ss = mDevice.position.split(",");

            if(ss.length == 2) {
                double lat = Double.valueOf(ss[0]);
                double lon = Double.valueOf(ss[1]);
                LatLng latLng = new LatLng(lat, lon);
                moveToLatLng(latLng);
            }
        }

        checkMyLocation();
    }

    /**
     * Zoom level 15 is applied on every move, whether from the saved position, a search or the
     * last known location.
     */
    void moveToLatLng(LatLng latLng) {
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        setMarker(latLng);
    }

    @SuppressLint("MissingPermission")
    void enableMyLocation() {
        // Returns early if a marker already exists, so the last known location never replaces a
        // position the user or the saved data already set.
        if(mMarker != null)
            return;

        // Any exception thrown while enabling the location layer is caught and ignored, so the map
        // simply stays without it.
        try {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationClient.getLastLocation()
                    .addOnCompleteListener(this, new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            if (task.isSuccessful()) {
                                Location location = task.getResult();
                                if (location != null) {
                                    LatLng latlng = new LatLng(location.getLatitude(),location.getLongitude());
                                    moveToLatLng(latlng);

                                } else {
                                    moveToNone();
                                }
                            } else {
                                moveToNone();
                            }
                        }
                    });
        } catch(Exception e) {

        }
    }

    @SuppressLint("MissingPermission")
    void disableMyLocation() {
        // The map is loaded asynchronously and may not be ready yet
        if(mMap == null)
            return;
        mMap.setMyLocationEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    void checkMyLocation() {
        // enableMyLocation runs only when RappManager.appCheckPermission returns false for fine
        // location.
        if (!RappManager.appCheckPermission(this,Manifest.permission.ACCESS_FINE_LOCATION))
            enableMyLocation();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Clearing the flag means the next onResume skips checkMyLocation; the permission result
        // alone decides what happens.
        isPause = false;
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            moveToNone();
        } else {
            enableMyLocation();
        }
    }

    void moveToNone() {

    }

    private Handler.Callback mSetDevicePositionCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs only after a request that returned 0, which is the only case that creates
            // mProgressDialog.
            mProgressDialog.dismiss();
            RInfraCommon.RspData data = (RInfraCommon.RspData)msg.obj;
            if(data.result != 0)
                mAlert.warningAlert(getString(R.string.rinfra_server_warning));
            else {
                // Only the exact text "success" counts as saved. The coordinate text is then
                // stored on the device in memory, and the alert closes the activity. Any other
                // reply is shown to the user.
                if(data.returnValue.equals("success")) {
                    mDevice.position = mMarker.getSnippet();
                    mAlert.noticeAlertWithFinish(getString(R.string.rinfra_device_set_success));

                }else
                    mAlert.noticeAlert(getString(R.string.rinfra_known)+"\n"+data.returnValue);
            }

            return false;
        }
    };
}
