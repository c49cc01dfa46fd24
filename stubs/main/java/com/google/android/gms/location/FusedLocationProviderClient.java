// Stand-in for the fused location provider: the LocationManager's last known GPS location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FusedLocationProviderClient {

    private final LocationManager mManager;

    FusedLocationProviderClient(Context context) {
        mManager = context.getSystemService(LocationManager.class);
    }

    public Task<Location> getLastLocation() {
        // Completed at once; the real client's task completes later.
        return Tasks.forResult(mManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
