/*
 * Holds one earthquake's readings as values set once in the constructor and read through getters;
 * nothing in the class changes them afterwards. It is Serializable so a whole instance can travel
 * as an intent extra, which the detail screen reads back under the key "Eq", while the list
 * adapter reads the same getters to build its rows. The static EqDepth comparator lets a list of
 * these be sorted by depth.
 */
package com.briretor.android.telurica;

import java.io.Serializable;
import java.util.Comparator;

public class EarthQuake implements Serializable{
    /**
     * Orders quakes by ascending depth with Double.compare, so depths 10.0 and 35.5 put the 10.0
     * quake first; Double.compare also places -0.0 before 0.0 and NaN after every other value.
     */
    public static Comparator<EarthQuake> EqDepth= new Comparator<EarthQuake>() {
        @Override
        public int compare(EarthQuake eq1, EarthQuake eq2) {
            return Double.compare(eq1.getDepth(), eq2.getDepth());
        }
    };
    private Double mMagnitude;
    private String mLocation;
    private long mDate;
    private Double mDepth;
    private long mUpdated;
    private int mFelt;
    private int mCDI;
    private int mMMI;
    private String mAlert;
    private String mStatus;
    private int mTsunami;
    private int mSig;
    private String mId;
    private Double mLongitude;
    private Double mLatitude;

    /**
     * Parameter order differs from field order: id comes first and longitude, latitude, depth come
     * last, so callers must pass arguments in exactly this sequence.
     */
    public EarthQuake (String id,Double magnitude, String location, long date,
                       long updated, int felt,  int cdi, int mmi,
                       String alerts, String status, int tsunami, int sig,
                       Double longitude, Double latitude, Double depth) {

        this.mId = id;
        this.mMagnitude = magnitude;
        this.mLocation = location;
        this.mDate = date;
        this.mUpdated = updated;
        this.mFelt = felt;
        this.mCDI = cdi;
        this.mMMI = mmi;
        this.mAlert = alerts;
        this.mStatus = status;
        this.mTsunami = tsunami;
        this.mSig = sig;
        this.mLongitude = longitude;
        this.mLatitude = latitude;
        this.mDepth = depth;
    }

    public Double getMagnitude(){
        return mMagnitude;
    }

    //Return the name or location of the Earthquake
    public String getLocation() {
        return mLocation;
    }

    //Return the date of the Earthquake
    public long getDate(){
        return mDate;
    }

    public Double getDepth(){
        return mDepth;
    }

    public long getUpdated(){
        return mUpdated;
    }

    public int getFelt(){
        return mFelt;
    }

    public int getCDI(){
        return mCDI;
    }

    public int getMMI(){
        return mMMI;
    }

    public String getAlert(){return mAlert;}

    public String getStatus(){
        return mStatus;
    }

    public int getTsunami(){
        return mTsunami;
    }

    public int getSig(){
        return mSig;
    }

    public Double getLongitude(){
        return mLongitude;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public String getId(){
        return mId;
    }



}
