// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: named by OnGetRoutePlanResultListener only;
// the stand-in searches walking routes alone and never gives one of these.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class BikingRouteResult extends SearchResult {

    private BikingRouteResult() {
    }
}
