/*
 * Drives the device map screen under Robolectric with stub map, location and geocoder classes,
 * checking which device it opens for, how its marker follows stored positions, taps, drags,
 * searches and location, and what saving to a local DeviceServer shows. Each test edits the one
 * device that setUp puts into the shared login data, so newly opened screens see the edits. Work
 * posted to the main looper, including results from other threads, runs only inside idle().
 */
package com.ObviMex.rinfra;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ObviMex.R;
import com.ObviMex.stubs.*;
import com.google.android.gms.maps.*;
import com.google.android.gms.maps.model.LatLng;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class RInfraMapSetupTest {

    /**
     * JUnit makes a new instance per test, so position stays null unless that test sets it.
     */
    private final RInfraCommon.RspDeviceItem mDevice = new RInfraCommon.RspDeviceItem();

    @Before
    public void setUp() {
        mDevice.mac_address = "00:11";
        mDevice.device_name = "pump";
        mDevice.mana_tag = "B1";
        RInfraCommon.getInstance().getLoginData().devices.clear();
        RInfraCommon.getInstance().getLoginData().devices.add(mDevice);
    }

    /**
     * poll waits up to 10 ms for a message from another thread, then idle() runs all queued
     * main-looper work.
     */
    private static void idle() {
        ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 00:11 matches setUp's device; idling lets the stub fragment's posted map-ready callback run.
     */
    private static ActivityController<RInfraMapSetup> open() {
        ActivityController<RInfraMapSetup> controller = Robolectric.buildActivity(RInfraMapSetup.class,
                new Intent().putExtra(RInfraMapSetup.DEVICEMAC, "00:11")).setup();
        idle();
        return controller;
    }

    private static GoogleMap map(RInfraMapSetup activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).map;
    }

    /**
     * Aims requests at the server's port, presses save and idles up to 500 rounds while the dialog
     * the click opened is showing, then returns the newest alert's message.
     */
    private static String save(RInfraMapSetup activity, DeviceServer server) {
        RInfraCommon.sServerUrl = "http://localhost:" + server.server.getAddress().getPort() + "/";
        activity.findViewById(R.id.btn_setup).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 500 && progress.isShowing(); i++)
            idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void opensForKnownDeviceOnlyAndBackFinishes() {
        RInfraMapSetup activity = open().get();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
        RInfraCommon.getInstance().getLoginData().devices.clear();
        assertTrue(open().get().isFinishing());
    }

    @Test
    public void storedPositionPlacesTitledMarker() {
        // German uses decimal commas, so the dotted snippet below checks that coordinates are
        // written independently of the default locale.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        // Five decimals, e.g. 37.5665 becomes 37.56650; the title joins mana_tag and device_name
        // as B1_pump, or just pump when mana_tag is empty.
        mDevice.position = "37.5665,126.978";
        GoogleMap map = map(open().get());
        assertEquals(126.978, map.camera.target.longitude, 0);
        assertEquals(15, map.camera.zoom, 0);
        assertEquals("B1_pump", map.markers.get(0).options.title);
        assertTrue(map.markers.get(0).options.draggable);
        assertEquals("37.56650,126.97800", map.markers.get(0).getSnippet());
        mDevice.mana_tag = "";
        assertEquals("pump", map(open().get()).markers.get(0).options.title);
        mDevice.position = "37.5665";
        assertTrue(map(open().get()).markers.isEmpty());
    }

    @Test
    public void tapPlacesAndMovesMarkerAndDragRewritesSnippet() {
        GoogleMap map = map(open().get());
        // The second tap moves the one marker rather than adding another.
        map.mapClickListener.onMapClick(new LatLng(1, 2));
        map.mapClickListener.onMapClick(new LatLng(3, 4));
        assertEquals("3.00000,4.00000", map.markers.get(0).getSnippet());
        // The stub's setPosition leaves the snippet as it is, so the new text comes from the
        // screen's drag-end handler.
        map.markers.get(0).setPosition(new LatLng(5, 6));
        map.markerDragListener.onMarkerDragEnd(map.markers.get(0));
        assertEquals("5.00000,6.00000", map.markers.get(0).getSnippet());
        assertEquals(1, map.markers.size());
    }

    @Test
    public void searchMovesToAKnownAddressOnly() {
        Address address = new Address(null);
        address.setFeatureName("Busan");
        address.setLatitude(35.1796);
        address.setLongitude(129);
        StubGeocoder.addresses.add(address);
        RInfraMapSetup activity = open().get();
        EditText search = activity.findViewById(R.id.search_text);
        search.setText("Atlantis");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(map(activity).camera);
        search.setText("Busan");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Atlantis matches no stub address; Busan does, but its result reaches the map only after
        // main-looper work, hence the idle loop.
        assertNull(map(activity).camera);
        for (int i = 0; i < 500 && map(activity).camera == null; i++)
            idle();
        assertEquals(35.1796, map(activity).camera.target.latitude, 0);
        assertEquals("35.17960,129.00000", map(activity).markers.get(0).getSnippet());
    }

    @Test
    public void myLocationAsksForPermissionFollowsPauseAndKeepsStoredPosition() {
        ActivityController<RInfraMapSetup> controller = open();
        RInfraMapSetup activity = controller.get();
        GoogleMap map = map(activity);
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED; code 0 is the one RappManager
        // always sends.
        activity.onRequestPermissionsResult(0, null, new int[]{-1});
        assertFalse(map.myLocationEnabled);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, null, new int[]{0});
        idle();
        assertTrue(map.myLocationEnabled && map.uiSettings.myLocationButtonEnabled && map.markers.isEmpty());
        controller.pause();
        assertFalse(map.myLocationEnabled || map.uiSettings.myLocationButtonEnabled);
        Location location = new Location("gps");
        location.setLatitude(10);
        // Latitude 10 with unset longitude 0 gives 10.00000,0.00000 once the screen reads this fix
        // on resume.
        shadowOf(activity.getSystemService(LocationManager.class)).setLastKnownLocation("gps", location);
        controller.resume();
        idle();
        assertTrue(map.myLocationEnabled);
        assertEquals("10.00000,0.00000", map.markers.get(0).getSnippet());
        mDevice.position = "1,2";
        assertEquals("1.00000,2.00000", map(open().get()).markers.get(0).getSnippet());
    }

    @Test
    public void saveShowsTheServersAnswerAndOkAfterSuccessFinishes() throws Exception {
        // Port 0 picks a free port; with no MACs registered, the first save is answered unknown
        // device.
        DeviceServer server = new DeviceServer(0);
        RInfraMapSetup activity = open().get();
        activity.findViewById(R.id.btn_setup).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        map(activity).mapClickListener.onMapClick(new LatLng(1, 2));
        // The reply text follows the rinfra_known string after a newline.
        assertEquals(activity.getString(R.string.rinfra_known) + "\nunknown device", save(activity, server));
        assertNull(mDevice.position);
        // Once 00:11 is registered, the save stores 1.00000,2.00000 on both the server and the
        // shared device.
        server.positions.put("00:11", "");
        assertEquals(activity.getString(R.string.rinfra_device_set_success), save(activity, server));
        assertEquals("1.00000,2.00000", server.positions.get("00:11"));
        assertEquals("1.00000,2.00000", mDevice.position);
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        server.server.stop(0);
        assertEquals(activity.getString(R.string.rinfra_server_warning), save(activity, server));
        assertFalse(activity.isFinishing());
        // The earlier success alert's OK still finishes the screen after the warning alert.
        success.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
