// Stand-in for the Google Maps SDK's CameraUpdate: a camera target and zoom level (see README).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /**
     * Public fields, unlike the SDK's CameraUpdate, which exposes no target or zoom.
     */
    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
