/*
 * Shows a two-page pager, today's orders and history, under two text tabs. A tab click moves the
 * pager, and the pager's page-selected callback recolours the tabs, so the highlighted tab always
 * matches the visible page.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torvalia.shopmanager.fragment.Fragment_Business_Balance_History;
import com.torvalia.shopmanager.fragment.Fragment_Business_Balance_Today;

/**
 * 商家收益：今日、本月、历史合计；今日订单和历史收益两页
 */
public class Activity_Business_Balance extends BaseActivity_Business implements View.OnClickListener {

	private TextView tv_today, tv_history;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_balance);
		setToolBarTitle(R.string.screens_balance_title);
		// 三个合计由Fragment_Business_Balance_Today填写
		tv_today = findView(R.id.tv_today);
		tv_history = findView(R.id.tv_history);
		viewPager = findView(R.id.viewPager);
		// Page 0 is the today fragment and page 1 the history fragment, matching the ids handled
		// in onClick and the position checks in selectTab.
		viewPager.setAdapter(new BalancePagerAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		setClick(this, tv_today, tv_history);
		// The page-change listener does not fire for the first page shown, so the initial colours
		// are set here.
		selectTab(0);
	}

	private void selectTab(int position) {
		// Exactly one tab gets color_main for position 0 or 1; any other position leaves both
		// gray.
		tv_today.setTextColor(getResources().getColor(position == 0 ? R.color.color_main : R.color.text_gray));
		tv_history.setTextColor(getResources().getColor(position == 1 ? R.color.color_main : R.color.text_gray));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_today) {
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.tv_history) {
			viewPager.setCurrentItem(1);
		}
	}

	private class BalancePagerAdapter extends FragmentPagerAdapter {

		public BalancePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only when no fragment for that position is
			// already attached, so a new instance here does not replace a live one.
			return position == 0 ? new Fragment_Business_Balance_Today() : new Fragment_Business_Balance_History();
		}

		@Override
		public int getCount() {
			return 2;
		}
	}
}
