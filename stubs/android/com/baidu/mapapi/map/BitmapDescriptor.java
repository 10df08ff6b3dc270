// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a marker image, kept as a drawable resource id.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
