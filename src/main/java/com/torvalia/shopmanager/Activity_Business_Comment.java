/*
 * Shows the logged-in shop's reviews in a pull-to-refresh list, loaded page by page from the
 * comment service and filtered on the device by grade and by whether a review has text. The first
 * load starts when the window first gains focus. A pull-down calls initData for page 1, and a
 * pull-up calls onLoadMore for the next page; in both cases this activity is passed as the
 * callback. Both requests share PageNo and http_type, and http_type tells onResponse whether to
 * replace datalist or extend it. After a reply, the chosen grade tab is clicked again in code so
 * the shown adapter matches it, and setView recounts the tab labels. A failed request goes to
 * stopLoad, which corrects PageNo.
 */
package com.torvalia.shopmanager;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.adapter.Adapter_Business_Evaluate;
import com.torvalia.shopmanager.model.Comment;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.LoadingDialog;
import com.torvalia.shopmanager.view.XListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Business_Comment extends BaseActivity_Business implements View.OnClickListener, MyHttp.MyHttpCallBack, XListView.IXListViewListener {
	private XListView mylist;
	private View listHeader;
	private ImageView img_btn;
	private TextView tv_cha, tv_zhong, tv_hao, tv_all;
	private LinearLayout lable_cha, lable_zhong, lable_hao, lable_all;
	private Adapter_Business_Evaluate adapter;
	/**
	 * Every review loaded so far across all pages, unfiltered. The tabs build filtered copies from
	 * it, and a successful refresh replaces it.
	 */
	private List<Comment> datalist=new ArrayList<Comment>();
	private LinearLayout layout_grade;
	private TextView tv_null;
	/**
	 * PageNo is the last page asked for. onLoadMore raises it before sending, and stopLoad lowers
	 * or recomputes it when a request fails.
	 */
	private int PageNo=1,PageSize=10;
	/**
	 * Set just before each request is sent and read by onResponse and stopLoad to tell a refresh
	 * from a next page. Both kinds of request use this one field.
	 */
	private int http_type=1;
	private final int http_init=1,http_more=2;
	/**
	 * hasemore goes false once a page returns fewer than PageSize items, which stops onLoadMore
	 * from asking again. img_selected makes every tab show only reviews whose pl_content is
	 * non-null and non-empty.
	 */
	private boolean hasemore=true,img_selected=false;
	/**
	 * Selected tab: 1 is all, 2 is grade 1, 3 is grade 2, 4 is grade 3. Replies use it to rebuild
	 * the matching filtered adapter.
	 */
	private int currentLookType=1;

	
	/**
	 * Guards onWindowFocusChanged so the first load runs once and not on every return of focus.
	 */
	private boolean isinit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_comment);
		
		/** 业务代码 **/
		ImageView btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		TextView tv_title = findViewById(R.id.tv_title);
		tv_title.setText("店铺评价");
		
		mylist = findViewById(R.id.mylist);
		mylist.setPullLoadEnable(true);
		mylist.setPullRefreshEnable(true);
		mylist.setXListViewListener(this);
		// The header holds img_btn, the text-only toggle. The tab labels are found on the activity
		// layout instead.
		listHeader=LayoutInflater.from(this).inflate(R.layout.business_evaluate_list_header, null);
		img_btn=listHeader.findViewById(R.id.img_btn);
		img_btn.setOnClickListener(this);
		mylist.addHeaderView(listHeader);
		lable_cha = findViewById(R.id.lable_cha);
		lable_zhong = findViewById(R.id.lable_zhong);
		lable_hao = findViewById(R.id.lable_hao);
		lable_all = findViewById(R.id.lable_all);
		tv_all=findViewById(R.id.tv_all);
		tv_hao=findViewById(R.id.tv_hao);
		tv_zhong=findViewById(R.id.tv_zhong);
		tv_cha=findViewById(R.id.tv_cha);
		lable_cha.setOnClickListener(this);
		lable_zhong.setOnClickListener(this);
		lable_hao.setOnClickListener(this);
		lable_all.setOnClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!isinit&&hasFocus) {// first load happens once the window has focus
			isinit=true;

			LoadingDialog.showWindow(this);
			initData();
		}
	}
	
	private void initData(){		
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", MyApplication.getInstence().getUser_business().getToken());
		params.put("shopid", MyApplication.getInstence().getUser_business().getMD_ID()+"");
		// A refresh restarts from page 1 and turns pull-up back on, undoing any earlier
		// end-of-list state.
		PageNo=1;
		http_type=http_init;
		hasemore=true;
		mylist.setPullLoadEnable(true);
		params.put("pageNo", PageNo+"");
		params.put("pageSize", PageSize+"");
		MyHttp http = new MyHttp(this);
		// The reply comes back through onResponse or onErrorResponse, which see http_init in
		// http_type.
		http.Http_post(UrlUtil.getUrl("comment", "/shopservice/"), params, this);
	}

	/**
	 * A failed load stops the list's spinners. A failed next page is asked for again on the next
	 * pull; after a failed refresh the next pull goes on after the pages still shown.
	 */
	private void stopLoad(){
		mylist.stopRefresh();
		mylist.stopLoadMore();
		// Example: a refresh fails while 20 reviews are shown, so PageNo becomes (20+9)/10 = 2 and
		// the next pull-up asks for page 3. With 0 reviews it stays 1.
		if(http_type==http_more)
			PageNo--;
		else
			PageNo=Math.max(1,(datalist.size()+PageSize-1)/PageSize);
	}
	
	private void resetView(){
		tv_all.setTextColor(getResources().getColor(R.color.text_gray));
		tv_hao.setTextColor(getResources().getColor(R.color.text_gray));
		tv_zhong.setTextColor(getResources().getColor(R.color.text_gray));
		tv_cha.setTextColor(getResources().getColor(R.color.text_gray));
		lable_zhong.setBackgroundResource(R.drawable.border_corner_gray);
		lable_hao.setBackgroundResource(R.drawable.border_corner_gray);
		lable_cha.setBackgroundResource(R.drawable.border_corner_gray);
		lable_all.setBackgroundResource(R.drawable.border_corner_gray);
	}
	

	/**
	 * The labels count the whole datalist, not the filtered view, so img_selected does not change
	 * them. Grades other than 1 to 3 appear only in the total.
	 */
	private void setView(){
		int comment_hao=0;
		int comment_zhong=0;
		int comment_cha=0;
		for (Comment comment : datalist) {
			if(comment.getGrade()==1)
				comment_hao++;
			else if(comment.getGrade()==2)
				comment_zhong++;
			else if(comment.getGrade()==3)
				comment_cha++;
		}
		tv_all.setText("全部("+datalist.size()+")");
		tv_hao.setText("好评("+comment_hao+")");
		tv_zhong.setText("中评("+comment_zhong+")");
		tv_cha.setText("差评("+comment_cha+")");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}else if (v.getId() == R.id.img_btn) {
			// Only the flag and icon change here. The list is refiltered the next time a tab is
			// clicked or a page arrives.
			if(img_selected){
				img_btn.setImageResource(R.mipmap.select_no);
				img_selected=false;
			}else{
				img_btn.setImageResource(R.mipmap.location_select);
				img_selected=true;
			}
		} else if (v.getId() == R.id.lable_all) {
			// The all tab applies only the text filter. The grade tabs below apply the grade
			// first, then the text filter when img_selected is set.
			resetView();
			tv_all.setTextColor(getResources().getColor(R.color.white));
			lable_all.setBackgroundResource(R.drawable.border_corner_red);
			if(img_selected){
				List<Comment> datalist_temp=new ArrayList<Comment>();
				for (Comment comment : datalist) {
					if(comment.getPl_content()!=null&&!comment.getPl_content().equals("")){
						datalist_temp.add(comment);
					}
				}
				adapter=new Adapter_Business_Evaluate(datalist_temp,this);
				mylist.setAdapter(adapter);
			}else{
				adapter=new Adapter_Business_Evaluate(datalist,this);
				mylist.setAdapter(adapter);
			}
			currentLookType=1;
		} else if (v.getId() == R.id.lable_hao) {
			// Each grade tab follows the same pattern: copy the matching reviews out of datalist,
			// restyle the tabs, and swap in a new adapter.
			List<Comment> datalist_temp=new ArrayList<Comment>();
			for (Comment comment : datalist) {
				if(comment.getGrade()==1){
					if(img_selected){
						if(comment.getPl_content()!=null&&!comment.getPl_content().equals("")){
							datalist_temp.add(comment);
						}
					}else{
						datalist_temp.add(comment);
					}
				}
			}
			resetView();
			tv_hao.setTextColor(getResources().getColor(R.color.white));
			lable_hao.setBackgroundResource(R.drawable.border_corner_red);
			adapter=new Adapter_Business_Evaluate(datalist_temp,this);
			mylist.setAdapter(adapter);
			currentLookType=2;
		} else if (v.getId() == R.id.lable_zhong) {
			List<Comment> datalist_temp=new ArrayList<Comment>();
			for (Comment comment : datalist) {
				if(comment.getGrade()==2){
					if(img_selected){
						if(comment.getPl_content()!=null&&!comment.getPl_content().equals("")){
							datalist_temp.add(comment);
						}
					}else{
						datalist_temp.add(comment);
					}
				}
			}
			resetView();
			tv_zhong.setTextColor(getResources().getColor(R.color.white));
			lable_zhong.setBackgroundResource(R.drawable.border_corner_red);
			adapter=new Adapter_Business_Evaluate(datalist_temp,this);
			mylist.setAdapter(adapter);
			currentLookType=3;
		} else if (v.getId() == R.id.lable_cha) {
			List<Comment> datalist_temp=new ArrayList<Comment>();
			for (Comment comment : datalist) {
				if(comment.getGrade()==3){
					if(img_selected){
						if(comment.getPl_content()!=null&&!comment.getPl_content().equals("")){
							datalist_temp.add(comment);
						}
					}else{
						datalist_temp.add(comment);
					}
				}
			}
			resetView();
			tv_cha.setTextColor(getResources().getColor(R.color.white));
			lable_cha.setBackgroundResource(R.drawable.border_corner_red);
			adapter=new Adapter_Business_Evaluate(datalist_temp,this);
			mylist.setAdapter(adapter);
			currentLookType=4;
		}
	}
	
	
	
	@Override
	public void onResponse(JSONObject response) {
		LoadingDialog.dismiss();
		try {
			if (response.getBoolean("status")) {
				if(http_type==http_init){
					// A refresh replaces the whole list with page 1, dropping any later pages
					// shown before.
					datalist= JSON.parseArray(response.getString("data"), Comment.class);
					if(img_selected){
						List<Comment> datalist_temp=new ArrayList<Comment>();
						for (Comment comment : datalist) {
							if(comment.getPl_content()!=null&&!comment.getPl_content().equals("")){
								datalist_temp.add(comment);
							}
						}
						adapter=new Adapter_Business_Evaluate(datalist_temp,this);
					}
					else{
						adapter=new Adapter_Business_Evaluate(datalist,this);
					}
					// For tab 1 this adapter is the final one. For the other tabs, the click below
					// builds a filtered adapter in its place.
					mylist.setAdapter(adapter);
					// a refresh keeps the chosen grade tab
					if(currentLookType==2){
						lable_hao.performClick();
					}else if(currentLookType==3){
						lable_zhong.performClick();
					}else if(currentLookType==4){
						lable_cha.performClick();
					}
					setView();
					mylist.stopRefresh();
					// An empty first page hides the list. A short page marks the end, so pull-up
					// stops requesting.
					if(datalist.size()==0)
						mylist.setVisibility(View.GONE);
					else if(datalist.size()<PageSize)
						hasemore=false;
				}else if(http_type==http_more){
					List<Comment> datalist_temp= JSON.parseArray(response.getString("data"), Comment.class);
					// The next page is appended, so the counts and filters cover every page
					// loaded.
					datalist.addAll(datalist_temp);
					setView();
					mylist.stopLoadMore();
					// re-apply the currently selected filter tab
					if(currentLookType==1){
						lable_all.performClick();
					}else if(currentLookType==2){
						lable_hao.performClick();
					}
					else if(currentLookType==3){
						lable_zhong.performClick();
					}
					else if(currentLookType==4){
						lable_cha.performClick();
					}
						
					// An empty page turns pull-up off at once. A short page only clears hasemore,
					// so the next pull-up shows the same toast and turns it off then.
					if(datalist_temp.size()==0){
						Toast.makeText(this, "没有更多了",Toast.LENGTH_SHORT).show();
						mylist.setPullLoadEnable(false);
					}
					else if(datalist_temp.size()<PageSize)
						hasemore=false;
				}
			} else {
				// With a false status, the server's message is shown and PageNo is corrected as
				// for a network failure.
				stopLoad();
				Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			// A missing status, message or data key throws here and takes the same rollback.
			stopLoad();
			Toast.makeText(this, "json错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}


	@Override
	public void onErrorResponse(VolleyError error) {
		LoadingDialog.dismiss();
		stopLoad();
		error.printStackTrace();
		try {
			// networkResponse is null when no server answer was received. When present, its body
			// is logged decoded as GBK.
			if (error.networkResponse != null) {
				Log.e("Volley", new String(error.networkResponse.data, "GBK"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Toast.makeText(this, "网络连接失败，请检查网络后重试！",Toast.LENGTH_LONG).show();
	}
	
	

	@Override
	public void onRefresh() {
		initData();
	}

	@Override
	public void onLoadMore() {
		// A short page clears hasemore, and only initData sets it true again.
		if(hasemore){
			Map<String, String> params = new HashMap<String, String>();
			params.put("token", MyApplication.getInstence().getUser_business().getToken());
			params.put("shopid", MyApplication.getInstence().getUser_business().getMD_ID()+"");
			PageNo++;
			http_type=http_more;
			hasemore=true;
			params.put("pageNo", PageNo+"");
			params.put("pageSize", PageSize+"");
			MyHttp http = new MyHttp(this);
			http.Http_post(UrlUtil.getUrl("comment", "/shopservice/"), params, this);
		}else{
			Toast.makeText(this, "没有更多了",Toast.LENGTH_SHORT).show();
			mylist.setPullLoadEnable(false);
		}
	}
	
}
