// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: the route service. A walking search answers
// with one route, the straight line between the two points, whose length is their great-circle (haversine)
// distance in metres.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.Collections;

public class RoutePlanSearch {

    private static final double EARTH_RADIUS_METRES = 6371000.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Answers the listener on the main thread; false (and no answer) once destroyed. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed) {
            return false;
        }
        LatLng from = option.from.location;
        LatLng to = option.to.location;
        WalkingRouteLine line = new WalkingRouteLine(RouteNode.location(from), RouteNode.location(to),
                (int) Math.round(haversine(from, to)));
        final WalkingRouteResult result = new WalkingRouteResult(Collections.singletonList(line));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetWalkingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** Stops the search; answers not yet delivered are dropped. */
    public void destroy() {
        destroyed = true;
        listener = null;
    }

    private static double haversine(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
