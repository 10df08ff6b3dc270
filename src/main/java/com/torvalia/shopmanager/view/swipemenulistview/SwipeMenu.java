package com.torvalia.shopmanager.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items a swipe reveals on one row, left to right.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
