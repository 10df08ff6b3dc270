// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a point of interest. The stand-in's map shows
// none, so OnMapClickListener.onMapPoiClick is never called with one.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
