// Stand-in for the USGS feed server, for the tests and the README's start command only (see
// README): on the loopback address, a free port, it serves a catalogue, a GeoJSON
// FeatureCollection in the USGS summary format, at <base>summary/<name>.geojson, where <name> is
// the catalogue file's own name. For each of its quakes with an mmi it builds a ShakeMap at
// <base>detail/<id>.kmlraw and its intensity contours at <base>detail/<id>.kmz. Anything else is 404.
package com.briretor.android.telurica;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class UsgsServer implements HttpHandler {
    private static final String KML_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>";
    private static final String KML_END = "</Document></kml>";

    private final HttpServer mServer;
    private final String mSummaryPath;
    private final byte[] mCatalogue;
    private final JSONArray mFeatures;

    private UsgsServer(Path catalogue) throws IOException, JSONException {
        mCatalogue = Files.readAllBytes(catalogue);
        mFeatures = new JSONObject(new String(mCatalogue, StandardCharsets.UTF_8)).getJSONArray("features");
        mSummaryPath = "/summary/" + catalogue.getFileName();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.start();
    }

    public static UsgsServer start(Path catalogue) throws IOException, JSONException {
        return new UsgsServer(catalogue);
    }

    // What the usgs_url setting is set to.
    public String getBase() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            // Only the one catalogue name is served; other summary feeds that the USGS publishes,
            // such as all_week, get 404 here.
            if (path.equals(mSummaryPath)) {
                body = mCatalogue;
            } else if (path.startsWith("/detail/") && path.endsWith(".kmlraw")) {
                JSONObject quake = findQuakeWithMmi(path.substring(8, path.length() - 7));
                body = quake == null ? null : shakeMap(quake).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/detail/") && path.endsWith(".kmz")) {
                JSONObject quake = findQuakeWithMmi(path.substring(8, path.length() - 4));
                body = quake == null ? null : contours(quake);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private JSONObject findQuakeWithMmi(String id) throws JSONException {
        for (int i = 0; i < mFeatures.length(); i++) {
            JSONObject quake = mFeatures.getJSONObject(i);
            if (quake.getString("id").equals(id) && !quake.getJSONObject("properties").isNull("mmi")) {
                return quake;
            }
        }
        return null;
    }

    // A GroundOverlay whose box grows with the magnitude, and the Contours folder's Intensity link,
    // with no whitespace between elements, as the USGS files give them.
    private String shakeMap(JSONObject quake) throws JSONException {
        String id = quake.getString("id");
        JSONArray where = quake.getJSONObject("geometry").getJSONArray("coordinates");
        double lon = where.getDouble(0);
        double lat = where.getDouble(1);
        double half = quake.getJSONObject("properties").getDouble("mag") / 4;
        // The overlay image this links to is not served: its path ends in .png, so the handler
        // answers 404.
        return KML_START + "<name>" + id + " ShakeMap</name>"
                + "<GroundOverlay><name>Intensity overlay</name><visibility>1</visibility>"
                + "<Icon><href>" + getBase() + "detail/" + id + "_ii_overlay.png</href></Icon>"
                + "<LatLonBox><north>" + (lat + half) + "</north><south>" + (lat - half)
                + "</south><east>" + (lon + half) + "</east><west>" + (lon - half) + "</west></LatLonBox>"
                + "</GroundOverlay>"
                + "<Folder><name>Contours</name><NetworkLink><name>Intensity</name>"
                + "<Link><href>" + getBase() + "detail/" + id + ".kmz</href></Link></NetworkLink></Folder>"
                + KML_END;
    }

    // A KMZ of one KML: for each intensity up to the quake's mmi, a Placemark with a Point at the
    // epicentre and a LineString ring around it, wider for the lower intensities.
    private byte[] contours(JSONObject quake) throws JSONException, IOException {
        JSONArray where = quake.getJSONObject("geometry").getJSONArray("coordinates");
        double lon = where.getDouble(0);
        double lat = where.getDouble(1);
        int mmi = quake.getJSONObject("properties").getInt("mmi");
        StringBuilder kml = new StringBuilder(KML_START).append("<name>Intensity contours</name>");
        for (int level = 1; level <= mmi; level++) {
            // Made-up circles, unlike the USGS's contours, which trace the ShakeMap's mapped
            // intensities. An mmi of 3 gives rings of radius 0.6, 0.4 and 0.2 degrees for levels
            // 1, 2 and 3.
            double radius = (mmi - level + 1) * 0.2;
            kml.append("<Placemark><name>MMI ").append(level).append("</name><Point><coordinates>")
                    .append(lon).append(',').append(lat).append(",0</coordinates></Point>")
                    .append("<LineString><coordinates>");
            for (int step = 0; step <= 12; step++) {
                double angle = Math.PI * step / 6;
                kml.append(lon + radius * Math.cos(angle)).append(',')
                        .append(lat + radius * Math.sin(angle)).append(",0 ");
            }
            kml.append("</coordinates></LineString></Placemark>");
        }
        kml.append(KML_END);
        ByteArrayOutputStream kmz = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(kmz)) {
            zip.putNextEntry(new ZipEntry("cont_mi.kml"));
            zip.write(kml.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return kmz.toByteArray();
    }
}
