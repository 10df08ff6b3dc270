/*
 * Order center screen with three pages, for new, successful and failed orders, held in a
 * ViewPager. Tapping one of the three labels moves the pager. Each page selection recolours the
 * labels so that only the current one uses color_main. The pager adapter creates the three child
 * fragments in its constructor and returns those same instances by position.
 */
package com.torvalia.shopmanager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvalia.shopmanager.R;

public class Fragment_Business_Order extends Fragment implements View.OnClickListener {

	private TextView tv_deal, tv_succcess, tv_fail;

	private ViewPager viewpager;

	private Fragment_Business_Order_New frg_new;

	private Fragment_Business_Order_Success frg_success;

	private Fragment_Business_Order_Fail frg_fail;

	private MyPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_business_order, null);

		// The title bar's back button is hidden and its title set to 订单中心 (order center).
		contentView.findViewById(R.id.btn_back).setVisibility(View.GONE);
		((TextView) contentView.findViewById(R.id.tv_title)).setText("订单中心");

		tv_deal = contentView.findViewById(R.id.tv_deal);
		tv_succcess = contentView.findViewById(R.id.tv_succcess);
		tv_fail = contentView.findViewById(R.id.tv_fail);

		tv_deal.setOnClickListener(this);
		tv_succcess.setOnClickListener(this);
		tv_fail.setOnClickListener(this);

		viewpager = contentView.findViewById(R.id.viewPager);
		// mPageChangeListener is a field initialised when the fragment is constructed, so it is
		// already set when this runs.
		viewpager.setOnPageChangeListener(mPageChangeListener);

		// The child fragment manager makes the page fragments belong to this fragment.
		adapter = new MyPagerAdapter(getChildFragmentManager());
		viewpager.setAdapter(adapter);

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// All three labels go gray first, then one is highlighted; a position outside 0 to 2
			// would leave all gray.
			setColorNormal(tv_deal, tv_succcess, tv_fail);
			if (position == 0) {
				tv_deal.setTextColor(getResources().getColor(R.color.color_main));
			} else if (position == 1) {
				tv_succcess.setTextColor(getResources().getColor(R.color.color_main));
			} else if (position == 2) {
				tv_fail.setTextColor(getResources().getColor(R.color.color_main));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		private void setColorNormal(TextView... tvs) {
			for (TextView tv : tvs) {
				tv.setTextColor(getResources().getColor(R.color.text_gray));
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_deal) {
			// setCurrentItem only moves the pager; the label colours change through onPageSelected
			// when the page actually changes.
			viewpager.setCurrentItem(0);
		} else if (v.getId() == R.id.tv_succcess) {
			viewpager.setCurrentItem(1);
		} else if (v.getId() == R.id.tv_fail) {
			viewpager.setCurrentItem(2);
		}
	}

	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * The three page fragments are made here and stored in the outer fields, so every
		 * onCreateView builds a fresh adapter with fresh fragment instances.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
			frg_new = new Fragment_Business_Order_New();
			frg_success = new Fragment_Business_Order_Success();
			frg_fail = new Fragment_Business_Order_Fail();
		}

		@Override
		public Fragment getItem(int position) {
			// getCount is 3, so only positions 0, 1 and 2 are asked for; the null branch is not
			// reached by the pager.
			return position == 0 ? frg_new : position == 1 ? frg_success : position == 2 ? frg_fail : null;
		}

		@Override
		public int getCount() {
			return 3;
		}

	}

}
