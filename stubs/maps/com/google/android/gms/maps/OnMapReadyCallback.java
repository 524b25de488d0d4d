// Stand-in for the Google Maps SDK's OnMapReadyCallback: the SDK can't run here (see README).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
