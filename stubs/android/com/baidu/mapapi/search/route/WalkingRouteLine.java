// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a walking route, here the straight line between
// its two ends.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;

    WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    /** Length in metres. */
    public int getDistance() {
        return distance;
    }
}
