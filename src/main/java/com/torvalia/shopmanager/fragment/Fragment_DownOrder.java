/*
 * Builds the shop's delivery-order form. It pre-fills the pickup address and coordinates from the
 * logged-in business and loads PaotuiInfo (weight classes and pricing fields) from the getpaotui
 * service. Start and end points are picked in Activity_SelectLocation and come back through
 * onActivityResult(Bundle). On confirm, addOrder validates the fields, then a walking route search
 * yields the distance in km. The route listener calls destenceOK, which fetches PaotuiInfo again;
 * downOrder then prices the order and posts DownOrder, whose reply lands in this class's own
 * onResponse and onErrorResponse. calcDialog stays up across that chain and is closed on the final
 * reply and on the handled error paths.
 */
package com.torvalia.shopmanager.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.torvalia.shopmanager.Activity_SelectLocation;
import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.BusinessWeightSet;
import com.torvalia.shopmanager.model.PaotuiInfo;
import com.torvalia.shopmanager.popup.Select_Weight;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.RegularUtil;
import com.torvalia.shopmanager.util.StringUtils;
import com.torvalia.shopmanager.util.UrlUtil;
import com.torvalia.shopmanager.view.MProgressDialog;
import com.torvalia.shopmanager.view.MToast;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MyHttpCallBack so that downOrder can pass this for the final DownOrder post; the two
 * getpaotui requests use their own anonymous callbacks instead.
 */
public class Fragment_DownOrder extends BaseFragment implements View.OnClickListener, MyHttp.MyHttpCallBack {

    // 跳转到选择地址请求码
    public final static int request_location = 1201;

    /**
     * Assigned only in initData, which runs when the view is first inflated, so getInstence
     * returns null before that.
     */
    private static Fragment_DownOrder instence;

    /**
     * Inflated once and kept, so the views and the text already typed survive later onCreateView
     * calls.
     */
    private View contentView;

    /**
     * At most one route search is kept; addOrder destroys the previous one before creating a new
     * one.
     */
    private RoutePlanSearch mSearch;

    private RelativeLayout lable_transportation;
    private TextView tv_transportation;
    private EditText location_start_select;
    private TextView location_end_select;
    private EditText location_start_input, location_end_input;
    private EditText tv_message;
    private TextView tv_shopname;
    private EditText input_phone, input_person;
    private Button btnConfirm;

    /**
     * Filled by the first getpaotui request, replaced again in destenceOK before each order, and
     * carried through the saved-state bundle under the key "paotui".
     */
    private PaotuiInfo paotuiInfo;
    /**
     * The chosen weight class: its getCoast is added to the price and its getId is sent as
     * weight_id, so downOrder needs it to be non-null.
     */
    private BusinessWeightSet weight;
    /**
     * Reset to false before each route search and set true only when the walking search succeeds;
     * destenceOK does nothing unless it is true.
     */
    private boolean http_destence = false;
    /**
     * Created in initData, so any request made before the view is built has no client.
     */
    private MyHttp http;

    // 起始经纬度
    private LatLng start;
    // 终点经纬度
    private LatLng end;
    // 距离
    private double destence;

    /**
     * A new dialog is made on each confirm; every later step closes this same field.
     */
    private MProgressDialog calcDialog;

    // 物品重量等级选择监听
    private Select_Weight.SelectListener selectListener = new Select_Weight.SelectListener() {
        // Called by Select_Weight once a class is chosen; it shows the price text and keeps the
        // class for pricing and the weight_id parameter.
        @Override
        public void select_ok(String price, BusinessWeightSet weight1) {
            tv_transportation.setText(price);
            weight = weight1;
        }
    };

    /**
     * 获取当前实例
     *
     * @return
     */
    public static Fragment_DownOrder getInstence() {
        return instence;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only on the first call; later calls return the same view.
        if (contentView == null) {
            // 填充视图
            contentView = inflater.inflate(R.layout.fragment_down_order, container, false);
            initView(contentView);
            initData();
            initEvent();
        }
        // A reused view can still be attached to its old container, and ViewGroup refuses to add a
        // child that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        return contentView;
    }

