/*
 * Shows the day's earthquakes in a list. onCreate puts a ListView on screen, bound to an adapter
 * that starts empty, and starts DownloadEarthquakes on the all_day summary address under the base
 * from getUsgsUrl. The task fetches and parses the feed off the main thread through
 * QueryUtils.extractEarthquakes. onPostExecute then puts the parsed quakes into the adapter on the
 * main thread. A tap on a row hands that row's EarthQuake to EarthquakeDetailActivity under the
 * "Eq" extra.
 */
package com.briretor.android.telurica;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class EarthquakeActivity extends Activity {
    private EarthquakeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView earthquakeListView = new ListView(this);
        setContentView(earthquakeListView);

        mAdapter = new EarthquakeAdapter(this, new ArrayList<EarthQuake>());
        earthquakeListView.setAdapter(mAdapter);

        //A tap on a row opens the details of that Earthquake
        earthquakeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EarthquakeActivity.this, EarthquakeDetailActivity.class);
                intent.putExtra("Eq", mAdapter.getItem(position));
                startActivity(intent);
            }
        });

        new DownloadEarthquakes().execute(getUsgsUrl(this) + "summary/all_day.geojson");
    }

    //The USGS address: the "usgs_url" setting when there is one, else the default
    static String getUsgsUrl(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("usgs_url", context.getString(R.string.usgs_url));
    }

    private class DownloadEarthquakes extends AsyncTask<String, Void, List<EarthQuake>> {
        @Override
        protected List<EarthQuake> doInBackground(String... urls) {
            // false keeps the feed's order; the tests show that true sorts by depth.
            return QueryUtils.extractEarthquakes(urls[0], false);
        }

        @Override
        protected void onPostExecute(List<EarthQuake> earthQuakes) {
            // Cleared first so the list holds only this download's quakes.
            mAdapter.clear();
            mAdapter.addAll(earthQuakes);
        }
    }
}
