// Stand-in for the Baidu map SDK (com.baidu.mapapi), not the real SDK: a plain FrameLayout whose child at index 0 is
// the map surface. The surface draws the markers at their points and passes taps to the BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only markers are drawn, over a flat background, and a short touch becomes a tap. Unlike the
 * Baidu MapView, which shows map tiles and pans and zooms under the finger, this surface ignores
 * drags and pinches, so the map moves only through BaiduMap status calls.
 */
public class MapView extends FrameLayout {

    private final BaiduMap baiduMap;
    private final MapSurface surface;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        baiduMap = new BaiduMap(this);
        surface = new MapSurface(context);
        addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    /** The screen is gone: the map's surface is let go. */
    public void onDestroy() {
        removeAllViews();
    }

    void refresh() {
        surface.invalidate();
    }

    private class MapSurface extends View {

        private final float markerSize = 32 * getResources().getDisplayMetrics().density;
        private final int touchSlop;
        private float downX;
        private float downY;

        MapSurface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(0xFFEDEAE2);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                        baiduMap.onTap(event.getX(), event.getY(), getWidth(), getHeight(), markerSize);
                    }
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (Overlay overlay : baiduMap.getOverlays()) {
                if (overlay instanceof Marker && ((Marker) overlay).icon != null) {
                    Marker marker = (Marker) overlay;
                    Drawable drawable = getContext().getDrawable(marker.icon.resourceId);
                    int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) markerSize;
                    int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) markerSize;
                    PointF p = baiduMap.toScreen(marker.position, getWidth(), getHeight());
                    drawable.setBounds((int) p.x - w / 2, (int) p.y - h, (int) p.x + w / 2, (int) p.y);
                    drawable.draw(canvas);
                }
            }
        }
    }
}