    /**
     * 控件初始化
     *
     * @param contentView
     */
    private void initView(View contentView) {
        lable_transportation = findView(contentView, R.id.lable_transportation);
        tv_transportation = findView(contentView, R.id.tv_transportation);

        location_start_select = findView(contentView, R.id.location_start_select);
        location_end_select = findView(contentView, R.id.location_end_select);

        location_start_input = findView(contentView, R.id.location_start_input);
        location_end_input = findView(contentView, R.id.location_end_input);

        tv_message = findView(contentView, R.id.tv_message);
        tv_shopname = findView(contentView, R.id.tv_shopname);

        btnConfirm = findView(contentView, R.id.btn_confirm);

        input_phone = findView(contentView, R.id.input_phone);
        input_person = findView(contentView, R.id.input_person);

    }

    /**
     * 数据初始化数据
     */
    private void initData() {
        // 标题
        setToolBarTitle(getString(R.string.string_downorder));
        // 隐藏返回按钮
        setToolBarBackVisibility(View.GONE);

        // The pickup defaults to the shop's own address and title.
        location_start_select.setText(MyApplication.getInstence().getUser_business().getMD_Address());
        tv_shopname.setText(MyApplication.getInstence().getUser_business().getMD_Title());
        // MD_GPRS is parsed into a map that must hold both "latitude" and "longitude"; unboxing a
        // missing value into LatLng would throw.
        Map<String, Double> latlongMap = StringUtils.formatJsonToMap(MyApplication.getInstence().getUser_business().getMD_GPRS());
        this.start = new LatLng(
                latlongMap.get("latitude"),
                latlongMap.get("longitude")
        );

        http = new MyHttp(getActivity());

        // Set before the request so the fragment is reachable while PaotuiInfo is still loading.
        instence = this;
        // paotuiInfo is already set when it was restored from saved state; then only the default
        // weight class needs applying.
        if (paotuiInfo == null) {
            Map<String, String> params = new HashMap<>();
            params.put(
                    "businessid",
                    String.valueOf(MyApplication.getInstence().getUser_business().getUserid())
            );
            http.Http_post(
                    UrlUtil.getUrl("getpaotui", "/shopservice/"),
                    params,
                    new MyHttp.MyHttpCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response.getBoolean("status")) {
                                    // The data field is parsed by fastjson into PaotuiInfo.
                                    paotuiInfo = JSON.parseObject(response.getString("data"), PaotuiInfo.class);
                                    // With an empty weight list, weight stays null here and
                                    // destenceOK fills it later if the list is then non-empty.
                                    if (paotuiInfo.getBusinessWeightSets().size() > 0) {
                                        weight = paotuiInfo.getBusinessWeightSets().get(0);
                                        tv_transportation.setText(weight.getWeight_str());
                                    }
                                } else {
                                    MToast.showToast(response.getString("message"));
                                }
                            } catch (JSONException e) {
                                LogUtil.e(e.getMessage());
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            try {
                                if (error.networkResponse != null && error.networkResponse.data != null) {
                                    // The error body is decoded as GBK for logging only; nothing
                                    // is shown to the user on this path.
                                    LogUtil.e("Volley" + new String(error.networkResponse.data, "GBK"));
                                }
                            } catch (UnsupportedEncodingException e) {
                                LogUtil.e(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                    }
            );
        } else {
            // The first weight class is the default, matching the network branch above.
            weight = paotuiInfo.getBusinessWeightSets().get(0);
            tv_transportation.setText(weight.getWeight_str());
        }
    }

    /**
     * 事件初始化
     */
    private void initEvent() {
        // Registers this as the click listener for the four tappable views; onClick dispatches
        // them by id.
        setClick(this, lable_transportation, location_start_select, location_end_select, btnConfirm);
    }

    @Override
    protected View getCurrentView() {
        return contentView;
    }

    /**
     * 重置视图
     */
    private void resetView() {
        // Runs after a successful order: the end point, contact fields, message and weight choice
        // are cleared, while the pickup point and its coordinates stay for the next order.
        location_end_select.setText("");
        location_end_input.setText("");
        end = null;
        input_phone.setText("");
        input_person.setText("");
        weight = paotuiInfo.getBusinessWeightSets().get(0);
        tv_transportation.setText(weight.getWeight_str());
        tv_message.setText("");
    }

