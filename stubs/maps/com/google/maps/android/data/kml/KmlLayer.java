// Stand-in for the maps utility library's KmlLayer: it reads the KML through XmlPullParser, so
// bad KML throws, and puts itself on and off the GoogleMap stand-in without drawing (see README).
package com.google.maps.android.data.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class KmlLayer {
    private final GoogleMap mMap;
    private boolean mOnMap;

    public KmlLayer(GoogleMap map, InputStream stream, Context context)
            throws XmlPullParserException, IOException {
        mMap = map;
        XmlPullParser parser = Xml.newPullParser();
        // The context is ignored and nothing is built from the parse; the library's KmlLayer
        // builds the KML's placemarks and overlays here.
        parser.setInput(stream, null);
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Reading to the end is what tells well-formed KML from bad.
        }
    }

    public void addLayerToMap() throws IOException, XmlPullParserException {
        if (!mMap.getLayers().contains(this)) {
            mMap.getLayers().add(this);
        }
        mOnMap = true;
    }

    public void removeLayerFromMap() {
        mMap.getLayers().remove(this);
        mOnMap = false;
    }

    public boolean isLayerOnMap() {
        return mOnMap;
    }
}
