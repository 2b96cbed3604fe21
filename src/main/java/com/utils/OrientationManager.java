package com.utils;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationManager extends OrientationEventListener {
    private static final String TAG = "CatDogOrientationManager";
    private OrientationChangeListener orientationChangeListener;
    private Context context;
    private static OrientationManager instance;
    private int previousOrientation;
    private int previousAngle;

    /**
     * The first Context is kept for the app's lifetime; later Contexts are ignored. There is no
     * locking.
     */
    public static OrientationManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrientationManager(context);
        }
        return instance;
    }
    private OrientationManager(Context context) {
        super(context);
        this.context = context;
    }

    public int getOrientation() {
        return previousOrientation;
    }

    public void setOrientation(int orientation) {
        previousOrientation = orientation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // This stores the Configuration orientation constant, not the sensor angle in degrees.
        previousOrientation = context.getResources().getConfiguration().orientation;
        PLog.e(TAG,"onOrientationChanged=" + orientation);
        PLog.e(TAG,"previousOrientation=" + previousOrientation);
        PLog.e(TAG,"previousAngle=" + previousAngle);
        // The listener is called only when the sensor angle is known, and it receives the
        // Configuration orientation value.
        if(orientation != OrientationEventListener.ORIENTATION_UNKNOWN) {
            PLog.e(TAG,"previousOrientation 3333 =" + previousOrientation);
            if(orientationChangeListener != null) {
                orientationChangeListener.onOrientationChanged(previousOrientation);
            }
        }
    }

    public void setOrientationChangedListener(OrientationChangeListener orientationChangeListener) {
        this.orientationChangeListener = orientationChangeListener;
    }

    public interface OrientationChangeListener{
        void onOrientationChanged(int orientation);
    }

}
