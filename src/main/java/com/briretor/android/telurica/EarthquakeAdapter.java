/*
 * Turns a list of EarthQuake objects into list rows: getView reuses or inflates a row layout, then
 * fills the magnitude, an offset and a place split out of the location text, the date, the time
 * and the depth. The magnitude circle is recolored on every call through getMagnitudeColor, which
 * maps the whole-number part of the magnitude onto color resources. Date and time follow the
 * device's default locale and time zone.
 */
package com.briretor.android.telurica;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class EarthquakeAdapter extends ArrayAdapter<EarthQuake> {
    public EarthquakeAdapter(Context context, List<EarthQuake> earthQuake) {
        // Passes 0 as the layout resource because the overridden getView below inflates each row
        // itself, so the base adapter's own row creation is never used.
        super(context, 0, earthQuake);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View listItemView = convertView;

        // A recycled row already holds the layout and its views, so inflation happens only when no
        // view is offered; attachToRoot false leaves attaching the row to the list.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.earthquake_list_item,parent,false);
        }

        EarthQuake currentEarthquake = getItem(position);

        // Find the TextView with view ID magnitude
        TextView magnitudeTextView = listItemView.findViewById(R.id.magnitude);

        //Format the magnitude to show one decimal place
        String magFormat = "0.0";
        DecimalFormat magResultFormat = new DecimalFormat(magFormat);
        // The "0.0" pattern always keeps one decimal and rounds half-even, e.g. 4.0 shows as "4.0"
        // and 6.47 as "6.5".
        String mag = magResultFormat.format(currentEarthquake.getMagnitude());

        //Display the magnitude of the current Earthquake
        magnitudeTextView.setText(mag);

        //Set the proper backgound circle color to show the magnitude of the current Earthquake
        GradientDrawable magnitudeCircle = (GradientDrawable) magnitudeTextView.getBackground();
        //Get the appropiate background color based on magnitude and set background to it
        int magnitudeColor=getMagnitudeColor(currentEarthquake.getMagnitude());
        // The color is set on every call, so a recycled row never keeps the previous item's circle
        // color; the cast above needs the magnitude view's background to be a GradientDrawable.
        magnitudeCircle.setColor(magnitudeColor);

        // Find the TextView with view ID location
        TextView locationTextView= listItemView.findViewById(R.id.location);
        // Find the TextView with location offset
        TextView offSetTextView = listItemView.findViewById(R.id.offSet);

        //Get the location of the Earthquake
        String location = currentEarthquake.getLocation();
        //Store the location and offSet
        String offSet;
        // Split limit 2 cuts only at the first " of ": "53km NNE of Ambon, Indonesia" gives offset
        // "53km NNE" and place "Ambon, Indonesia", and "10km S of Gulf of Aqaba" keeps "Gulf of
        // Aqaba" whole; text with no " of " yields one element and takes the Near branch.
        String locationOnly;
        //The original String has a format such as "53km NNE of Ambon, Indonesia"
        //split it into different parts
        String [] locationAndDistance = location.split(" of ", 2);
        //This array must contain two strings, however there are some Earthquakes listed
        //with no offset.
        if (locationAndDistance.length == 1){
            //in case there is no offset set the string to "Near"
            offSet = getContext().getResources().getString(R.string.near);
            //Primary location means the only location string
            locationOnly = locationAndDistance[0];
        }
        else {
        //In case the string most likely will have two parts assign them appropiate names
            offSet = locationAndDistance[0];
            locationOnly = locationAndDistance[1];
        }
        //offSet should display the distance and compass direction
        offSetTextView.setText(offSet);
        //Location should display the location of the Earthquake
        locationTextView.setText(locationOnly);

        //Create a new date object out of the date field
        Date currentEqDate =new Date(currentEarthquake.getDate());

        // getDate is taken as milliseconds since the epoch; the date and the short time are
        // formatted separately for their two views.
        String formattedDate = DateFormat.getDateInstance().format(currentEqDate);
        // Find the TextView with view ID date
        TextView dateTextView = listItemView.findViewById(R.id.date);
        dateTextView.setText(formattedDate);
        // Find the TextView with view ID time
        TextView timeTextView = listItemView.findViewById(R.id.time);
        String formattedTime = DateFormat.getTimeInstance(DateFormat.SHORT).format(currentEqDate);
        timeTextView.setText(formattedTime);

        // Depth is shown with one rounded decimal, dropped when it is zero: 10.0 formats to
        // "10.0", fraction 0, so "10Km"; 12.47 formats to "12.5", fraction 5, so "12.5Km".
        String depFormat = "0.0";
        DecimalFormat depResultFormat = new DecimalFormat(depFormat);
        String depthStr = depResultFormat.format(currentEarthquake.getDepth());
        int fraction;
        String mainDigitString;
        String depValue;
        if (depthStr.contains(".")) {
            //Separate the main digits of the depth value from the decimals
            fraction = Integer.parseInt(depthStr.split("\\.")[1]);
            mainDigitString = depthStr.split("\\.")[0];
        }
        else {
            // Reached when the locale's decimal separator is not a dot, a comma for instance;
            // quoting makes split treat it literally, and "0.0" always emits one decimal so index
            // 1 exists.
            String separator = Pattern.quote(String.valueOf(depResultFormat.getDecimalFormatSymbols().getDecimalSeparator()));
            fraction = Integer.parseInt(depthStr.split(separator)[1]);
            mainDigitString= depthStr.split(separator)[0];
        }

        if (fraction > 0) {
            //display depth value in Km using just 1 decimal
            depValue = getContext().getResources().getString(R.string.depth)
                    + ": " + depthStr + "Km";
        }
        else {
            depValue = getContext().getResources().getString(R.string.depth)
                    + ": " + mainDigitString + "Km";
        }


        // Find the TextView with view ID depth
        TextView depthTextView = listItemView.findViewById(R.id.depth);
        depthTextView.setText(depValue);


        return listItemView;

    }

    //Private method to determine magnitude color
    private int getMagnitudeColor (double magnitude){
        int resourceId;
        // Negative magnitudes are clamped to 0 before flooring, so -0.5 and 1.9 share the first
        // bucket, 4.7 picks magnitude4, and anything from 10.0 upward takes magnitude10plus.
        int magnitudeFloor = (int)Math.floor(Math.max(magnitude, 0));
        switch (magnitudeFloor){
            case 0:
            case 1:
                resourceId=R.color.magnitude1;
                break;
            case 2:
                resourceId=R.color.magnitude2;
                break;
            case 3:
                resourceId=R.color.magnitude3;
                break;
            case 4:
                resourceId=R.color.magnitude4;
                break;
            case 5:
                resourceId=R.color.magnitude5;
                break;
            case 6:
                resourceId=R.color.magnitude6;
                break;
            case 7:
                resourceId=R.color.magnitude7;
                break;
            case 8:
                resourceId=R.color.magnitude8;
                break;
            case 9:
                resourceId=R.color.magnitude9;
                break;
            default:
                resourceId=R.color.magnitude10plus;
                break;
        }
        // Converts the chosen resource id into the color int that setColor expects.
        return ContextCompat.getColor(getContext(), resourceId);
    }

}
