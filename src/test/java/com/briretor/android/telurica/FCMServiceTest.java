/*
 * Calls FCMService directly. onMessageReceived turns a data map of strings into an EarthQuake and
 * posts one notification. Its large icon is a circle in the magnitude's colour, and its content
 * intent opens EarthquakeDetailActivity with that quake under "Eq". onNewToken writes to the log.
 * NATIVE graphics mode makes Robolectric draw real pixels, so the icon's colour can be read back.
 */
package com.briretor.android.telurica;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FCMServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    // Job 5: a push message becomes one notification that opens the quake's details.
    @Test
    public void messagePostsANotificationOfTheQuake() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The last assertion checks that handling the message leaves this setting as it was.
        preferences.edit().putString("usgs_url", "http://127.0.0.1:1/").commit();
        Map<String, String> data = new HashMap<>();
        data.put("Id", "us7000fiji");
        data.put("Mag", "4.8");
        data.put("Loc", "112km S of Suva, Fiji");
        data.put("ShortLoc", "Suva, Fiji");
        data.put("Date", "1797220800000");
        // Missing values arrive as the text "null"; the assertions below expect 0 for Updated and
        // Cdi and -1 for Tsunami and Sig.
        data.put("Updated", "null");
        data.put("Felt", "null");
        data.put("Cdi", "null");
        // 3.4 must come out as the whole number 3 from getMMI.
        data.put("Mmi", "3.4");
        data.put("Tsunami", "null");
        data.put("Sig", "null");
        data.put("Alert", "null");
        data.put("Status", "reviewed");
        data.put("Long", "178.4");
        data.put("Lat", "-19.1");
        data.put("Depth", "580.25");

        // setupService creates the service and runs onCreate; the message is then delivered by a
        // direct call, with no messaging backend.
        Robolectric.setupService(FCMService.class)
                .onMessageReceived(new RemoteMessage.Builder("telurica@fcm").setData(data).build());

        List<Notification> notifications = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        Notification notification = notifications.get(0);
        assertEquals(context.getString(R.string.recent_earthquake_activity),
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The text is ShortLoc, not the full Loc.
        assertEquals("Suva, Fiji", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(context)).getBitmap();
        // The platform shrinks the 100x100 circle to its large icon size; above the text it keeps
        // the band's colour.
        assertEquals(icon.getWidth(), icon.getHeight());
        // A point at the top centre, above the text, reads the circle's fill: 4.8 falls in the
        // magnitude4 band.
        assertEquals(context.getColor(R.color.magnitude4), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 8));

        // getSavedIntent gives the Intent wrapped in the PendingIntent.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EarthquakeDetailActivity.class.getName(), open.getComponent().getClassName());
        EarthQuake quake = (EarthQuake) open.getSerializableExtra("Eq");
        assertEquals("us7000fiji", quake.getId());
        assertEquals(0, quake.getUpdated());
        assertEquals(0, quake.getCDI());
        assertEquals(3, quake.getMMI());
        assertEquals(-1, quake.getTsunami());
        assertEquals(-1, quake.getSig());
        // Long and Lat map to longitude and latitude unchanged.
        assertEquals(178.4, quake.getLongitude(), 0);
        assertEquals(-19.1, quake.getLatitude(), 0);
        assertEquals("http://127.0.0.1:1/", preferences.getString("usgs_url", null));
    }

    // Job 6: a new token is logged.
    @Test
    public void newTokenIsLogged() {
        Robolectric.setupService(FCMService.class).onNewToken("token");
        // Only the first entry under the TOKENNN tag is checked, and only its level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("TOKENNN").get(0).type);
    }
}
