/*
 * Turns each incoming Firebase data message into an EarthQuake and a system notification that
 * opens EarthquakeDetailActivity. onMessageReceived builds the EarthQuake with createEarthquake
 * and keeps it in mEarthquake, then generateNotification reads that field to attach it to the tap
 * intent. The notification's large icon is a 100x100 circle from createMagImage, filled with the
 * colour that getMagnitudeColor picks from the magnitude's whole-number band.
 */
package com.briretor.android.telurica;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FCMService extends FirebaseMessagingService {

    EarthQuake mEarthquake;//The earthquake obtained from the notification

    private String NOTIFICATION_GROUP = "notification_group";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String magnitude = remoteMessage.getData().get("Mag");
        String shortLoc = remoteMessage.getData().get("ShortLoc");
        // This must run before generateNotification, because that method reads mEarthquake rather
        // than taking the earthquake as a parameter; swapping the two calls would attach the
        // previous message's earthquake, or null.
        mEarthquake = createEarthquake(remoteMessage.getData());
        generateNotification(magnitude, shortLoc);

    }


    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Only a fixed text is logged, not the token value.
        Log.e("TOKENNN", "New FCM token received");
    }

    // Uses the magnitude and short location to create a notification.
    public void generateNotification(String mag, String shortLoc) {

        Intent intent = new Intent(this, EarthquakeDetailActivity.class);
        // The EarthQuake travels inside the intent, so it must be Parcelable or Serializable for
        // this putExtra overload to compile.
        intent.putExtra("Eq", mEarthquake);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, every message reuses one PendingIntent and
        // replaces its extras, so tapping an older notification opens the newest earthquake.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "")
                .setSmallIcon(R.drawable.ic_stat_ic_notification)
                .setContentTitle(getString(R.string.recent_earthquake_activity))
                .setContentText(shortLoc)
                .setAutoCancel(true)
                .setLargeIcon(createMagImage(mag))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new notification replace the one already shown instead of
        // stacking.
        manager.notify(0, builder.build());

    }


    // Creates a circle where the magnitude of the earthquake is written in white and the background circle
    // has the color matching the magnitude of the earthquake.
    public Bitmap createMagImage(String mag) {

        // A missing or non-numeric "Mag" value throws here, so no icon or notification is built.
        double magnitude = Double.parseDouble(mag);

        int width = 100;// Width of the picture
        int height = 100;// Height of the picture

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(getMagnitudeColor(magnitude));
        paint.setStyle(Paint.Style.FILL);

        float radius = 50;//Radius of the canvas circle
        float x = 50;//x of center
        float y = 50;//y of center

        // The radius of 50 centred at (50, 50) fills the 100x100 bitmap edge to edge. The corners
        // stay transparent because a new ARGB_8888 bitmap starts fully transparent.
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(45);
        paint.setTextAlign(Paint.Align.CENTER);

        float cw = width / 2f;
        // drawText places the text's baseline at y, so shifting it 12 pixels below the middle
        // roughly centres digits of size 45 vertically.
        float ch = (height / 2f) + 12f;

        canvas.drawText(mag, cw, ch, paint);

        return bitmap;

    }


    // Gets the appropriate color based on the magnitude of the earthquake (mag).
    public int getMagnitudeColor(double mag) {
        int magColor;
        // Flooring gives whole-number bands, e.g. 4.7 becomes 4 and picks magnitude4. Values below
        // 0 count as 0; 10 and above take the default branch.
        int floorMag = (int) Math.floor(Math.max(mag, 0));
        switch (floorMag) {
            case 0:
            case 1:
                magColor = R.color.magnitude1;
                break;
            case 2:
                magColor = R.color.magnitude2;
                break;
            case 3:
                magColor = R.color.magnitude3;
                break;
            case 4:
                magColor = R.color.magnitude4;
                break;
            case 5:
                magColor = R.color.magnitude5;
                break;
            case 6:
                magColor = R.color.magnitude6;
                break;
            case 7:
                magColor = R.color.magnitude7;
                break;
            case 8:
                magColor = R.color.magnitude8;
                break;
            case 9:
                magColor = R.color.magnitude9;
                break;
            default:
                magColor = R.color.magnitude10plus;
                break;
        }
        // magColor holds a colour resource id, not a colour, so it is resolved here to an ARGB
        // value.
        return getResources().getColor(magColor);
    }


    // Obtains the earthquake from the data received in the notification.
    public EarthQuake createEarthquake(Map<String, String> hashMap) {

        String id = hashMap.get("Id");
        Double mag = Double.parseDouble(hashMap.get("Mag"));
        String loc = hashMap.get("Loc");
        // A field whose value is the text "null", in any letter case, falls back to 0. A key
        // missing from the map makes get return null, and the comparison then throws.
        long time = hashMap.get("Date").compareToIgnoreCase("null") != 0 ? Long.parseLong(hashMap.get("Date")) : 0;
        long updT = hashMap.get("Updated").compareToIgnoreCase("null") != 0 ? Long.parseLong(hashMap.get("Updated")) : 0;
        int felt = hashMap.get("Felt").compareToIgnoreCase("null") != 0 ? Integer.parseInt(hashMap.get("Felt")) : 0;
        // Cdi, Mmi, Tsunami and Sig are parsed as doubles and truncated, e.g. "4.6" becomes 4.
        // When Tsunami or Sig is "null" they fall back to -1, not 0.
        int cdi = hashMap.get("Cdi").compareToIgnoreCase("null") != 0 ? (int) Double.parseDouble(hashMap.get("Cdi")) : 0;
        int mmi = hashMap.get("Mmi").compareToIgnoreCase("null") != 0 ? (int) Double.parseDouble(hashMap.get("Mmi")) : 0;
        int tsunami = hashMap.get("Tsunami").compareToIgnoreCase("null") != 0 ? (int) Double.parseDouble(hashMap.get("Tsunami")) : -1;
        int sig = hashMap.get("Sig").compareToIgnoreCase("null") != 0 ? (int) Double.parseDouble(hashMap.get("Sig")) : -1;
        String alert = hashMap.get("Alert");
        String status = hashMap.get("Status");
        // Longitude, latitude and depth have no "null" fallback, so they must always be numeric.
        Double lon = Double.parseDouble(hashMap.get("Long"));
        Double lat = Double.parseDouble(hashMap.get("Lat"));
        Double depth = Double.parseDouble(hashMap.get("Depth"));
        return new EarthQuake(id, mag, loc, time, updT, felt, cdi, mmi, alert, status, tsunami, sig, lon, lat, depth);
    }

}
