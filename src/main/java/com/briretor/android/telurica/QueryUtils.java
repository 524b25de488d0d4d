package com.briretor.android.telurica;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QueryUtils {

    public static final String LOG_TAG = QueryUtils.class.getSimpleName();

    private QueryUtils() {
    }


    /**
     * Fetches and parses the earthquakes from the given URL, optionally sorted by depth.
     */
    public static ArrayList<EarthQuake> extractEarthquakes(String usgsUrl, boolean sortByDepth) {

        // Receives url and will obtain several strings to split: One array with 2 strings (url and cont/state name to check back that obtained in the jsonString)
        // If the array has 2 elements then create url from the first element of the array

        ArrayList<EarthQuake> earthQuakes = new ArrayList<>();

        String requestUrl = usgsUrl;
        String continentOrState = "";

        // The caller may append "%" and a continent or state name to the URL. Filtering is enabled
        // only when the split gives exactly two pieces. Otherwise the whole string is used as the
        // URL and nothing is filtered, including when the URL itself contains a "%".
        String[] urlAndRegion = usgsUrl.split("%");
        if (urlAndRegion.length == 2) {
            requestUrl = urlAndRegion[0];
            continentOrState = urlAndRegion[1];
        }

        // Create URL object
        URL url = createUrl(requestUrl);

        // Perform HTTP request to the URL and receive a JSON response back
        String jsonResponse = null;
        // makeHttpRequest handles its own request errors. Only a failure while closing the stream
        // reaches this catch, and jsonResponse then stays null.
        try {
            jsonResponse = makeHttpRequest(url);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Error closing input stream", e);
        }

        try {
            // An empty response from a failed request fails here with JSONException, so an empty
            // list is returned. A bad entry partway through keeps the earthquakes added before it
            // and drops the rest.
            JSONObject jsonObject = new JSONObject(jsonResponse);

            JSONArray earthquakesArray = jsonObject.getJSONArray("features");

            for (int i = 0; i < earthquakesArray.length(); i++) {

                JSONObject properties = earthquakesArray.getJSONObject(i).getJSONObject("properties");
                JSONArray coordinates = earthquakesArray.getJSONObject(i).getJSONObject("geometry").getJSONArray("coordinates");

                String cont = "";
                // Only a place with exactly one ", " yields a region, e.g. "10km SW of Town,
                // California" gives "California". Any other place gets "" and passes only when no
                // filter is set.
                String[] conti = properties.getString("place").split(", ");
                if (conti.length == 2) {
                    cont = conti[1];
                }

                // Checks if a state or continent was selected AND if the earthquake is from that state or continent. If no state/cont was selected look for all eq
                if (continentOrState.compareTo("") == 0 || continentOrState.compareTo(cont) == 0) {

                    String id = earthquakesArray.getJSONObject(i).getString("id");

                    Double mag = properties.getDouble("mag");
                    String loc = properties.getString("place");
                    long time = properties.getLong("time");
                    String alert = properties.getString("alert");
                    String status = properties.getString("status");

                    // GeoJSON order is longitude, then latitude, with depth in the third slot.
                    Double lon = coordinates.getDouble(0);
                    Double lat = coordinates.getDouble(1);
                    Double depth = coordinates.getDouble(2);

                    // A JSON null reads back as the text "null" through getString, so these fields
                    // default to 0, or to -1 for tsunami and sig.
                    long updT = properties.getString("updated").compareTo("null") != 0 ? properties.getLong("updated") : 0;
                    int felt = properties.getString("felt").compareTo("null") != 0 ? properties.getInt("felt") : 0;
                    // getInt truncates fractional values, e.g. a cdi of 4.6 becomes 4.
                    int cdi = properties.getString("cdi").compareTo("null") != 0 ? properties.getInt("cdi") : 0;
                    int mmi = properties.getString("mmi").compareTo("null") != 0 ? properties.getInt("mmi") : 0;
                    int tsunami = properties.getString("tsunami").compareTo("null") != 0 ? properties.getInt("tsunami") : -1;
                    int sig = properties.getString("sig").compareTo("null") != 0 ? properties.getInt("sig") : -1;

                    EarthQuake earthquake = new EarthQuake(id, mag, loc, time, updT, felt, cdi, mmi, alert, status, tsunami, sig, lon, lat, depth);
                    earthQuakes.add(earthquake);

                }

            }


        } catch (JSONException e) {
            // If an error is thrown when executing any of the above statements in the "try" block,
            // catch the exception here, so the app doesn't crash. Print a log message
            // with the message from the exception.
            Log.e(LOG_TAG, "Problem parsing the earthquake JSON results", e);
        }

        // Without sortByDepth the list keeps the order of the feed.
        if (sortByDepth) {
            Collections.sort(earthQuakes, EarthQuake.EqDepth);

        }

        return earthQuakes;

    }


    private static URL createUrl(String stringUrl) {

        URL url;

        try {

            url = new URL(stringUrl);

        } catch (MalformedURLException e) {

            Log.e(LOG_TAG, "Error with creating URL ", e);

            // A null URL makes makeHttpRequest return an empty string instead of connecting.
            return null;

        }

        return url;

    }


    private static String makeHttpRequest(URL url) throws IOException {

        // Empty response returned when nothing could be read
        String jsonResponse = "";

        // Without a URL there is nothing to request
        if (url == null) {

            return jsonResponse;

        }

        HttpURLConnection urlConnection = null;

        InputStream inputStream = null;

        try {

            urlConnection = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 10 s to read and 15 s to connect.
            urlConnection.setReadTimeout(10000);

            urlConnection.setConnectTimeout(15000);

            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            // Any status other than 200 leaves the response as the empty string.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                inputStream = urlConnection.getInputStream();

                jsonResponse = readFromStream(inputStream);

            } else {

                Log.e(LOG_TAG, "Error response code: " + urlConnection.getResponseCode());

            }

        } catch (IOException e) {

            Log.e(LOG_TAG, "Problem retrieving the earthquake JSON results.", e);

        } finally {

            if (urlConnection != null) {

                urlConnection.disconnect();

            }

            // An IOException from close is not caught here. It propagates to extractEarthquakes,
            // which logs it.
            if (inputStream != null) {

                // function must handle java.io.IOException here

                inputStream.close();

            }

        }

        return jsonResponse;

    }


    private static String readFromStream(InputStream inputStream) throws IOException {

        StringBuilder output = new StringBuilder();


        if (inputStream != null) {

            // Response bytes are decoded as UTF-8 whatever charset the server declares.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charset.forName("UTF-8"));

            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line = reader.readLine();

            while (line != null) {

                // Lines are joined without their separators. The JSON stays valid because line
                // breaks between tokens are only whitespace.
                output.append(line);

                line = reader.readLine();

            }

        }

        return output.toString();

    }

}
