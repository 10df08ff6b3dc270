// Stand-in for the Baidu map SDK's overlayutil.WalkingRouteOverlay, not the real code: shows a walking route's start
// and end as markers on a BaiduMap.
package overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteOverlay implements BaiduMap.OnMarkerClickListener {

    private final BaiduMap baiduMap;
    private final List<Overlay> overlays = new ArrayList<>();
    private WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(WalkingRouteLine line) {
        routeLine = line;
    }

    /** Image of the start marker; subclasses choose it. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** Image of the end marker; subclasses choose it. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    /** Adds the start and end markers of the route set by setData. */
    public void addToMap() {
        if (routeLine == null) {
            return;
        }
        overlays.add(baiduMap.addOverlay(new MarkerOptions()
                .position(routeLine.getStarting().getLocation()).icon(getStartMarker())));
        overlays.add(baiduMap.addOverlay(new MarkerOptions()
                .position(routeLine.getTerminal().getLocation()).icon(getTerminalMarker())));
    }

    /** Centres the map between the route's ends; the zoom level is left as it is. */
    public void zoomToSpan() {
        if (routeLine == null) {
            return;
        }
        LatLng start = routeLine.getStarting().getLocation();
        LatLng end = routeLine.getTerminal().getLocation();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
                new LatLng((start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2)));
    }

    /** Takes the taps on its own markers. */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return overlays.contains(marker);
    }
}
