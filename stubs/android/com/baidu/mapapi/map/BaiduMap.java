// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: the map controller of a MapView. It keeps the
// status and the overlays it is given, tells its loaded callback on the main thread, and passes taps on the map
// view to its marker and map click listeners.
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapView mapView;
    // Starts, like the SDK, on Beijing at zoom level 12.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
    private final List<Overlay> overlays = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** There is nothing to load: the callback runs on the main thread's next turn. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
        mapView.refresh();
    }

    /** Same as setMapStatus: the stand-in does not animate. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.build();
        overlays.add(overlay);
        mapView.refresh();
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        overlays.clear();
        mapView.refresh();
    }

    List<Overlay> getOverlays() {
        return overlays;
    }

    // Plain projection: the centre sits mid-view and one pixel spans 360 / (256 * 2^zoom) degrees both ways.
    private double degreesPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, mapStatus.zoom));
    }

    PointF toScreen(LatLng latLng, int width, int height) {
        double d = degreesPerPixel();
        return new PointF((float) (width / 2.0 + (latLng.longitude - mapStatus.target.longitude) / d),
                (float) (height / 2.0 - (latLng.latitude - mapStatus.target.latitude) / d));
    }

    LatLng fromScreen(float x, float y, int width, int height) {
        double d = degreesPerPixel();
        return new LatLng(mapStatus.target.latitude - (y - height / 2.0) * d,
                mapStatus.target.longitude + (x - width / 2.0) * d);
    }

    /**
     * A tap at (x, y) of the map view: a marker drawn there (its image stands above its point, markerSize wide and
     * high) goes to the marker listener first; otherwise the tapped point goes to the map click listener.
     */
    void onTap(float x, float y, int width, int height, float markerSize) {
        if (onMarkerClickListener != null) {
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i) instanceof Marker) {
                    Marker marker = (Marker) overlays.get(i);
                    PointF p = toScreen(marker.position, width, height);
                    if (Math.abs(x - p.x) <= markerSize / 2 && y <= p.y && y >= p.y - markerSize
                            && onMarkerClickListener.onMarkerClick(marker)) {
                        return;
                    }
                }
            }
        }
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(fromScreen(x, y, width, height));
        }
    }
}
