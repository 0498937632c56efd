/*
 * Keeps state that lives as long as the process. onCreate stores the static instance and
 * configures the shared image loader once. Analytics trackers are built lazily, one per
 * TrackerName. The drawing stack is just handed between screens through the setter and getter.
 */
package com.prirovo.newsomatic.schoolpro;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.prirovo.newsomatic.schoolpro.views.PaintObject;

import java.util.HashMap;
import java.util.Stack;

/**
 * The app's process-wide state: the Context that non-UI code reaches through getInstance(), the
 * image loader every screen shares, the analytics trackers, and the drawing kept across a screen
 * rotation.
 */
public class NewsOMeticApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the application
     * object has been created.
     */
    private static NewsOMeticApplication sInstance;

    public enum TrackerName {
        APP_TRACKER
    }

    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    private Stack<PaintObject> mDrawingStack;

    public static NewsOMeticApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Configured here once, so every later ImageLoader.getInstance() call in the app finds it
        // ready.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Builds at most one tracker per name, on first request, from global_tracker; synchronized so
     * two threads asking at once cannot both create one.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker));
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Returns the same stack object last passed to setDrawingStack, or null if none was set.
     */
    public Stack<PaintObject> getDrawingStack() {
        return mDrawingStack;
    }

    public void setDrawingStack(Stack<PaintObject> drawingStack) {
        mDrawingStack = drawingStack;
    }
}
