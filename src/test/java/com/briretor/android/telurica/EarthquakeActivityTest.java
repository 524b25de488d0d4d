/*
 * Robolectric tests of the list screen and of QueryUtils.extractEarthquakes against the UsgsServer
 * that AppHost starts on stubs/usgs/all_day.geojson. launch checks that the manifest's launcher is
 * EarthquakeActivity, builds it through setup() and then runs finishTasks, so the download has
 * filled the adapter before any assertion. list and text read the resulting views. The
 * extractEarthquakes tests call the parser directly, with addresses built from host.getBase().
 */
package com.briretor.android.telurica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class EarthquakeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final AppHost host = new AppHost();

    private EarthquakeActivity launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(EarthquakeActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs onCreate through onResume. onCreate's download runs on AppHost's background
        // thread, hence the finishTasks call after it.
        EarthquakeActivity activity = Robolectric.buildActivity(EarthquakeActivity.class, launcher).setup().get();
        AppHost.finishTasks();
        return activity;
    }

    private static ListView list(EarthquakeActivity activity) {
        // The activity sets its ListView as the content view in code, with no id, so it is the
        // first child of android.R.id.content.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Job 1: one row a catalogue quake, in the feed's order.
    @Test
    public void listShowsOneRowAQuake() throws Exception {
        ListView list = list(launch());
        // Five rows, one for each quake in the catalogue.
        assertEquals(5, list.getCount());

        View ambon = list.getAdapter().getView(0, null, list);
        assertEquals("6.4", text(ambon, R.id.magnitude));
        // The place is expected split in two: its distance and direction go in offSet and the rest
        // in location. Alaska's place has no such part, so row 3 shows the R.string.near text
        // instead.
        assertEquals("53km NNE", text(ambon, R.id.offSet));
        assertEquals("Ambon, Indonesia", text(ambon, R.id.location));
        // A whole depth shows without decimals (10Km), a fractional one as it is (10.5Km).
        assertEquals("Depth: 10Km", text(ambon, R.id.depth));
        Date time = new Date(1797235200000L);
        // Date and time go through the default locale's DateFormat, so the expected strings are
        // built the same way rather than written out.
        assertEquals(DateFormat.getDateInstance().format(time), text(ambon, R.id.date));
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(time), text(ambon, R.id.time));
        // The colour band follows the magnitude's whole part: 6.4 gives magnitude6 here and 1.4
        // gives magnitude1 below.
        assertEquals(context.getColor(R.color.magnitude6), ((GradientDrawable)
                ambon.findViewById(R.id.magnitude).getBackground()).getColor().getDefaultColor());

        View alaska = list.getAdapter().getView(3, null, list);
        assertEquals("1.4", text(alaska, R.id.magnitude));
        assertEquals(context.getString(R.string.near), text(alaska, R.id.offSet));
        assertEquals("Central Alaska", text(alaska, R.id.location));
        assertEquals("Depth: 10.5Km", text(alaska, R.id.depth));
        assertEquals(context.getColor(R.color.magnitude1), ((GradientDrawable)
                alaska.findViewById(R.id.magnitude).getBackground()).getColor().getDefaultColor());
    }

    // Job 1 and 3: depths in a locale whose decimal separator is neither a dot nor a comma.
    @Test
    public void depthsShowInAnArabicLocale() throws Exception {
        // Changes the JVM-wide default locale, which the app's number formatting then follows.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"));
        EarthquakeActivity activity = launch();
        ListView list = list(activity);
        // The escapes write 10.5 in Arabic-Indic digits with the Arabic decimal separator, so the
        // row must format the depth through the locale, not through the double's toString.
        assertEquals("Depth: \u0661\u0660\u066B\u0665Km", text(list.getAdapter().getView(3, null, list), R.id.depth));
        shadowOf(list).performItemClick(3);
        // Robolectric records started activities instead of launching them, so the detail screen
        // is built from the recorded intent.
        View detail = Robolectric.buildActivity(EarthquakeDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().getWindow().getDecorView();
        AppHost.finishTasks();
        // The detail screen shows the same depth with two decimals, 10.50, in the same digits.
        assertEquals("\u0661\u0660\u066B\u0665\u0660KM", text(detail, R.id.depthValue));
    }

    // Job 2: a tap on a row opens that quake's details.
    @Test
    public void tapOpensTheQuakesDetails() throws Exception {
        EarthquakeActivity activity = launch();
        shadowOf(list(activity)).performItemClick(2);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EarthquakeDetailActivity.class.getName(), next.getComponent().getClassName());
        // Row 2's EarthQuake must arrive whole through the Serializable "Eq" extra.
        assertEquals("nc70000002", ((EarthQuake) next.getSerializableExtra("Eq")).getId());
    }

    private static List<String> ids(List<EarthQuake> quakes) {
        List<String> ids = new ArrayList<>();
        for (EarthQuake quake : quakes) {
            ids.add(quake.getId());
        }
        return ids;
    }

    // Job 7: the feed as a call, its region filter, depth order and missing values.
    @Test
    public void extractEarthquakesFiltersSortsAndFillsGaps() {
        String feed = host.getBase() + "summary/all_day.geojson";
        // Text after a % in the address selects a region: only the two California quakes remain,
        // in feed order.
        assertEquals(List.of("ci40000001", "nc70000002"),
                ids(QueryUtils.extractEarthquakes(feed + "%California", false)));
        // 10.2 km before 10.5 km before 10.7 km: depths less than 1 km apart keep their order.
        assertEquals(List.of("us7000quake", "nc70000002", "ak0003", "ci40000001", "us7000fiji"),
                ids(QueryUtils.extractEarthquakes(feed, true)));

        List<EarthQuake> quakes = QueryUtils.extractEarthquakes(feed, false);
        EarthQuake ridgecrest = quakes.get(1);
        // Row 1 (Ridgecrest) and row 2 (Geysers) expect different defaults, for example 0 and -1
        // for tsunami, so the parser's missing-value handling is checked field by field.
        assertEquals(0, ridgecrest.getUpdated());
        assertEquals(0, ridgecrest.getFelt());
        assertEquals(0, ridgecrest.getCDI());
        assertEquals(0, ridgecrest.getMMI());
        assertEquals("null", ridgecrest.getAlert());
        assertEquals(0, ridgecrest.getTsunami());
        EarthQuake geysers = quakes.get(2);
        assertEquals(-1, geysers.getTsunami());
        assertEquals(-1, geysers.getSig());
        assertEquals(2, geysers.getCDI());
        // A delta of 0: the values must parse to exactly these doubles.
        assertEquals(10.2, geysers.getDepth(), 0);
        assertEquals(-122.76, geysers.getLongitude(), 0);
        assertEquals(38.82, geysers.getLatitude(), 0);
    }

    @Test
    public void extractEarthquakesGivesNothingForAFailedRequest() {
        // Each kind of failure gives an empty list rather than an exception: a path the server
        // answers with 404, an address that is not a URL, and a KML body that the JSON parser
        // rejects.
        assertTrue(QueryUtils.extractEarthquakes(host.getBase() + "summary/all_week.geojson", false).isEmpty());
        assertTrue(QueryUtils.extractEarthquakes("not a url", false).isEmpty());
        // A body that is not JSON: the stand-in's KML.
        assertTrue(QueryUtils.extractEarthquakes(host.getBase() + "detail/us7000quake.kmlraw", true).isEmpty());
    }
}
