/*
 * Draws a two-state switch as a rounded track with a white knob, and flips it when a touch is
 * released inside its bounds. onTouchEvent calls performClick, which flips state through
 * toggleSwitch and then notifies the listener. Calling toggleSwitch directly only redraws. state
 * only ever holds STATE_SWITCH_OFF or STATE_SWITCH_ON.
 */
package com.torvalia.shopmanager.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关: a tap flips it and then tells the listener (toggleToOn / toggleToOff); toggleSwitch sets it
 * without telling the listener. getState() is STATE_SWITCH_ON (4) when on.
 */
public class SwitchView extends View {

    public static final int STATE_SWITCH_OFF = 1;
    public static final int STATE_SWITCH_ON = 4;

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = STATE_SWITCH_OFF;
    private OnStateChangedListener listener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void toggleSwitch(boolean on) {
        state = on ? STATE_SWITCH_ON : STATE_SWITCH_OFF;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The new state is the opposite of the current one. It is stored before the listener runs,
        // so getState inside toggleToOn already returns STATE_SWITCH_ON.
        boolean on = state != STATE_SWITCH_ON;
        toggleSwitch(on);
        if (listener != null) {
            if (on) {
                listener.toggleToOn();
            } else {
                listener.toggleToOff();
            }
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release within the view's bounds counts as a tap. Returning true for every event
        // keeps the gesture coming to this view, so its ACTION_UP arrives here.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float dp = getResources().getDisplayMetrics().density;
        // Asks for 52 by 32 dp within the parent's limits, for example 156 by 96 px at density 3.
        setMeasuredDimension(resolveSize((int) (52 * dp), widthMeasureSpec),
                resolveSize((int) (32 * dp), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes the ends round, and the knob sits gap inside
        // the track. For example, h = 96 gives r = 48, gap = 6 and a knob radius of 42.
        float w = getWidth(), h = getHeight(), r = h / 2, gap = h / 16;
        boolean on = state == STATE_SWITCH_ON;
        paint.setColor(on ? 0xFF4CD864 : 0xFFCCCCCC);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // When on, the knob centre is r from the right edge; when off, it is r from the left.
        canvas.drawCircle(on ? w - r : r, r, r - gap, paint);
    }
}