    /**
     * Receives the picker result as a Bundle. A type of "start" updates the pickup point; any
     * other or missing type updates the end point. The coordinates are also kept in
     * startAddressGps or endAddressGps so the next picker opens centred on the last choice.
     */
    public void onActivityResult(Bundle data) {
        String address = data.getString("address");
        String type = data.getString("type");
        Map<String, Double> map = new HashMap<>();
        map.put("longitude", data.getDouble("longitude"));
        map.put("latitude", data.getDouble("latitude"));
        // TextUtils.isEmpty guards against a missing type, which then counts as the end point.
        if (!TextUtils.isEmpty(type) && type.equals("start")) {
            startAddressGps.putAll(map);
            location_start_select.setText(address);
            this.start = new LatLng(
                    map.get("latitude"),
                    map.get("longitude")
            );
        } else {
            endAddressGps.putAll(map);
            location_end_select.setText(address);
            this.end = new LatLng(
                    map.get("latitude"),
                    map.get("longitude")
            );
        }
    }

    /**
     * Only logs the event; it changes no state.
     */
    @SuppressWarnings("unused")
    public void onEvent(AnyEventType event) {
        LogUtil.e("onEvent(AnyEventType msg)" + "收到" + event.getData());
    }

    @Override
    public void onEventMainThread(AnyEventType event) {
        LogUtil.e("onEvent(onEventMainThread msg)" + "收到" + event.getData());
        // For the "updateAddressSuccess" target, only the pickup label is refreshed from the
        // business; start keeps its coordinates.
        if (event != null && event.getTarget().equals("updateAddressSuccess")) {
            location_start_select.setText(MyApplication.getInstence().getUser_business().getMD_Address());
        }
    }

    @SuppressWarnings("unused")
    public void onEventBackgroundThread(AnyEventType event) {
        // Logs only.
        LogUtil.e("onEvent(onEventBackgroundThread msg)" + "收到" + event.getData());
    }

    @SuppressWarnings("unused")
    public void onEventAsync(AnyEventType event) {
        // Logs only.
        LogUtil.e("onEvent(onEventAsync msg)" + "收到" + event.getData());
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // Restores the PaotuiInfo stored by onSaveState, so initData can skip the network request.
        if (savedInstanceState != null && savedInstanceState.getSerializable("paotui") != null) {
            paotuiInfo = (PaotuiInfo) savedInstanceState.getSerializable("paotui");
        }
    }

    @Override
    protected void onSaveState(Bundle outState) {
        // putSerializable accepts only Serializable values, so PaotuiInfo must implement
        // Serializable.
        outState.putSerializable("paotui", paotuiInfo);
    }

    /**
     * 获取跑腿信息
     *
     * @return
     */
    public PaotuiInfo getPaotuiInfo() {
        return paotuiInfo;
    }

    /**
     * 起始地址
     */
    private Map<String, Double> startAddressGps = new HashMap<>();
    /**
     * Filled only by onActivityResult, so it stays empty until an end point has been chosen once.
     */
    private Map<String, Double> endAddressGps = new HashMap<>();

    /**
     * 起始地址经纬度
     */
    private void startAddressGps() {
        // When StringUtils.splitStr yields more than one part, the first part goes to the picker
        // as current_location with type "start"; otherwise the picker gets a blank location, type
        // "location" and a hint title.
        String startAddress = location_start_select.getText().toString();
        List<String> strings = StringUtils.splitStr(startAddress);
        // 跳转到选择地址界面
        Intent intent = new Intent(getActivity(), Activity_SelectLocation.class);
        Map<String, Double> map = StringUtils.formatJsonToMap(MyApplication.getInstence().getUser_business().getMD_GPRS());
        /**打开选择地址定位界面，未选过发货地址时从店铺位置开始*/
        if (startAddressGps.isEmpty()) {
            // On the first open, the picker is seeded from the shop's own coordinates.
            startAddressGps.putAll(map);
        }
        intent.putExtra("latitude", startAddressGps.get("latitude"));
        intent.putExtra("longitude", startAddressGps.get("longitude"));
        if (strings.size() > 1) {
            intent.putExtra("current_location", strings.get(0));
            intent.putExtra("type", "start");
        } else {
            intent.putExtra("current_location", " ");
            intent.putExtra("type", "location");
            intent.putExtra("title", getString(R.string.string_hint_address));
        }
        // Started from the host activity, so the result goes to the activity with
        // request_location, not to this fragment.
        getActivity().startActivityForResult(intent, request_location);
    }

