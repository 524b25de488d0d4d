/*
 * Reads the launcher activity's name from the manifest and builds that activity through
 * Robolectric, then waits with finishTasks for the feed download. It prints each row's magnitude,
 * offset, location, date, time and depth. It then taps row 0 and builds the detail activity from
 * the intent that tap recorded. After another wait it prints the detail fields and the two overlay
 * boxes.
 */
package com.briretor.android.telurica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The README's start command (mvn -q test -Dtest=Start): Robolectric as the app's host, the USGS
// stand-in as its feed. Launches the app, prints the list's rows, taps the first and prints the
// detail screen.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity list = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        AppHost.finishTasks();
        // The list has no id and is the content view's first child.
        ListView listView = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Earthquakes from " + host.getBase());
        for (int i = 0; i < listView.getCount(); i++) {
            System.out.println(texts(listView.getAdapter().getView(i, null, listView), " | ",
                    R.id.magnitude, R.id.offSet, R.id.location, R.id.date, R.id.time, R.id.depth));
        }
        shadowOf(listView).performItemClick(0);
        Activity detail = Robolectric.buildActivity(EarthquakeDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        AppHost.finishTasks();
        // The map itself is not printed; shakeMap and contour print their labels, marked (off)
        // when disabled.
        System.out.println("First earthquake:\n  " + texts(detail.getWindow().getDecorView(), "\n  ", R.id.dlocValue, R.id.ddateValue, R.id.dupdateValue,
                R.id.depicValue, R.id.dmagValue, R.id.depthValue, R.id.dstatusValue, R.id.dfeltValue,
                R.id.dcdiValue, R.id.dmmiValue, R.id.dsigValue, R.id.dalertValue, R.id.dtsunamiValue,
                R.id.shakeMap, R.id.contour));
    }

    // The views' texts, a disabled one (a check box whose overlay did not load) marked "(off)".
    private static String texts(View view, String separator, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Check boxes are TextViews, so the overlay boxes fit the same type. An id missing
            // from the view makes findViewById return null, and the next line then throws.
            TextView text = view.findViewById(id);
            texts.add(text.getText() + (text.isEnabled() ? "" : " (off)"));
        }
        return String.join(separator, texts);
    }
}
