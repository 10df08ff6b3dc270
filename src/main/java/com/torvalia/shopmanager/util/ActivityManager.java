/*
 * Keeps a registry of Activity objects, each mapped to a name string, inside a lazily created
 * singleton, and offers several ways to finish them in bulk. Callers register with addActivity and
 * unregister with removeActivity; the exit methods walk the map, call finish on each entry not
 * already finishing, and then either clear the map or remove only the entries they finished. Two
 * of them run the walk on a new thread but join it at once, so the caller still blocks until it
 * ends. The map is a plain HashMap without locking. isAppAlive stands apart and checks the running
 * processes for the app's package name.
 */
package com.torvalia.shopmanager.util;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActivityManager {

    /**
     * Created on the first getInstance call; the synchronized method keeps racing threads from
     * creating two instances.
     */
    private static ActivityManager instance = null;

    /**
     * Activities are the keys, so registering one twice keeps a single entry with the newer name;
     * HashMap iteration has no fixed order, so bulk finishes happen in no set order.
     */
    private Map<Activity, String> curActivityStateMap = new HashMap<Activity, String>();

    private ActivityManager() {
    }

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity, String simpleName) {
        curActivityStateMap.put(activity, simpleName);
    }

    public void removeActivity(Activity activity) {
        // An empty map returns early; removing an activity that was never added changes nothing.
        if (curActivityStateMap == null || curActivityStateMap.isEmpty()) {
            return;
        }
        if (curActivityStateMap.containsKey(activity)) {
            curActivityStateMap.remove(activity);
        }
    }

    /**
     * Returns the manager's own map object, so any change the caller makes through it alters the
     * registry.
     */
    public Map<Activity, String> getALlActvityMap() {
        return curActivityStateMap;
    }

    /**
     * 在后台线程中关闭所有已记录的Activity
     */
    public void exitAllActivity() {
        // join() makes the caller wait until the loop and clear() are done, so the main thread
        // cannot change the map meanwhile. Exceptions inside run() are not caught here.
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 迭代并移除所有的Activity
                    Set<Map.Entry<Activity, String>> activitySet = curActivityStateMap.entrySet();
                    Iterator<Map.Entry<Activity, String>> it = activitySet.iterator();
                    while (it.hasNext()) {
                        Map.Entry<Activity, String> entry = it.next();
                        Activity tempActivity = entry.getKey();
                        // Null keys and activities already finishing are skipped so finish is not
                        // called twice, but clear() below still drops them from the map.
                        if (tempActivity != null && !tempActivity.isFinishing()) {
                            tempActivity.finish();
                        }
                    }
                    curActivityStateMap.clear();
                }
            });
            thread.start();
            // If join is interrupted, the empty catch swallows the InterruptedException and the
            // method returns while the worker may still be running.
            thread.join();
        } catch (Exception e) {
        }
    }

    /**
     * @param exceptActivitys 不需要关闭的activity
     */
    public void exitAllActivity(final Activity... exceptActivitys) {
        // join() makes the caller wait until the loop is done. Excepted activities are left
        // running and stay in the map.
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Set<Map.Entry<Activity, String>> activitySet = curActivityStateMap.entrySet();
                    Iterator<Map.Entry<Activity, String>> it = activitySet.iterator();
                    while (it.hasNext()) {
                        Map.Entry<Activity, String> entry = it.next();
                        Activity activity = entry.getKey();

                        boolean isNeedFinish = true;

                        // Exclusion compares references, not classes or names; with no arguments
                        // the array is empty and every entry is finished and removed.
                        for (Activity exceptActivity : exceptActivitys) {
                            if (exceptActivity == activity) {
                                isNeedFinish = false;
                                break;
                            }
                        }


                        if (isNeedFinish) {
                            if (activity != null && !activity.isFinishing()) {
                                activity.finish();

                            }
                            // Removing through the iterator avoids a
                            // ConcurrentModificationException; entries already finishing are
                            // removed too, so only the excepted ones remain.
                            it.remove();
                        }
                    }
                }
            });
            thread.start();
            thread.join();
        } catch (Exception e) {
        }
    }

    /**
     * 关闭指定类型的Activity，exceptActivity除外
     *
     * @param exceptActivity
     */
    public void exitAllAcitivty(Activity exceptActivity, Class<?> activityClass) {
        // 迭代并移除所有的Activity
        Set<Map.Entry<Activity, String>> activitySet = curActivityStateMap.entrySet();
        Iterator<Map.Entry<Activity, String>> it = activitySet.iterator();
        while (it.hasNext()) {
            Map.Entry<Activity, String> entry = it.next();
            Activity activity = entry.getKey();

            boolean isNeedFinish = true;

            // Runs on the caller's thread. Only activities whose class name equals activityClass
            // exactly are finished, so subclasses are skipped; skipped entries stay registered.
            if (exceptActivity == activity) {
                isNeedFinish = false;
            } else if (!(activity.getClass().getName().equals(activityClass.getName()))) {
                isNeedFinish = false;
            }

            // Only matching entries leave the map; e.g. with two registered instances of
            // activityClass, one of them passed as exceptActivity, only the other is finished and
            // removed.
            if (isNeedFinish) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
                it.remove();
            }
        }
    }

    /**
     * Does the same work as the no-argument exitAllActivity, but directly on the caller's thread
     * with no worker thread.
     */
    public void exitSytem(final Context context, final boolean isExitService) {

        // 迭代并移除所有的Activity
        Set<Map.Entry<Activity, String>> activitySet = curActivityStateMap.entrySet();
        Iterator<Map.Entry<Activity, String>> it = activitySet.iterator();
        while (it.hasNext()) {
            Map.Entry<Activity, String> entry = it.next();
            Activity tempActivity = entry.getKey();
            //已经在finish中的activity不再重复finish
            if (tempActivity != null && !tempActivity.isFinishing()) {
                tempActivity.finish();
            }
        }
        curActivityStateMap.clear();
    }


    public static boolean isAppAlive(Context context) {
        // Returns true as soon as any running process name equals the package name, logging each
        // name it checks; a null service gives false.
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<android.app.ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (android.app.ActivityManager.RunningAppProcessInfo info : processes) {
                LogUtil.e("processName:>>>>>>" + info.processName);
                if (info.processName.equals(context.getPackageName())) {
                    LogUtil.e("processName:" + context.getPackageName());
                    return true;
                }
            }
        }
        return false;
    }

}