    /**
     * 结束地址经纬度
     */
    private void endAddressGps() {
        String endAddress = location_end_select.getText().toString();
        List<String> strings = StringUtils.splitStr(endAddress);
        Intent intent = new Intent(getActivity(), Activity_SelectLocation.class);
        /**打开选择地**/
        intent.putExtra("latitude", endAddressGps.get("latitude"));
        // The picker is centred on the last chosen end point, if any.
        intent.putExtra("longitude", endAddressGps.get("longitude"));
        // Same split rule as the pickup picker, but with type "end" and the end-address hint.
        if (strings.size() > 1) {
            intent.putExtra("current_location", strings.get(0));
            intent.putExtra("type", "end");
        } else {
            intent.putExtra("current_location", " ");
            intent.putExtra("type", "location");
            intent.putExtra("title", getString(R.string.string_thing_in_end_address));
        }
        // Uses the same request code as the pickup picker; the returned type is what tells them
        // apart.
        getActivity().startActivityForResult(intent, request_location);
    }

    /**
     * 跳转到物品重量等级
     */
    private void transportation() {
        // Without the errand settings (their request failed) there is no weight class to pick.
        if (paotuiInfo == null) {
            return;
        }
        // builder() must run before the listener is set and the popup shown.
        Select_Weight select = new Select_Weight(getActivity()).builder();
        select.setSelectListener(selectListener);
        select.show();
    }

    /**
     * 判断数据是否完整
     */
    private void addOrder() {
        // The checks run in order and the first one that fails shows its toast and stops; the two
        // picked coordinates, both detail addresses, a phone number that RegularUtil.isPhone
        // accepts and a contact name are all required.
        String startAddress = location_start_input.getText().toString();
        String endAddress = location_end_input.getText().toString();
        String inputPerson = input_person.getText().toString();
        String inputPhone = input_phone.getText().toString();
        if (start == null) {
            MToast.showToast(getString(R.string.string_choice_start_address));
        } else if (end == null) {
            MToast.showToast(getString(R.string.string_choice_end_address));
        } else if (TextUtils.isEmpty(startAddress)) {
            MToast.showToast(getString(R.string.string_in_start_detailed_address));
        } else if (TextUtils.isEmpty(endAddress)) {
            MToast.showToast(getString(R.string.string_in_end_detailed_address));
        } else if (TextUtils.isEmpty(inputPhone)) {
            MToast.showToast(getString(R.string.string_in_contacts_phone_address));
        } else if (!TextUtils.isEmpty(inputPhone) && !RegularUtil.isPhone(inputPhone)) {
            MToast.showToast(getString(R.string.string_input_phone_error));
        } else if (TextUtils.isEmpty(inputPerson)) {
            MToast.showToast(getString(R.string.string_in_contacts_phone));
        } else {
            // 计算距离
            calcDialog = new MProgressDialog(getActivity());
            calcDialog.setMessage(getString(R.string.string_under_the_order));
            calcDialog.setTimeout(15);
            calcDialog.setCancelable(false);
            calcDialog.show();
            // 设置为false
            http_destence = false;
            // 设置检索监听，先释放上一次的检索
            if (mSearch != null) {
                // Destroying the previous search keeps a stale search from reporting into the
                // shared listener.
                mSearch.destroy();
            }
            mSearch = RoutePlanSearch.newInstance();
            // The result arrives asynchronously in onGetWalkingRouteResult below.
            mSearch.setOnGetRoutePlanResultListener(listener);
            PlanNode stNode = PlanNode.withLocation(start);
            PlanNode enNode = PlanNode.withLocation(end);
            // A walking route between the picked start and end coordinates supplies the distance
            // used for pricing.
            mSearch.walkingSearch((new WalkingRoutePlanOption()).from(stNode).to(enNode));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four views registered in initEvent reach this switch.
        switch (v.getId()) {
            case R.id.location_start_select:
                startAddressGps();
                break;
            case R.id.location_end_select:
                endAddressGps();
                break;
            case R.id.lable_transportation:
                transportation();
                break;
            case R.id.btn_confirm:
                addOrder();
                break;
            default:
                break;
        }
    }

    /**
     * 路线规划监听
     */
    private OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
        //步行
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult result) {
            //获取步行线路规划结果
            if (result == null ||
                    result.error != SearchResult.ERRORNO.NO_ERROR) {
                // A null or failed result shows the no-result toast; the branches below then
                // decide whether to continue.
                MToast.showToast(getString(R.string.string_not_result_msg));
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                LogUtil.e("起终点或途经点地址有岐义，通过以下接口获取建议查询信息");
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                // Marks the distance as valid so destenceOK will proceed.
                http_destence = true;
                // Distances are in meters, so 2350 becomes 2.35 km.
                destence = getShortestLine(result.getRouteLines()).getDistance() / 1000d;
                LogUtil.e("路程规划完成：" + destence);
                destenceOK();
            } else {
                LogUtil.e("路程规划出现错误：" + result.error);
                // Any other error ends the flow and releases the blocking dialog.
                closeDialog(calcDialog);
            }
        }

