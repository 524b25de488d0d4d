/*
 * Shows one earthquake in full: onCreate reads the EarthQuake passed as the "Eq" extra, fills the
 * detail text views, keeps its id and coordinates in fields and asks for the map. When the map is
 * ready, onMapReady drops a marker at those coordinates and starts DownloadKmlFile, which fetches
 * the event's KML in the background and builds two optional layers, a shake-map ground overlay and
 * intensity contours. The layers and their availability flags are shared fields written in
 * doInBackground and read in onPostExecute, which enables the matching checkbox and wires clicks
 * that add or remove each layer. Order matters: the id and coordinates must be set before
 * onMapReady, and the map must exist before any layer is built.
 */
package com.briretor.android.telurica;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class EarthquakeDetailActivity extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    private String mEqId;
    /**
     * Shake-map layer built off the main thread by getGroundOverlay; stays null when the download
     * or parse fails or no ground overlay is found.
     */
    private KmlLayer groundOverlay;
    private CheckBox shakeMapCheckbox;
    private CheckBox contourCheckbox;
    /**
     * True until the delayed first removal of the shake-map layer has run; only the shake-map
     * checkbox listener reads and clears it.
     */
    private boolean firstTime=true;
    private KmlLayer contoursOverlay;
    /**
     * Set in doInBackground only when the matching layer was built, and read in onPostExecute to
     * decide whether its checkbox is enabled.
     */
    private boolean hasOverLay = false;
    private boolean hasContour = false;
    private Double mLatitude;
    private Double mLongitude;
    /**
     * Marker position, kept so the contour listener can redraw the marker after clearing the map.
     */
    private LatLng point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earthquake_detail);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; the text views below are filled meanwhile
        // without waiting for it.
        mapFragment.getMapAsync(this);

        EarthQuake eqInfo;
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            eqInfo = null;
        } else {
            // With no extras or no "Eq" entry, none of the views below are filled and the id,
            // coordinate and checkbox fields stay null.
            eqInfo = (EarthQuake) extras.getSerializable("Eq"); //get the EQ object out of the intent
        }

        if (eqInfo != null) {
            mEqId = eqInfo.getId();
            TextView locTextView = findViewById(R.id.dlocValue);
            locTextView.setText(eqInfo.getLocation());

            mLatitude = eqInfo.getLatitude();
            mLongitude = eqInfo.getLongitude();

            String coordinatesValue = mLatitude + "\u00B0N " + mLongitude + "\u00B0" + getResources().getString(R.string.west);

            //Create a date object and format both date and time using default Date Instance
            Date eqDay = new Date(eqInfo.getDate());
            // Both the event time here and the update time below are epoch milliseconds, each
            // shown as the default-locale date, a space, then the short time.
            String formattedDate = DateFormat.getDateInstance().format(eqDay);
            String formattedTime=DateFormat.getTimeInstance(DateFormat.SHORT).format(eqDay);

            TextView dateTextView = findViewById(R.id.ddateValue);
            dateTextView.setText(formattedDate + " " + formattedTime);

            //Create a date object and format both date and time using default Date Instance
            eqDay = new Date(eqInfo.getUpdated());
            formattedDate = DateFormat.getDateInstance().format(eqDay);
            formattedTime=DateFormat.getTimeInstance(DateFormat.SHORT).format(eqDay);

            TextView updatedTextView = findViewById(R.id.dupdateValue);
            updatedTextView.setText(formattedDate + " " + formattedTime);
            TextView coordinateTextView = findViewById(R.id.depicValue);
            coordinateTextView.setText( coordinatesValue );
            TextView magTextView = findViewById(R.id.dmagValue);
            String magFormat = "0.0";
            DecimalFormat magResultFormat = new DecimalFormat(magFormat);
            // Magnitude uses the same one-decimal, half-even rounding as the list rows.
            magTextView.setText(magResultFormat.format(eqInfo.getMagnitude()));

            TextView depTextView = findViewById(R.id.depthValue);
            // Unlike the list, depth keeps two decimals here: 12.0 formats to "12.00", fraction 0,
            // so "12KM"; 12.5 formats to "12.50", fraction 50, so "12.50KM".
            String depFormat = "0.00";
            DecimalFormat depResultFormat = new DecimalFormat(depFormat);
            String depthStr = depResultFormat.format(eqInfo.getDepth());
            String valueToDisplay;
            //Get integral part of depth
            int fraction;
            String mainDigitString;
            if (depthStr.contains(".")) {
                //Separate the main digits of the depth value from the decimals
                fraction = Integer.parseInt(depthStr.split("\\.")[1]);
                mainDigitString = depthStr.split("\\.")[0];
            }
            else {
                // Reached for locales whose decimal separator is not a dot; the quoted separator
                // is split literally, and "0.00" always emits two decimals so index 1 exists.
                String separator = Pattern.quote(String.valueOf(depResultFormat.getDecimalFormatSymbols().getDecimalSeparator()));
                fraction = Integer.parseInt(depthStr.split(separator)[1]);
                mainDigitString= depthStr.split(separator)[0];
            }

            if (fraction > 0) {
                //display depth value including its decimals
                valueToDisplay = depthStr;
            }
            else {
                valueToDisplay = mainDigitString;
            }

            depTextView.setText(valueToDisplay+ "KM");

            TextView statTextView = findViewById(R.id.dstatusValue);
            statTextView.setText(getStatusString(eqInfo.getStatus()));

            TextView feltTextView = findViewById(R.id.dfeltValue);
            // Concatenating with an empty string turns the count into text, since passing a bare
            // int to setText would be read as a string resource id.
            feltTextView.setText(""+eqInfo.getFelt());

            TextView cdiTextView = findViewById(R.id.dcdiValue);
            // CDI and MMI are shown as Roman numerals; values outside 1 to 10 show the
            // not-available text.
            cdiTextView.setText(getRoman(eqInfo.getCDI()));

            TextView mmiTextView = findViewById(R.id.dmmiValue);
            mmiTextView.setText(getRoman(eqInfo.getMMI()));

            TextView sigTextView = findViewById(R.id.dsigValue);
            // A negative significance is treated as missing; zero and above are shown as the
            // number.
            if (eqInfo.getSig() < 0) {
                sigTextView.setText(getResources().getString(R.string.not_available));
            }
            else {
                sigTextView.setText(""+ eqInfo.getSig());
            }



            TextView alertTextView = findViewById(R.id.dalertValue);
            alertTextView.setText(getAlertColor(eqInfo.getAlert()));

            TextView tsunamiTextView = findViewById(R.id.dtsunamiValue);
            // The tsunami flag maps positive values to yes, exactly zero to no and negative values
            // to not available.
            if (eqInfo.getTsunami() > 0) {
                tsunamiTextView.setText(getResources().getString(R.string.yes));
            }
            else if (eqInfo.getTsunami() == 0) {
                tsunamiTextView.setText(getResources().getString(R.string.no));
            }
            else {
                tsunamiTextView.setText(getResources().getString(R.string.not_available));
            }

            // The checkboxes are only looked up here; each is enabled and given a listener later
            // in onPostExecute, once its layer was actually built.
            shakeMapCheckbox = findViewById(R.id.shakeMap);
            contourCheckbox = findViewById(R.id.contour);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        point = new LatLng(mLatitude, mLongitude);
        //Add a marker to this location and move the camera
        mMap.addMarker(new MarkerOptions().position(point).
                title(getResources().getString(R.string.dCoordinates)));

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Centers the camera on the epicenter at zoom level 7 without animation.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point,7));
        // Started only here, so mMap is already assigned when the background task builds KmlLayer
        // objects against it.
        new DownloadKmlFile(mEqId).execute();


    }

    /**
     * Matches the alert level case-insensitively against four colors and returns the localized
     * name; any other value gets the not-available text.
     */
    private String getAlertColor(String color) {
        String alertColor;

        if (color.compareToIgnoreCase("green") == 0) {
            alertColor = getResources().getString(R.string.green);
        }
        else if (color.compareToIgnoreCase("red") == 0){
            alertColor = getResources().getString(R.string.red);
        }
        else if (color.compareToIgnoreCase("orange") == 0){
            alertColor = getResources().getString(R.string.orange);
        }
        else if (color.compareToIgnoreCase("yellow") == 0){
            alertColor = getResources().getString(R.string.yellow);
        }
        else {
            alertColor = getResources().getString(R.string.not_available);

        }
        return  alertColor;
    }

    /**
     * Only 1 to 10 have numerals, e.g. 4 gives "IV"; 0, negatives and anything above 10 fall to
     * the not-available text.
     */
    private String getRoman(int romanValue) {
        String roman;
        switch (romanValue){
            case 1: roman = "I";
                break;
            case 2: roman = "II";
                break;
            case 3: roman = "III";
                break;
            case 4: roman = "IV";
                break;
            case 5: roman = "V";
                break;
            case 6: roman = "VI";
                break;
            case 7: roman = "VII";
                break;
            case 8: roman = "VIII";
                break;
            case 9:roman = "IX";
                break;
            case 10: roman = "X";
                break;
            default: roman = getResources().getString(R.string.not_available);
        }
        return roman;
    }

    /**
     * Case-insensitive match of the two known status words; anything else shows not available.
     */
    private String getStatusString(String stat) {
        String status;
        if (stat.compareToIgnoreCase("reviewed") == 0) {
            status = getResources().getString(R.string.reviewed);
        }
        else if (stat.compareToIgnoreCase("automatic") == 0) {
            status = getResources().getString(R.string.automatic);
        }
        else
            status = getResources().getString(R.string.not_available);

        return status;

    }


    /**
     * Runs the download and both layer builds off the main thread; results travel back through the
     * outer fields, not the return value, which is always null.
     */
    private class DownloadKmlFile extends AsyncTask<String, Void, byte[]>{
        private final String mKmlUrl;

        public DownloadKmlFile (String eqId){
            // Builds the event's raw KML address from the base URL that
            // EarthquakeActivity.getUsgsUrl returns, then "detail/", the event id and ".kmlraw".
            mKmlUrl = EarthquakeActivity.getUsgsUrl(EarthquakeDetailActivity.this) + "detail/"+eqId + ".kmlraw";
        }
        @Override
        protected byte[] doInBackground(String... strings) {
            // The arguments given to execute are ignored; the address comes from the constructor.
            // When this download returns null nothing else is tried and both flags stay false.
            byte[] miKml = downLoadFile(mKmlUrl);
            if (miKml != null ) {
                groundOverlay = getGroundOverlay(miKml);
                if (groundOverlay != null)
                        hasOverLay = true;

                // The contour data is a second download whose address is found inside the first
                // KML, so it is attempted only after that file arrived.
                byte[] contoursFile = getContoursFile(miKml);
                if (contoursFile !=null) {
                    contoursOverlay= getContoursOverlay(contoursFile);
                    if (contoursOverlay !=null)
                        hasContour =true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] overlay) {
            // Runs on the main thread, so the checkboxes can be touched here; a checkbox whose
            // layer was not built is neither enabled nor given a listener.
            if (hasContour){
                contourCheckbox.setEnabled(true);
                contourCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Checking adds the contour layer; unchecking removes it and then
                            // clears the map, so the marker is re-added and the shake-map layer
                            // redrawn when it reports being on the map.
                            if (contourCheckbox.isChecked()) {
                                contoursOverlay.addLayerToMap();
                            } else {
                                contoursOverlay.removeLayerFromMap();
                                // clear removes every marker and layer drawn on the map, not just
                                // the contours.
                                mMap.clear();
                                mMap.addMarker(new MarkerOptions().
                                        position(point).
                                        title(getResources().getString(R.string.dCoordinates)));
                                if (groundOverlay != null && groundOverlay.isLayerOnMap()){
                                    groundOverlay.addLayerToMap();
                                }
                            }
                        }catch (IOException ioe){
                            ioe.printStackTrace();
                        }catch (XmlPullParserException xpe){
                            xpe.printStackTrace();
                        }
                    }
                });
            }

            if (hasOverLay){
                shakeMapCheckbox.setEnabled(true);
                shakeMapCheckbox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (shakeMapCheckbox.isChecked()) {
                                groundOverlay.addLayerToMap();
                            }
                            else {
                                // The first uncheck removes the shake-map layer only after a 4000
                                // ms delay posted on the main thread, while later unchecks remove
                                // it at once; firstTime turns false only when that delayed
                                // runnable runs, so each uncheck before then schedules its own
                                // delayed removal.
                                if (firstTime) {
                                    final Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            groundOverlay.removeLayerFromMap();
                                            firstTime = false;
                                        }
                                    }, 4000);
                                }
                                else {
                                    groundOverlay.removeLayerFromMap();
                                }
                            }
                        }catch (IOException ioe){
                            ioe.printStackTrace();
                        }catch (XmlPullParserException xpe){
                            xpe.printStackTrace();
                        }catch (NullPointerException ne) {
                            ne.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Finds a Folder whose first child's text is "Contours", then a NetworkLink child whose
         * first child's text is "Intensity", and downloads the address held in the first child of
         * that link's second child. Because getFirstChild and item(1) count text nodes too, these
         * lookups expect no whitespace nodes between the elements. Returns null when no such link
         * exists or parsing fails.
         */
        public byte[] getContoursFile(byte[] miKml) {

            //Create an InputStream out of the bytes received
            InputStream kmlLayer = new ByteArrayInputStream(miKml);
            //Create a DocumentBuilderFactory required to parse XML
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            //And now try to create XML document
            try{
                Document doc = dbf.newDocumentBuilder().parse(kmlLayer);
                NodeList nl = doc.getElementsByTagName("Folder");

                for (int i = 0; i < nl.getLength(); i++){
                    if (nl.item(i).getFirstChild().getTextContent().equals("Contours")){
                        NodeList intensityNodes =  nl.item(i).getChildNodes();
                        for (int j = 0; j < intensityNodes.getLength(); j++ ){
                            Node networkLink = intensityNodes.item(j);
                            if (networkLink.getNodeName().equals("NetworkLink") &&
                                    networkLink.getFirstChild().getTextContent().equals("Intensity")) {
                                // The method returns on the first matching link, so only that one
                                // is downloaded.
                                return downLoadFile(networkLink.getChildNodes().item(1).getChildNodes().item(0).getTextContent());
                            }
                        }
                    }
                }
            }catch (SAXException SaxError) {
                SaxError.printStackTrace();
            }catch (IOException ioError) {
                ioError.printStackTrace();
            }catch (ParserConfigurationException pce){
                pce.printStackTrace();
            }

            return null;
        }
        /**
         * Unpacks the downloaded archive, strips Point children from every Placemark, writes the
         * document back to bytes and builds a KmlLayer from them; any exception along the way
         * makes it return null.
         */
        public KmlLayer getContoursOverlay(byte[] contoursFile){
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            //Create an InputStream out of the bytes received
            InputStream kmzLayer = new ByteArrayInputStream(contoursFile);
            //First unzip the file
            ZipInputStream kmzFile = new ZipInputStream(new BufferedInputStream(kmzLayer));
            int b;
            byte[] buffer = new byte[1024];
            try {
                // Every entry's bytes go into the same buffer, so the parse below expects the
                // archive to hold a single KML document.
                while (kmzFile.getNextEntry() !=null) {
                    while ((b = kmzFile.read(buffer)) != -1){
                            byteArrayOutputStream.write(buffer,0,b);
                    }
                    kmzFile.closeEntry();
                }
                kmzFile.close();

                ByteArrayInputStream miByteStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document doc = documentBuilder.parse(miByteStream);
                // The list holds Placemark elements in document order; removing their Point
                // children does not change which Placemarks it contains.
                NodeList nl = doc.getElementsByTagName("Placemark");
                //First find all the elements
                for (int i = 0; i < nl.getLength(); i++){
                    NodeList nodeList = nl.item(i).getChildNodes();
                    //Identify the node to remove and remove it
                    for (int j = 0; j < nodeList.getLength(); j++){
                        Node node = nodeList.item(j);
                        if("Point".equals(node.getNodeName())) {
                            nl.item(i).removeChild(node);
                        }
                    }
                }

                // A Transformer created without a stylesheet copies the DOM unchanged, turning the
                // edited document back into XML bytes for KmlLayer.
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(doc);

                ByteArrayOutputStream baOut2 = new ByteArrayOutputStream();
                StreamResult result = new StreamResult(baOut2);
                transformer.transform(source, result);
                ByteArrayInputStream contoursInputStream = new ByteArrayInputStream(baOut2.toByteArray());
                // Built off the main thread; the layer appears only when the contour checkbox
                // listener calls addLayerToMap.
                return new KmlLayer(mMap,contoursInputStream,getApplicationContext());
            } catch (SAXException SaxError) {
                SaxError.printStackTrace();
            }catch (IOException ioError) {
                ioError.printStackTrace();
            }catch (ParserConfigurationException pce){
                pce.printStackTrace();
            }catch (TransformerConfigurationException tce) {
                tce.printStackTrace();
            }catch (TransformerException te){
                te.printStackTrace();
            }catch (XmlPullParserException xpe){
                xpe.printStackTrace();
            }
            return null;
        }

        /**
         * Copies the GroundOverlay element out of the raw KML into a small standalone KML document
         * and builds a KmlLayer from it; returns null when none is found or parsing fails.
         */
        public KmlLayer getGroundOverlay(byte[] miKml) {
            String tagName;
            //Create an InputStream out of the bytes received
            InputStream kmlLayer = new ByteArrayInputStream(miKml);
            try {
                StringBuilder kmlString = new StringBuilder("");
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // With namespace awareness getName returns local names without prefixes, so the
                // tags rebuilt below carry plain names only.
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();

                xpp.setInput(new InputStreamReader(kmlLayer));
                int eventType = xpp.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        //Only the groundOverLay tag is needed
                        tagName = xpp.getName();
                        // The comparison ignores case, so both GroundOverlay and GroundOverLay
                        // spellings match.
                        if (tagName.compareToIgnoreCase("GroundOverLay") == 0) {
                            //As we wont be using DTD to parse raw kml, add the needed headers
                            String kmlHeader="<?xml version='1.0' encoding='UTF-8'?>" +
                                    "<kml xmlns='http://www.opengis.net/kml/2.2' " +
                                    "xmlns:gx='http://www.google.com/kml/ext/2.2' " +
                                    "xmlns:kml='http://www.opengis.net/kml/2.2' " +
                                    "xmlns:atom='http://www.w3.org/2005/Atom'>";

                            // The header opens a kml root with namespace declarations, since the
                            // copied fragment alone would have no root element.
                            kmlString.append(kmlHeader);
                            kmlString.append("<GroundOverlay>");
                            //Skip the text of visibility elements
                            boolean dontAdd = false;
                            //This loop reads all tags inside the groundOverlay element
                            while (true) {
                                // Walks every event until the GroundOverlay end tag; element names
                                // are rebuilt without attributes and text is appended as getText
                                // returns it.
                                int next = xpp.next();

                                   // Text right after a visibility start tag is skipped once and
                                   // dontAdd then resets; any other text is appended and the loop
                                   // moves to the next event.
                                   if (next == XmlPullParser.TEXT) {
                                       if (!dontAdd) {
                                           kmlString.append(xpp.getText());
                                           continue;
                                       }
                                       dontAdd = false;
                                   }
                                if (next == XmlPullParser.START_TAG) {
                                    // Both the start and end tags of visibility are left out,
                                    // along with its text, so the copy has no visibility element.
                                    if (xpp.getName().compareToIgnoreCase("visibility") == 0){
                                        dontAdd = true;
                                    }else{
                                        kmlString.append("<" + xpp.getName() + ">");
                                    }
                                }
                                if (next == XmlPullParser.END_TAG) {
                                    if (xpp.getName().compareToIgnoreCase("visibility") != 0){
                                        kmlString.append("</" + xpp.getName() + ">");
                                    }
                                    // The closing GroundOverlay tag was just appended by the
                                    // branch above, so only the kml root remains to close before
                                    // leaving the inner loop.
                                    if (xpp.getName().compareToIgnoreCase("GroundOverLay") == 0) {
                                        kmlString.append("</kml>");
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    eventType = xpp.next();
                }
                // The builder stays empty when no GroundOverlay start tag was seen, and then no
                // layer is built.
                if (kmlString.toString().compareToIgnoreCase("") != 0) {
                    InputStream groundOverlayInputStream = new ByteArrayInputStream(kmlString.toString().getBytes());
                    return new KmlLayer(mMap, groundOverlayInputStream, getApplicationContext());
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Reads the whole response at the given address into memory in 16384-byte chunks and
         * returns it; a malformed address or any read failure returns null, and try-with-resources
         * closes the stream either way.
         */
        public byte[] downLoadFile(String kmlUrl){
            byte[] file;
            try (InputStream input = new URL(kmlUrl).openStream()) {
                ByteArrayOutputStream baost = new ByteArrayOutputStream();
                int nRead;
                file = new byte[16384];

                while ((nRead = input.read(file, 0, file.length)) != -1) {
                    baost.write(file, 0, nRead);
                }

                baost.flush();
                // The chunk array is replaced by the full content, so the returned array is
                // exactly as long as the data read.
                file = baost.toByteArray();
                return file;
            }catch (MalformedURLException mue) {
                mue.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            return null;
        }
    }
}
