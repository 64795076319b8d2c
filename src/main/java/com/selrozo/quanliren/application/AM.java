/*
 * One process-wide registry of open activities. Reads and writes of the stack all happen under the
 * instance lock. The pop methods take their targets out under that lock and call finish only after
 * releasing it.
 */
package com.selrozo.quanliren.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the open activities, filled by BaseActivity's onCreate/onDestroy.
 */
public class AM {

    private static final AM instance = new AM();
    private final Stack<Activity> activities = new Stack<Activity>();

    private AM() {
    }

    public static AM getActivityManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Matches the fully qualified class name, so subclasses and same-named classes in other
     * packages do not match.
     */
    public synchronized boolean contains(String className) {
        for (Activity a : activities) {
            if (a.getClass().getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Finishes and removes every open activity of that class.
     */
    public void popActivity(String className) {
        List<Activity> found = new ArrayList<Activity>();
        // Targets are removed before being finished, so a later removeActivity for them finds
        // nothing and does no harm.
        synchronized (this) {
            for (Activity a : activities) {
                if (a.getClass().getName().equals(className)) {
                    found.add(a);
                }
            }
            activities.removeAll(found);
        }
        for (Activity a : found) {
            a.finish();
        }
    }

    public void popAllActivity() {
        List<Activity> all;
        synchronized (this) {
            all = new ArrayList<Activity>(activities);
            activities.clear();
        }
        // Finishes from the top of the stack down, so the most recently added activity goes first.
        for (int i = all.size() - 1; i >= 0; i--) {
            all.get(i).finish();
        }
    }
}
