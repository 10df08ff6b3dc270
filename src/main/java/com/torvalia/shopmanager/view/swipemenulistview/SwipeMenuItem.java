/*
 * Holds the settings of one swipe menu button. The caller sets them through public setters, and
 * only this package reads them, when a row's menu is built. titleColor defaults to white and
 * titleSize to 16. An icon of 0 or a null title leaves that part out of the button.
 */
package com.torvalia.shopmanager.view.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: background, width in px, icon, title, title colour and size in sp.
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * The width is in pixels. The menu's width is the sum over its items, so a 0 width makes the
     * button take no space.
     */
    private int width;
    private int icon;
    private String title;
    private int titleColor = Color.WHITE;
    private int titleSize = 16;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    int getIcon() {
        return icon;
    }

    String getTitle() {
        return title;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getTitleSize() {
        return titleSize;
    }
}
