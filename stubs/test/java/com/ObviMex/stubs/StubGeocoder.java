// Stand-in for the geocoding service that Robolectric lacks: finds a name among the given addresses.
package com.ObviMex.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Geocoder.class)
public class StubGeocoder {

    public static final List<Address> addresses = new ArrayList<>();

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        for (Address address : addresses)
            if (locationName.equals(address.getFeatureName()))
                found.add(address);
        return found;
    }
}
