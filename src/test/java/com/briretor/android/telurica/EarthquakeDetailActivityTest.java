/*
 * Robolectric tests of EarthquakeDetailActivity, each opened with one EarthQuake under the "Eq"
 * extra. open builds the activity through setup() and asks its SupportMapFragment for the
 * GoogleMap, which the fragment hands to every caller as the same object. It then runs
 * finishTasks, so the map callbacks and the overlay downloads from UsgsServer have finished before
 * any assertion. The check-box tests toggle the ShakeMap and contour layers and read the map's
 * markers and layers back.
 */
package com.briretor.android.telurica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeDetailActivityTest {
    @Rule
    public final AppHost host = new AppHost();
    @Rule
    public final TemporaryFolder usgs = new TemporaryFolder();
    private EarthquakeDetailActivity activity;
    private GoogleMap map;

    private void open(EarthQuake quake) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarthquakeDetailActivity.class);
        intent.putExtra("Eq", quake);
        activity = Robolectric.buildActivity(EarthquakeDetailActivity.class, intent).setup().get();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(googleMap -> map = googleMap);
        AppHost.finishTasks();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private CheckBox box(int id) {
        return activity.findViewById(id);
    }

    // Job 3: every value of a reviewed quake, and the map centred on its marker.
    @Test
    public void showsAReviewedQuakeAndItsEpicentre() throws Exception {
        // The constructor's arguments, as the assertions read them: id, magnitude, place, time,
        // updated, felt, CDI, MMI, alert, status, tsunami, sig, longitude, latitude, depth.
        open(new EarthQuake("us1", 6.4, "53km NNE of Ambon, Indonesia", 1797235200000L, 1797238800000L,
                12, 5, 6, "orange", "reviewed", 1, 630, 128.43, -3.22, 10.0));
        assertEquals("53km NNE of Ambon, Indonesia", text(R.id.dlocValue));
        Date updated = new Date(1797238800000L);
        assertEquals(DateFormat.getDateInstance().format(updated) + " "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(updated), text(R.id.dupdateValue));
        assertEquals("-3.22\u00B0N 128.43\u00B0W", text(R.id.depicValue));
        assertEquals("6.4", text(R.id.dmagValue));
        // A whole depth, 10.0, shows as 10KM; the next test's 10.5 shows as 10.50KM.
        assertEquals("10KM", text(R.id.depthValue));
        assertEquals("Reviewed", text(R.id.dstatusValue));
        assertEquals("12", text(R.id.dfeltValue));
        // CDI 5 and MMI 6 show as Roman numerals.
        assertEquals("V", text(R.id.dcdiValue));
        assertEquals("VI", text(R.id.dmmiValue));
        assertEquals("630", text(R.id.dsigValue));
        // Alert and status show with a capital first letter; tsunami 1 shows as Yes.
        assertEquals("Orange", text(R.id.dalertValue));
        assertEquals("Yes", text(R.id.dtsunamiValue));

        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(-3.22, marker.getPosition().latitude, 0);
        assertEquals(128.43, marker.getPosition().longitude, 0);
        assertEquals(activity.getString(R.string.dCoordinates), marker.getTitle());
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        // The camera is moved onto the marker at zoom 7; only the target's latitude is compared.
        assertEquals(7, map.getCamera().zoom, 0);
        assertEquals(-3.22, map.getCamera().target.latitude, 0);
    }

    // Job 3: an automatic quake with the missing-value defaults; job 4: no ShakeMap for it.
    @Test
    public void showsNotAvailableForMissingValuesAndNoOverlays() throws Exception {
        // The missing-value defaults are 0 for updated, felt, CDI and MMI, the text "null" for
        // alert, and -1 for tsunami and sig. Each of them shows as N/A.
        open(new EarthQuake("ci40000001", 2.3, "10km SW of Ridgecrest, California", 1797231600000L, 0,
                0, 0, 0, "null", "automatic", -1, -1, -117.75, 35.55, 10.5));
        assertEquals("10.50KM", text(R.id.depthValue));
        assertEquals("Automatic", text(R.id.dstatusValue));
        assertEquals("N/A", text(R.id.dcdiValue));
        assertEquals("N/A", text(R.id.dmmiValue));
        assertEquals("N/A", text(R.id.dsigValue));
        assertEquals("N/A", text(R.id.dalertValue));
        assertEquals("N/A", text(R.id.dtsunamiValue));
        // The server finds no mmi for ci40000001 and answers 404 for both of its files, so both
        // boxes stay disabled.
        assertFalse(box(R.id.shakeMap).isEnabled());
        assertFalse(box(R.id.contour).isEnabled());
    }

    // Job 4: the ShakeMap and contour layers from the stand-in's kmlraw and KMZ, on and off.
    @Test
    public void overlayBoxesPutTheLayersOnAndOff() throws Exception {
        // us7000quake has an mmi in the catalogue, so the server builds both its kmlraw and its
        // kmz and both boxes are enabled.
        open(new EarthQuake("us7000quake", 6.4, "53km NNE of Ambon, Indonesia", 1797235200000L,
                1797238800000L, 12, 5, 6, "orange", "reviewed", 1, 630, 128.43, -3.22, 10.0));
        CheckBox shakeMap = box(R.id.shakeMap);
        CheckBox contour = box(R.id.contour);
        assertTrue(shakeMap.isEnabled());
        assertTrue(contour.isEnabled());

        shakeMap.performClick();
        // Checking the box puts one KmlLayer on the map.
        assertEquals(1, map.getLayers().size());
        Object shakeMapLayer = map.getLayers().get(0);
        shakeMap.performClick();
        // The first time the ShakeMap comes off after a 4-second wait.
        assertEquals(1, map.getLayers().size());
        // idleFor moves the paused main looper's clock 4 seconds on and runs what was posted for
        // that time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(map.getLayers().isEmpty());

        shakeMap.performClick();
        contour.performClick();
        assertEquals(2, map.getLayers().size());
        // Unchecking the contours clears the whole map; afterwards the same ShakeMap layer object
        // comes back, not a newly read one.
        contour.performClick();
        // The map is cleared, then the marker and the ShakeMap that was on go back.
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getLayers().size());
        assertEquals(shakeMapLayer, map.getLayers().get(0));
    }

    // Job 4: contours that come with no ShakeMap image go off again.
    @Test
    public void contoursWithoutAShakeMapGoOff() throws Exception {
        Path detail = usgs.newFolder("detail").toPath();
        // A ShakeMap file with the Contours link but no GroundOverlay, at the path the app reads:
        // <base>detail/<id>.kmlraw.
        Files.writeString(detail.resolve("nomap.kmlraw"), "<kml><Document><Folder><name>Contours</name>"
                + "<NetworkLink><name>Intensity</name><Link><href>" + host.getBase()
                + "detail/us7000quake.kmz</href></Link></NetworkLink></Folder></Document></kml>");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("usgs_url", usgs.getRoot().toURI().toString()).commit();
        open(new EarthQuake("nomap", 6.4, "53km NNE of Ambon, Indonesia", 1797235200000L,
                1797238800000L, 12, 5, 6, "orange", "reviewed", 1, 630, 128.43, -3.22, 10.0));
        // Without a GroundOverlay the ShakeMap box is disabled, yet the contour box is enabled.
        assertFalse(box(R.id.shakeMap).isEnabled());
        CheckBox contour = box(R.id.contour);
        contour.performClick();
        assertEquals(1, map.getLayers().size());
        contour.performClick();
        // Turning the contours off leaves no layer but keeps the marker.
        assertTrue(map.getLayers().isEmpty());
        assertEquals(1, map.getMarkers().size());
    }
}
