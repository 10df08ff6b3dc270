/*
 * Shows the order menu screen. Each of the three public handlers opens a different order list
 * through an explicit Intent with no extras, and each takes a View so the layout can bind it as a
 * click handler.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Activity_MyOrder extends BaseActivity_Business {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        setToolBarTitle(R.string.string_my_order);
    }

    /**
     * The View argument is unused; it is there only so the signature matches what a layout onClick
     * binding needs.
     */
    public void showToday(View v){
        Intent intent = new Intent(this, Activity_OrderOfDay.class);
        startActivity(intent);
    }

    public void showMonth(View v){
        Intent intent = new Intent(this, Activity_OrderOfMonth.class);
        startActivity(intent);
    }

    public void showHistory(View v){
        Intent intent = new Intent(this, Activity_OrderOfHistory.class);
        startActivity(intent);
    }
}
