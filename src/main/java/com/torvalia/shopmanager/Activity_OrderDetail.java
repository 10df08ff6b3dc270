/*
 * Shows one order passed in the intent under "order": a status strip, a detail layout chosen by
 * the order's type, a walking route on a Baidu map, and a dialog with the assigned courier's
 * details. onCreate reads the route's coordinates from the order's JSON strings. For type 2 it
 * builds an ordered list of distinct shop points ending at the delivery address. Once the map has
 * loaded, startPlan issues the first walking search and the listener draws each result. For type 2
 * it adds each leg to destence and chains the next search until the last point, then shows the
 * rounded total. onWindowFocusChanged requests the courier once, and onResponse stores the Pusher
 * that onClick needs before it can open the courier dialog.
 */
package com.torvalia.shopmanager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.Order_Goods;
import com.torvalia.shopmanager.model.Pusher;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import overlayutil.WalkingRouteOverlay;

public class Activity_OrderDetail extends BaseActivity_Business implements View.OnClickListener, MyHttp.MyHttpCallBack {

    /**
     * Read by MyWalkingRouteOverlay and never reassigned in this class, so the overlay always
     * supplies the marker icons it was built with.
     */
    private boolean useDefaultIcon = true;

    // 地图相关
    private RoutePlanSearch mSearch;
    private BaiduMap mBaiduMap;
    private MapView bmapView;

    private TextView tv_pay;
    private ScrollView myscrollview;

    /**
     * Read from the intent in onCreate; every method here dereferences it without a null check.
     */
    private Order order;

    /**
     * Found inside the type-specific detail layout in initView; the route listener writes the
     * distance into it.
     */
    private TextView tv_paotui_destence;
    private LinearLayout layout_push;

    /**
     * Built lazily on the first tap of layout_push and then reused, so the dialog keeps the
     * courier details it was first filled with.
     */
    private AlertDialog dialog_pusher;
    private View dialogview;

    private Pusher pusher;
    /**
     * For type 2, a running total in kilometres over all legs; for other types, the single route's
     * length, used only when the order carries no distance of its own.
     */
    private double destence;

    /**
     * Type 2 only: distinct shop coordinates in the order the goods first name them, followed by
     * the delivery address. Index 0 is the route's start.
     */
    private List<LatLng> locations;
    private LatLng start;// 起点坐标
    private LatLng end;// 终点坐标

    /**
     * Index into locations of the end of the leg being searched; startPlan sets it to 1 and the
     * listener moves it forward before each chained search.
     */
    private int currentEndLocationIndex = 1;
    /**
     * Makes onWindowFocusChanged load the courier only on the first focus gain, not on every later
     * return to this screen.
     */
    private boolean isinit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("订单详情");
        findViewById(R.id.btn_back).setOnClickListener(this);

        tv_pay = findViewById(R.id.tv_pay);
        myscrollview = findViewById(R.id.myscrollview);

