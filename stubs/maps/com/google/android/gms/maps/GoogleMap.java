// Stand-in for the Google Maps SDK's GoogleMap: it draws nothing, it keeps what is put on the map
// (markers, layers), its type and its camera (see README).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<MarkerOptions> mMarkers = new ArrayList<>();
    private final List<Object> mLayers = new ArrayList<>();
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraUpdate mCamera;

    /**
     * Returns nothing, while the SDK's addMarker returns the Marker it adds.
     */
    public void addMarker(MarkerOptions options) {
        mMarkers.add(options);
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update;
    }

    public CameraUpdate getCamera() {
        return mCamera;
    }

    // Takes every marker and layer off the map.
    public void clear() {
        mMarkers.clear();
        mLayers.clear();
    }

    public List<MarkerOptions> getMarkers() {
        return mMarkers;
    }

    public List<Object> getLayers() {
        return mLayers;
    }
}