        //公交
        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            // Only walking searches are started here, so this transit callback just shows the
            // no-result toast when it is called with a failed result.
            if (result == null ||
                    result.error != SearchResult.ERRORNO.NO_ERROR) {
                MToast.showToast(getString(R.string.string_not_result_msg));
            }
            if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                // 起终点或途经点地址有岐义
            } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            }
        }

        //驾车
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {

        }

        //骑车
        @Override
        public void onGetBikingRouteResult(BikingRouteResult arg0) {

        }
    };

    /**
     * 从所有方案中获取一个最短路线
     *
     * @param lines
     * @return
     */
    private WalkingRouteLine getShortestLine(List<WalkingRouteLine> lines) {
        // Linear scan of a non-empty list; on a tie the earlier line wins, so distances of 3200,
        // 2800 and 2800 return the second line.
        int minDistance = lines.get(0).getDistance();
        WalkingRouteLine line_return = lines.get(0);
        for (WalkingRouteLine line : lines) {
            if (line.getDistance() < minDistance) {
                minDistance = line.getDistance();
                line_return = line;
            }
        }
        return line_return;
    }

    /**
     * 获取跑腿规划
     */
    private void destenceOK() {
        // Fetches PaotuiInfo again so the price is built from the values the service returns at
        // order time.
        if (http_destence) {
            Map<String, String> params = new HashMap<>();
            params.put("businessid", "" + MyApplication.getInstence().getUser_business().getUserid());
            http.Http_post(UrlUtil.getUrl("getpaotui", "/shopservice/"), params, new MyHttp.MyHttpCallBack() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getBoolean("status")) {
                            paotuiInfo = JSON.parseObject(response.getString("data"), PaotuiInfo.class);
                            // A class the user already picked is kept; the first class is used
                            // only when none was set.
                            if (weight == null && paotuiInfo.getBusinessWeightSets().size() > 0) {
                                weight = paotuiInfo.getBusinessWeightSets().get(0);
                                tv_transportation.setText(weight.getWeight_str());
                            }
                            // Pricing and the order post follow only after a successful fetch.
                            downOrder();
                        } else {
                            // A false status ends the flow with the server's message.
                            closeDialog(calcDialog);
                            MToast.showToast(response.getString("message"));
                        }
                    } catch (JSONException e) {
                        LogUtil.e("送货出错：" + e);
                        closeDialog(calcDialog);
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    try {
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            LogUtil.e("Volley" + new String(error.networkResponse.data, "GBK"));
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // A network failure also ends the flow and closes the dialog.
                    closeDialog(calcDialog);
                    MToast.showToast(getString(R.string.string_network_error));
                }
            });
        }
    }

    /**
     * 下单
     */
    private void downOrder() {
        // The price starts at getQibujia, and each whole km beyond getMRGLS adds getLJPTF.
        // Example: 5.6 km rounds to 6; with MRGLS 3, LJPTF 2 and Qibujia 8, the total is 8 + (6 -
        // 3) * 2 = 14.
        double coast = paotuiInfo.getQibujia();
        //四舍五入取整数
        int destence_int = new BigDecimal(destence).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        if (destence_int > paotuiInfo.getMRGLS()) {
            coast += (destence_int - paotuiInfo.getMRGLS()) * paotuiInfo.getLJPTF();
        }
        try {
            //当前时间
            Calendar cNow = Calendar.getInstance();
            //开始时间
            Calendar cBegin = Calendar.getInstance();
            //结束时间
            Calendar cEnd = Calendar.getInstance();
            // HH:mm parsing yields only a time of day on a default date, which is why the dates
            // are moved to today below.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            //获取夜间开始时间和结束时间
            JSONObject Midnight_time = new JSONObject(paotuiInfo.getMidnight_time());
            Date date_start = sdf.parse(Midnight_time.getString("start"));
            cBegin.setTime(date_start);
            Date date_end = sdf.parse(Midnight_time.getString("end"));
            cEnd.setTime(date_end);
            // 解析出的时间只含时分，移到今天的日期上再比较
            cBegin.set(cNow.get(Calendar.YEAR), cNow.get(Calendar.MONTH), cNow.get(Calendar.DAY_OF_MONTH));
            cEnd.set(cNow.get(Calendar.YEAR), cNow.get(Calendar.MONTH), cNow.get(Calendar.DAY_OF_MONTH));

            // 结束早于开始时夜间跨过零点：开始之后或结束之前都算夜间
            if (cEnd.before(cBegin) ? cNow.compareTo(cBegin) > 0 || cNow.compareTo(cEnd) < 0
                    : cNow.compareTo(cBegin) > 0 && cNow.compareTo(cEnd) < 0) {
                coast += paotuiInfo.getMidnight_cost();
            }
        } catch (Exception e) {
            closeDialog(calcDialog);
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            return;
        }

        // getTianqifei is added whenever getTianqi differs from the string_normal resource text.
        if (!paotuiInfo.getTianqi().equals(getString(R.string.string_normal))) {
            coast += paotuiInfo.getTianqifei();
        }

        // The weight class charge is added last.
        coast += weight.getCoast();

        Map<String, String> params = new HashMap<>();
        params.put("token", MyApplication.getInstence().getUser_business().getToken());
        // The same total goes into PayMoney and GoodsYf as a double string, for example "14.0".
        params.put("PayMoney", coast + "");
        params.put("GoodsYf", coast + "");
        // The end label and detail text are joined with no separator, while StartAddress joins
        // them with a space.
        params.put("EndAddress", location_end_select.getText().toString() + location_end_input.getText().toString());
        params.put("weight_id", "" + weight.getId());
        // The end point uses the keys "longitude" and "latitude", while the start point below uses
        // "long" and "lat".
        JSONObject json_end = new JSONObject();
        try {
            json_end.put("longitude", end.longitude);
            json_end.put("latitude", end.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Ordercontent", tv_message.getText().toString());
        params.put("EndLocation", json_end.toString());
        params.put("username", input_person.getText().toString());
        params.put("userphone", input_phone.getText().toString());
        params.put("StartAddress", location_start_select.getText().toString() + " " + location_start_input.getText().toString());
        JSONObject json_start = new JSONObject();
        try {
            json_start.put("long", start.longitude);
            json_start.put("lat", start.latitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("StartLocation", json_start.toString());

        // The reply goes to this class's onResponse or onErrorResponse.
        http.Http_post(UrlUtil.getUrl("DownOrder", "/shopservice/"), params, this);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Closes the dialog and shows the server message in every case; the form resets only when
        // status is true, so a rejected order keeps its input.
        closeDialog(calcDialog);
        try {
            LogUtil.e(">>>>>>>>>>>>>>>>>>>>>>>:" + response.getString("message"));
            MToast.showToast(response.getString("message"));
            if (response.getBoolean("status")) {
                resetView();
            }
        } catch (JSONException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Ends the order flow on a network failure; the GBK-decoded body is only logged.
        closeDialog(calcDialog);
        try {
            if (error.networkResponse != null && error.networkResponse.data != null) {
                LogUtil.e("Volley" + new String(error.networkResponse.data, "GBK"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MToast.showToast(getString(R.string.string_network_error));
    }
}
