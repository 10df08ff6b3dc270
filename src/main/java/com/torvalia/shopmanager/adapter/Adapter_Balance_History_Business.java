/*
 * List adapter showing one expandable row per year of counts. getView finds the year for a
 * position by walking the map's entry order, shows the year total, and builds a child view for
 * each month. itemClick finds the row through the holders kept in viewlist and toggles its month
 * list with shared rotate and scale animations. Tapping a month opens
 * Activity_Business_Balance_Month with that month as YYYY-MM.
 */
package com.torvalia.shopmanager.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvalia.shopmanager.Activity_Business_Balance_Month;
import com.torvalia.shopmanager.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Adapter_Balance_History_Business extends BaseAdapter implements View.OnClickListener {

    
    /**
     * One holder is appended each time a row view is inflated; recycled views add nothing. Each
     * holder keeps the position it was last bound to.
     */
    private List<viewHoldedr> viewlist;
    /**
     * Outer keys are shown as years, inner keys as months and inner values as counts; the map's
     * iteration order sets the row order.
     */
    private Map<Integer, Map<Integer, Integer>> historyData;
    private Context context;
    private LayoutInflater inflater;
    private Animation rotate_90;
    /**
     * Arrow rotation used when collapsing. Both rotations use fillAfter, so the arrow keeps its
     * end angle.
     */
    private Animation rotate_90_;
    private int maincolor ;
    private int normalcolor;
    private ScaleAnimation scale_show;
    private ScaleAnimation scale_hide;
    
    
    /**
     * The month list collapsed most recently; scale_hide's listener sets it to GONE when the
     * animation ends.
     */
    private View currentView;
    
	public Adapter_Balance_History_Business(Context context,
			Map<Integer, Map<Integer, Integer>> map) {
		this.historyData = map;
		this.context=context;
		inflater=LayoutInflater.from(context);
		viewlist=new ArrayList<>();
		rotate_90=AnimationUtils.loadAnimation(context, R.anim.rotate_90);
		rotate_90.setFillAfter(true);
		LinearInterpolator lir=new LinearInterpolator();
		rotate_90.setInterpolator(lir);
		rotate_90_=AnimationUtils.loadAnimation(context, R.anim.rotate_90_1);
		rotate_90_.setFillAfter(true);
		rotate_90_.setInterpolator(lir);
		
		
		maincolor=context.getResources().getColor(R.color.color_main);
		normalcolor=context.getResources().getColor(R.color.text_gray);
		
		
		// Scales height from 0 to 1 with width fixed, pivoting on the view's top-left corner, so
		// the list grows downward over 200 ms. scale_hide runs the reverse.
		scale_show=new ScaleAnimation(1, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
		scale_show.setDuration(200);
		scale_show.setFillAfter(true);
		scale_hide=new ScaleAnimation(1, 1, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0);
		scale_hide.setDuration(200);
		scale_hide.setFillAfter(true);
		scale_hide.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
               if(currentView!=null){
            	   
            	   currentView.setVisibility(View.GONE);
               }
			}
		});
		
		
			
	}

	@Override
	public int getCount() {
		return historyData.size();
	}

	@Override
	public Map<Integer, Integer> getItem(int possion) {
		
		// Copies the values in map iteration order, the same order getView walks, so a given
		// position names the same year in both.
		return new ArrayList<>(historyData.values()).get(possion);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	public void itemClick(int position){
		// the shown row bound to this position; detached or recycled holders are skipped
		viewHoldedr holder=null;
		for (viewHoldedr h : viewlist) {
			// If several holders match, the last one in viewlist wins.
			if (h.position==position && h.img_arrow.isShown()) {
				holder=h;
			}
		}
        // Expanding makes the list visible before animating it. Collapsing leaves it visible and
        // relies on scale_hide's end callback to set GONE.
        if(!holder.isShow){//展开
        	holder.isShow=true;
        	holder.img_arrow.startAnimation(rotate_90);
        	holder.tv_day_num.setTextColor(maincolor);
	        holder.tv_count.setTextColor(maincolor);
        	holder.layout_month.setVisibility(View.VISIBLE);
        	holder.layout_month.startAnimation(scale_show);
        	
        }else {//隐藏
        	holder.isShow=false;
        	holder.img_arrow.startAnimation(rotate_90_);
        	holder.tv_day_num.setTextColor(normalcolor);
	        holder.tv_count.setTextColor(normalcolor);
        	// Set before the animation starts so the shared end listener knows which view to hide.
        	currentView=holder.layout_month;
    		holder.layout_month.startAnimation(scale_hide);
			
		}
		
	}

	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHoldedr holder;
		if(convertView==null){
			holder=new viewHoldedr();
			convertView=inflater.inflate(R.layout.item_balance_history, null);
			holder.tv_day_num=convertView.findViewById(R.id.tv_day_num);
	        holder.tv_count=convertView.findViewById(R.id.tv_count);
	        holder.img_arrow=convertView.findViewById(R.id.img_arrow);
	        holder.layout_month=convertView.findViewById(R.id.layout_month);
	        
	        convertView.setTag(holder);
	        viewlist.add(holder);
		}else {
			holder=(viewHoldedr) convertView.getTag();
		}
		// Views are recycled, so the texts and month rows are cleared and rebuilt, and the row
		// collapsed, on every bind.
		holder.position=position;
		holder.isShow=false;
		holder.img_arrow.clearAnimation();
		holder.tv_day_num.setTextColor(normalcolor);
		holder.tv_count.setTextColor(normalcolor);
		holder.layout_month.clearAnimation();
		holder.layout_month.setVisibility(View.GONE);
		holder.tv_day_num.setText("");
        holder.tv_count.setText("");
        holder.layout_month.removeAllViews();
        int i=0;
        
        // Counts entries with i until the year at position is reached, so each bind costs time
        // linear in the position.
        for (Iterator<Map.Entry<Integer, Map<Integer, Integer>>> it = historyData.entrySet().iterator(); it.hasNext(); ) {
			Map.Entry<Integer, Map<Integer, Integer>> entry= it.next();
			if (i==position) {
				String year=""+String.valueOf(entry.getKey());
				holder.tv_day_num.setText(year+"年：");
				int total_count=0;
				int j=0;
				for (Iterator<Map.Entry<Integer, Integer>> it1 = entry.getValue().entrySet().iterator(); it1.hasNext(); ) {
					Map.Entry<Integer, Integer> entry_month =it1.next();
					View month_item=inflater.inflate(R.layout.item_balance_month, null);
					TextView tv_month=month_item.findViewById(R.id.tv_day_num);
					int month=Integer.parseInt(""+String.valueOf(entry_month.getKey()));
					tv_month.setText(month+"月份：");
					TextView tv_count=month_item.findViewById(R.id.tv_count);
					tv_count.setText(String.valueOf(entry_month.getValue())+"单");
					
					holder.layout_month.addView(month_item);
					
					// With three months, j=0 gets the top-and-bottom border, j=1 the gray bottom
					// border, and j=2 (the last) none. A single month gets only the top-and-bottom
					// border.
					if (j==0) {
						month_item.setBackgroundResource(R.drawable.border_top_bottom);
					}else if (j!=entry.getValue().size()-1) {
						month_item.setBackgroundResource(R.drawable.border_bottom_gray);
					}
					
					total_count+=entry_month.getValue();
					
					
					// Pads the month to two digits: year 2023 with month 3 gives the tag 2023-03,
					// and month 11 gives 2023-11. onClick sends this tag as the month extra.
					if (month<10) {
						month_item.setTag(year+"-0"+month);
					}else {
						month_item.setTag(year+"-"+month);
					}
					
					month_item.setOnClickListener(this);
					j++;
				}
				
				// The sum over all months; for example, months with 5 and 7 show 12单.
				holder.tv_count.setText(total_count+"单");
				break;
			}
			i++;
		}
		return convertView;
	}

	/**
	 * Holds a row's views, isShow (whether the row is expanded) and the position last bound, which
	 * itemClick matches against.
	 */
	class viewHoldedr{
		ImageView img_arrow;
		TextView tv_day_num;
		TextView tv_count;
		LinearLayout layout_month;
		boolean isShow=false;
		int position;
		
	}

	@Override
	public void onClick(View v) {
		
		// Only month rows register this listener, and each one carries its YYYY-MM tag.
		Intent intent=new Intent(context, Activity_Business_Balance_Month.class);
		intent.putExtra("month", v.getTag().toString());
		context.startActivity(intent);
	}
	
	

}