        // An FKzt of 0 swaps the payment label to cash on delivery.
        order = (Order) getIntent().getSerializableExtra("order");
        try {
            if (order.getFKzt() == 0) {
                tv_pay.setText("货到付款");
            }
            // Types 3 and 5 take the start from the order's own start JSON, whose keys are "lat"
            // and "long". The end comes from the address GPRS JSON, whose keys are "latitude" and
            // "longitude".
            if (order.getFwType() == 3 || order.getFwType() == 5) {
                Log.i("startLocation----->", order.getStartLocation());
                JSONObject location_start = new JSONObject(order.getStartLocation());
                start = new LatLng(location_start.getDouble("lat"), location_start.getDouble("long"));

                JSONObject location_end = new JSONObject(order.getAddress().getsGPRS());
                end = new LatLng(location_end.getDouble("latitude"), location_end.getDouble("longitude"));

            } else if (order.getFwType() == 2) {
                // Shops are deduplicated by id, so goods from shops 7, 7 and 9 give [shop7, shop9,
                // address]: two legs, three points. Goods with a zero count still add their shop
                // here.
                locations = new ArrayList<LatLng>();
                List<Order_Goods> ordergoods = order.getOrdergoods();
                List<Integer> shops = new ArrayList<Integer>();
                for (Order_Goods goods : ordergoods) {
                    if (!shops.contains(goods.getShop().getMD_ID())) {
                        shops.add(goods.getShop().getMD_ID());
                        JSONObject json_l = new JSONObject(goods.getShop().getMD_GPRS());
                        LatLng ll = new LatLng(json_l.getDouble("latitude"), json_l.getDouble("longitude"));
                        locations.add(ll);
                    }
                }
                JSONObject json_l = new JSONObject(order.getAddress().getsGPRS());
                LatLng ll = new LatLng(json_l.getDouble("latitude"), json_l.getDouble("longitude"));
                locations.add(ll);
                // end is left unset for type 2; startPlan takes it from locations.
                start = locations.get(0);
            }

            // A JSONException above skips everything down to the catch, leaving mBaiduMap and
            // mSearch null; initView still runs after the catch.
            bmapView = findViewById(R.id.bmapView);

            // 触摸地图时禁止外层ScrollView拦截事件，抬起后恢复
            bmapView.getChildAt(0).setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        myscrollview.requestDisallowInterceptTouchEvent(false);
                    } else {
                        myscrollview.requestDisallowInterceptTouchEvent(true);
                    }
                    // Returning false leaves the touch unconsumed, so the map still pans and
                    // zooms.
                    return false;
                }
            });

            // 地图初始化
            mBaiduMap = bmapView.getMap();
            // Routing waits for the map to finish loading. startPlan uses mSearch, which is
            // assigned below, so this relies on the callback running after that assignment.
            mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

                @Override
                public void onMapLoaded() {
                    startPlan();
                }
            });

            // 地图中心移到起点
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(start));
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));

            mSearch = RoutePlanSearch.newInstance();
            // listener is a field initialiser, so it already exists when onCreate runs.
            mSearch.setOnGetRoutePlanResultListener(listener);

        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "出现错误：" + e.getMessage(), Toast.LENGTH_LONG).show();
        }

        initView();
    }

    @Override
    public void onEventMainThread(AnyEventType event) {
        if (event.getTarget().equals("all_shop") && event.getEvent().equals("close")) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Malformed coordinates leave the map and the route search unset.
        if (mBaiduMap != null) {
            mBaiduMap.clear();
            bmapView.destroyDrawingCache();
            bmapView.onDestroy();
            mSearch.destroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus arrives after the window is shown, so the request starts once the screen is
        // visible.
        if (!isinit && hasFocus) {
            isinit = true;
            // A PSYID of 0 sends no request, so pusher stays null and tapping the delivery step
            // does nothing.
            if (order.getPSYID() != 0) {
                // Closed again in onResponse or onErrorResponse.
                showMessageDialog(R.string.xlistview_header_hint_loading);
                // 加载派送员信息
                Map<String, String> params = new HashMap<>();
                params.put("token", MyApplication.getInstence().getUser_business().getToken());
                params.put("pusherid", "" + order.getPSYID());
                MyHttp http = new MyHttp(this);
                http.Http_post(UrlUtil.getUrl("getPusherInfo", "/shopservice/"), params, this);
            }
        }
    }

    private void initView() {
        // Arrow width is the screen width minus the four steps' natural widths and 20dp, split
        // over three arrows. For example, a 1080px screen with four 180px steps and 20dp = 60px
        // gives (1080 - 720 - 60) / 3 = 100px each. measure(0, 0) asks for an unconstrained size,
        // because no layout pass has run yet.
        int[] windowSize = MyUtil.getWindowSize(this);
        LinearLayout layout_commit = findViewById(R.id.layout_commit);
        layout_commit.measure(0, 0);
        LinearLayout layout_pay = findViewById(R.id.layout_pay);
        layout_pay.measure(0, 0);
        layout_push = findViewById(R.id.layout_push);
        layout_push.measure(0, 0);
        LinearLayout layout_finish = findViewById(R.id.layout_finish);
        layout_finish.measure(0, 0);
        int jiantou_width = windowSize[0] - layout_commit.getMeasuredWidth() - layout_pay.getMeasuredWidth() - layout_push.getMeasuredWidth() - layout_finish.getMeasuredWidth()
                - MyUtil.dip2px(this, 20);
        jiantou_width = (int) (jiantou_width / 3.0);

        View jiantou2 = findViewById(R.id.jiantou2);
        View jiantou3 = findViewById(R.id.jiantou3);
        findViewById(R.id.jiantou1).getLayoutParams().width = jiantou_width;
        jiantou2.getLayoutParams().width = jiantou_width;
        jiantou3.getLayoutParams().width = jiantou_width;

        ImageView ico_finish = findViewById(R.id.ico_finish);
        ImageView ico_push = findViewById(R.id.ico_push);
        TextView tv_push = findViewById(R.id.tv_push);
        TextView tv_finish = findViewById(R.id.tv_finish);

        // Express status 1 lights the delivery step; 3 lights delivery and finished. User status 3
        // or 5, or express status 2, shows the finish step as cancelled. Only statuses 1 and 3
        // make the delivery step tappable.
        if (order.getStatus_express() == 1) {
            jiantou2.setBackgroundResource(R.mipmap.jiantouc);
            ico_push.setImageResource(R.mipmap.ico_order_push);
            tv_push.setTextColor(getResources().getColor(R.color.color_main));
            layout_push.setOnClickListener(this);
        } else if (order.getStatus_express() == 3) {
            layout_push.setOnClickListener(this);
            jiantou2.setBackgroundResource(R.mipmap.jiantouc);
            ico_push.setImageResource(R.mipmap.ico_order_push);
            tv_push.setTextColor(getResources().getColor(R.color.color_main));
            jiantou3.setBackgroundResource(R.mipmap.jiantouc);
            ico_finish.setImageResource(R.mipmap.ico_order_finish);
            tv_finish.setTextColor(getResources().getColor(R.color.color_main));
        } else if (order.getStatus_user() == 5 || order.getStatus_express() == 2 || order.getStatus_user() == 3) {
            jiantou2.setBackgroundResource(R.mipmap.jiantouc);
            ico_push.setImageResource(R.mipmap.ico_order_push);
            tv_push.setTextColor(getResources().getColor(R.color.color_main));
            jiantou3.setBackgroundResource(R.mipmap.jiantouc);
            ico_finish.setImageResource(R.mipmap.ico_order_fail);
            tv_finish.setText("订单取消");
            tv_finish.setTextColor(getResources().getColor(R.color.color_main));
        }

        LinearLayout layout_content = findViewById(R.id.layout_content);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Shared by all three branches to format the creation time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        View content;
        // inflate with a non-null root attaches the layout and returns that root, so content is
        // layout_content itself and lookups search the whole container.
        if (order.getFwType() == 3) {
            // 跑腿
            content = inflater.inflate(R.layout.layout_order_detail_push, layout_content);
            TextView tv_order_num = content.findViewById(R.id.tv_order_num);
            tv_order_num.setText(order.getOrderNumber());
            TextView tv_order_time = content.findViewById(R.id.tv_order_time);
            tv_order_time.setText(format.format(order.getCreateTime()));
            TextView tv_name = content.findViewById(R.id.tv_name);
            tv_name.setText(order.getAddress().getRealName());
            TextView tv_phone = content.findViewById(R.id.tv_phone);
            tv_phone.setText(order.getAddress().getMobile());
            tv_phone.setOnClickListener(this);
            TextView tv_start = content.findViewById(R.id.tv_start);
            tv_start.setText(order.getStartAddress());
            TextView tv_end = content.findViewById(R.id.tv_end);
            tv_end.setText(order.getAddress().getAddress());
            TextView tv_total = content.findViewById(R.id.tv_total);
            // The parentheses make this a numeric sum before it is joined to the currency sign;
            // without them the two amounts would be concatenated as text.
            tv_total.setText("￥" + (order.getPayMoney() + order.getTicket_Coast()));
            TextView tv_paotui_coast = content.findViewById(R.id.tv_paotui_coast);
            tv_paotui_coast.setText("￥" + order.getGoodsYf());

            tv_paotui_destence = content.findViewById(R.id.tv_paotui_destence);

            TextView tv_tags = content.findViewById(R.id.tv_tags);

            tv_tags.setText(order.getOrdercontent());
        } else if (order.getFwType() == 5) {
            // 代买
            content = inflater.inflate(R.layout.layout_order_detail_buy_dingzhi, layout_content);
            TextView tv_order_num = content.findViewById(R.id.tv_order_num);
            tv_order_num.setText(order.getOrderNumber());
            TextView tv_order_time = content.findViewById(R.id.tv_order_time);
            tv_order_time.setText(format.format(order.getCreateTime()));
            TextView tv_name = content.findViewById(R.id.tv_name);
            tv_name.setText(order.getAddress().getRealName());
            TextView tv_phone = content.findViewById(R.id.tv_phone);
            tv_phone.setText(order.getAddress().getMobile());
            tv_phone.setOnClickListener(this);
            TextView tv_start = content.findViewById(R.id.tv_start);
            tv_start.setText(order.getStartAddress());
            TextView tv_end = content.findViewById(R.id.tv_end);
            tv_end.setText(order.getAddress().getAddress());
            TextView tv_total = content.findViewById(R.id.tv_total);
            tv_total.setText("￥" + (order.getPayMoney() + order.getTicket_Coast()));
            TextView tv_paotui_coast = content.findViewById(R.id.tv_paotui_coast);
            tv_paotui_coast.setText("￥" + order.getGoodsYf());

            tv_paotui_destence = content.findViewById(R.id.tv_paotui_destence);

            TextView tv_tags = content.findViewById(R.id.tv_tags);
            tv_tags.setText(order.getOrdercontent());
        } else if (order.getFwType() == 2) {
            // 买
            content = inflater.inflate(R.layout.layout_order_detail_buy, layout_content);
            TextView tv_order_num = content.findViewById(R.id.tv_order_num);
            tv_order_num.setText(order.getOrderNumber());
            TextView tv_order_time = content.findViewById(R.id.tv_order_time);
            tv_order_time.setText(format.format(order.getCreateTime()));
            TextView tv_name = content.findViewById(R.id.tv_name);
            tv_name.setText(order.getAddress().getRealName());
            TextView tv_phone = content.findViewById(R.id.tv_phone);
            tv_phone.setText(order.getAddress().getMobile());
            tv_phone.setOnClickListener(this);
            TextView tv_end = content.findViewById(R.id.tv_end);
            tv_end.setText(order.getAddress().getAddress());
            TextView tv_total = content.findViewById(R.id.tv_total);
            // Unlike types 3 and 5, the type 2 total shows PayMoney alone, without the ticket
            // cost.
            tv_total.setText("￥" + order.getPayMoney());
            TextView tv_paotui_coast = content.findViewById(R.id.tv_paotui_coast);
            tv_paotui_coast.setText("￥" + order.getGoodsYf());

            tv_paotui_destence = content.findViewById(R.id.tv_paotui_destence);

            TextView tv_tags = content.findViewById(R.id.tv_tags);
            tv_tags.setText(order.getOrdercontent());
            LinearLayout layout_product = content.findViewById(R.id.layout_product);
            // 处理商品
            LinkedHashMap<Integer, List<Order_Goods>> listdata = new LinkedHashMap<>();
            for (Order_Goods goods : order.getOrdergoods()) {
                if (goods.getGoodsCount() != 0) {
                    List<Order_Goods> temp = listdata.get(goods.getShop().getMD_ID());
                    if (temp == null) {
                        temp = new ArrayList<>();
                    }
                    temp.add(goods);
                    listdata.put(goods.getShop().getMD_ID(), temp);
                }
            }
            // 添加商品
            Iterator<Map.Entry<Integer, List<Order_Goods>>> it = listdata.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, List<Order_Goods>> entry = it.next();
                List<Order_Goods> temp = entry.getValue();
                if (temp.size() != 0) {
                    final View item_market = (inflater.inflate(R.layout.item_order_shopgoods, null));
                    TextView tv_shop_name = item_market.findViewById(R.id.tv_shopname);
                    tv_shop_name.setText(temp.get(0).getShop().getMD_Title());
                    LinearLayout lable_product = item_market.findViewById(R.id.lable_product);
                    int i = 0;
                    for (Order_Goods product : temp) {
                        View goods = inflater.inflate(R.layout.item_order_goods, null);
                        TextView tv_goodName = goods.findViewById(R.id.tv_goodName);
                        tv_goodName.setText(product.getGoodsName());
                        TextView tv_price = goods.findViewById(R.id.tv_price);
                        // Line price is count × (price + packaging), rounded half-up to two
                        // places. For example, 3 × (4.5 + 0.5) gives 15.0, shown as "￥15.0", since
                        // doubleValue drops trailing zeros.
                        tv_price.setText("￥" + BigDecimal.valueOf(product.getGoodsCount() * (product.getGoodsPrice()
                                + product.getBaoZhuang())).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                        TextView tv_count = goods.findViewById(R.id.tv_count);
                        tv_count.setText(product.getGoodsCount() + "份");
                        lable_product.addView(goods);
                        i++;
                        // Every item but the last in a shop gets a 1dp divider after it and a 10dp
                        // bottom margin. The last item gets a 10dp top margin only if the shop has
                        // more than one item.
                        if (i != temp.size()) {
                            View view = new View(this);
                            view.setBackgroundColor(getResources().getColor(R.color.activity_bg));
                            lable_product.addView(view);
                            // The LinearLayout.LayoutParams cast only works after addView, because
                            // a view inflated with a null root or created in code has its params
                            // assigned when it is added.
                            LinearLayout.LayoutParams lLayoutlayoutParams = (android.widget.LinearLayout.LayoutParams) view.getLayoutParams();
                            lLayoutlayoutParams.height = MyUtil.dip2px(this, 1);
                            view.setLayoutParams(lLayoutlayoutParams);
                            android.widget.LinearLayout.LayoutParams lLayoutlayoutParams1 = (android.widget.LinearLayout.LayoutParams) goods.getLayoutParams();
                            lLayoutlayoutParams1.bottomMargin = MyUtil.dip2px(this, 10);
                            goods.setLayoutParams(lLayoutlayoutParams1);
                        } else {
                            if (i != 1) {
                                LinearLayout.LayoutParams lLayoutlayoutParams = (android.widget.LinearLayout.LayoutParams) goods.getLayoutParams();
                                lLayoutlayoutParams.topMargin = MyUtil.dip2px(this, 10);
                                goods.setLayoutParams(lLayoutlayoutParams);
                            }
                        }
                    }
                    // Added before its params are read, for the same reason as the dividers.
                    layout_product.addView(item_market);
                    LinearLayout.LayoutParams llp = (android.widget.LinearLayout.LayoutParams) item_market.getLayoutParams();
                    llp.topMargin = MyUtil.dip2px(this, 10);
                    item_market.setLayoutParams(llp);
                }
            }
        }
    }

    /**
     * 开始路线规划
     */
    private void startPlan() {
        // The first type 2 leg runs from the first shop, locations[0], to locations[1]; the
        // listener chains the remaining legs. Other types use the start and end set in onCreate.
        if (order.getFwType() == 2) {
            // 购买时从第一个商户开始逐段规划
            currentEndLocationIndex = 1;
            end = locations.get(currentEndLocationIndex);
        }

        PlanNode stNode = PlanNode.withLocation(start);
        PlanNode enNode = PlanNode.withLocation(end);
        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.tv_phone) {
            TextView phone = (TextView) v;
            // ACTION_DIAL opens the dialer with the number filled in and places no call itself.
            Intent myIntentDial = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone.getText().toString()));
            startActivity(myIntentDial);
        } else if (v.getId() == R.id.layout_push) {
            // Without the courier's info (no courier, not loaded yet, or the request failed) there
            // is nothing to show.
            if (pusher == null) {
                return;
            }
            // layout_phone and tv_tag_ok inside the dialog are routed back to this same onClick.
            if (dialogview == null) {
                dialogview = LayoutInflater.from(this).inflate(R.layout.dialog_pusher_info, null);
                ImageView img_photo = dialogview.findViewById(R.id.img_photo);
                TextView tv_work_code = dialogview.findViewById(R.id.tv_work_code);
                TextView tv_name = dialogview.findViewById(R.id.tv_name);
                TextView tv_phone = dialogview.findViewById(R.id.tv_phone);
                dialogview.findViewById(R.id.layout_phone).setOnClickListener(this);
                dialogview.findViewById(R.id.tv_tag_ok).setOnClickListener(this);
                tv_work_code.setText("工号：" + pusher.getCL_NumId());
                tv_name.setText("姓名：" + pusher.getCL_Name());
                tv_phone.setText(pusher.getCL_Tell());
                MyApplication.getInstence().getImageLoader().displayImage(UrlUtil.getUrl("/images/pusher/") + pusher.getCL_WorkPhoto(), img_photo);

                dialog_pusher = new AlertDialog.Builder(this).create();
                // The custom view is set on the window after show(), so it replaces the content
                // AlertDialog installs when it is first shown.
                dialog_pusher.show();
                dialog_pusher.getWindow().setContentView(dialogview);
                // AlertDialog sets this flag when it has no text fields; clearing it lets an input
                // method attach to the custom view.
                dialog_pusher.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            } else {
                dialog_pusher.show();
            }
        } else if (v.getId() == R.id.layout_phone) {
            // pusher is non-null here: layout_phone exists only in the dialog, which is built
            // after the null check above.
            Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + pusher.getCL_Tell()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_tag_ok) {
            dialog_pusher.dismiss();
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        closeMessageDialog();
        try {
            // When status is true, fastjson maps "data" onto a Pusher. When it is false, the
            // server message is shown and the whole screen closes. A missing key only logs,
            // leaving pusher null.
            if (response.getBoolean("status")) {
                pusher = JSON.parseObject(response.getString("data"), Pusher.class);
            } else {
                Toast.makeText(this, response.getString("message"), Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (JSONException e) {
            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>出错啦：" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        closeMessageDialog();
        try {
            // Only a server reply carries a body; it is logged decoded as GBK. Timeouts and lost
            // connections just show the toast.
            if (error.networkResponse != null) {
                Log.e("Volley", new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MToast.showToast(R.string.string_network_error);
    }

    // 定制RouteOverly
    private class MyWalkingRouteOverlay extends WalkingRouteOverlay {
        /**
         * Drawable ids for the two end markers, so each leg of a multi-stop route can pick start,
         * turn or end icons.
         */
        private int ico_start;
        private int ico_end;

        public MyWalkingRouteOverlay(BaiduMap baiduMap, int ico_start, int ico_end) {
            super(baiduMap);

            this.ico_end = ico_end;
            this.ico_start = ico_start;
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(ico_start);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(ico_end);
            }
            return null;
        }
    }

    /**
     * A field initialiser, so it exists before onCreate registers it with mSearch.
     */
    OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            // A null result returns after the toast. Other errors fall through: ambiguity returns
            // after a second toast, and anything else matches no branch below. For type 2 a failed
            // leg ends the chain, so no total distance is shown.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MToast.showToast(R.string.string_not_result_msg);
                if (result == null) {
                    return;
                }
            }

            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
                MToast.showToast(R.string.string_start_and_end_address_error);
                return;
            }

            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                if (order.getFwType() == 2) {
                    // 累加各段距离
                    destence += (result.getRouteLines().get(0).getDistance() / 1000.0);

                    // The current leg is classed by its end index and the list size. With [shopA,
                    // shopB, shopC, address], index 1 is the first leg, 2 a middle leg and 3 the
                    // last; a list of size 2 is the single-shop case. Each leg draws a new overlay
                    // on top of the earlier ones.
                    if (currentEndLocationIndex == 1 && currentEndLocationIndex + 1 < locations.size()) {
                        // 第一段路线
                        WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap, R.mipmap.ico_start_large, R.mipmap.ico_location_turn);
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        // zoomToSpan fits the leg, then the fixed zoom of 15 overrides it.
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                    } else if (currentEndLocationIndex == 1 && currentEndLocationIndex + 1 == locations.size()) {
                        // 只有一个商户
                        WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap, R.mipmap.ico_start_large, R.mipmap.ico_end_large);
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                        // 只有一个商户直接设置距离
                        destence = new BigDecimal(destence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 保存两位
                        tv_paotui_destence.setText(destence + "公里");
                        // The last leg releases the search object; no further search is issued
                        // after this.
                        mSearch.destroy();
                    } else if (currentEndLocationIndex != 1 && currentEndLocationIndex + 1 == locations.size()) {
                        // 最后一段路线
                        WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap, R.mipmap.ico_location_turn, R.mipmap.ico_end_large);
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                        destence = new BigDecimal(destence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 保存两位
                        tv_paotui_destence.setText(destence + "公里");
                        mSearch.destroy();
                    } else {
                        // 中间路段
                        WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap, R.mipmap.ico_location_turn, R.mipmap.ico_location_turn);
                        mBaiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(result.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                    }
                    // Pre-incrementing the index means the next result is classed by the leg it
                    // belongs to. After the last leg, index + 1 equals the size, so the chain
                    // stops.
                    if (currentEndLocationIndex + 1 < locations.size()) {
                        PlanNode stNode = PlanNode.withLocation(locations.get(currentEndLocationIndex));
                        PlanNode enNode = PlanNode.withLocation(locations.get(++currentEndLocationIndex));
                        mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
                    }
                } else {
                    WalkingRouteOverlay overlay = new MyWalkingRouteOverlay(mBaiduMap, R.mipmap.ico_start_large, R.mipmap.ico_end_large);
                    mBaiduMap.setOnMarkerClickListener(overlay);
                    overlay.setData(result.getRouteLines().get(0));
                    overlay.addToMap();
                    overlay.zoomToSpan();
                    // For types 3 and 5, a distance stored on the order takes precedence over the
                    // route. Otherwise the route's length is used, for example 1234 m → 1.234 →
                    // 1.23 km.
                    if (order.getDestence() != 0) {
                        tv_paotui_destence.setText(order.getDestence() + "公里");
                    } else {
                        destence = result.getRouteLines().get(0).getDistance() / 1000.0;
                        destence = new BigDecimal(destence).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();// 保存两位
                        tv_paotui_destence.setText(destence + "公里");
                        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15));
                    }
                }
            }
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {

            // Only walking searches are issued from this class; this handler only reports
            // failures.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MToast.showToast(R.string.string_not_result_msg);
            }

            if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
                return;
            }
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
            // Like the transit handler, this only reports failures and draws nothing.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                MToast.showToast(R.string.string_not_result_msg);
            }

            if (result == null || result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
                return;
            }
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0) {
        }
    };
}
