/*
 * Handles JPush custom messages by switching on the message title. A new order is parsed, posted
 * on EventBus, announced by a sound broadcast and, when auto-print is on and a device is in use,
 * printed. An order result is posted as an event carrying the numeric id, and logout becomes an
 * app broadcast. Other actions, missing extras and unknown titles are ignored.
 */
package com.torvalia.shopmanager.reveiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.torvalia.shopmanager.Global;
import com.torvalia.shopmanager.fragment.Fragment_Business_Order_New;
import com.torvalia.shopmanager.model.AnyEventType;
import com.torvalia.shopmanager.model.Order;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyHttp;
import com.torvalia.shopmanager.util.PrintUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * JPush自定义消息：标题是消息类型，内容是数据
 * neworder（订单JSON）、orderSuccess / orderFail（订单id）、logout
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Any other action, or an intent without extras, returns at once.
        if (bundle == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        LogUtil.e("收到推送：" + title + "," + message);
        // Each literal is compared against the title, so a null title falls through every branch
        // without throwing.
        if ("neworder".equals(title)) {
            newOrder(context, message);
        } else if ("orderSuccess".equals(title) || "orderFail".equals(title)) {
            // Both result titles go to the same target. The title itself becomes the event name,
            // which lets receivers tell success from failure.
            AnyEventType event = new AnyEventType("orderfragment", title);
            // The message must be a plain integer. Whitespace is trimmed, so " 42 " becomes 42,
            // while a non-numeric message throws NumberFormatException and a null one a
            // NullPointerException out of onReceive.
            event.setData(Integer.valueOf(message.trim()));
            EventBus.getDefault().post(event);
        } else if ("logout".equals(title)) {
            // 账号在别处登录，由BaseActivity_Business弹出重新登录对话框
            context.sendBroadcast(new Intent("com.torvalia.shopmanager.broadCastReceiverLogOut"));
        }
    }

    /** 新订单：加到新订单列表顶部，播放提示音，开启自动打印时打印 */
    private void newOrder(Context context, String message) {
        // fastjson maps the message's JSON keys onto Order's setters. A malformed message throws
        // here, before anything is posted or played.
        Order order = JSON.parseObject(message, Order.class);

        AnyEventType event = new AnyEventType(Fragment_Business_Order_New.getClassName(), "getorder");
        event.setData(order);
        // The order is posted before the sound and the printing. The list update therefore happens
        // even if printing later fails, since the print result only arrives asynchronously.
        EventBus.getDefault().post(event);

        Intent play = new Intent("com.torvalia.shopmanager");
        play.putExtra("type", "play");
        play.putExtra("index", 0);
        // Sound is requested through a broadcast rather than played here; the type and index
        // extras are its only parameters.
        context.sendBroadcast(play);

        PrintDevice device = Global.getInstance().getDevices();
        // Printing needs all three conditions: the autoPrint preference on, a device stored in
        // Global, and that device marked in use. If any one is missing, printing is skipped
        // without notice.
        if (SharedPreferencesUtil.getBooleanByKey("autoPrint", context) && device != null && device.isOnuse()) {
            // The application Context is passed because the receiver's own Context is only valid
            // during onReceive, while the print request completes later.
            new PrintUtil(new MyHttp(context.getApplicationContext())).print(device.getSn_code(), device.getKey(), order,
                    new MyHttp.MyHttpCallBack() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Print results are only logged; neither success nor failure is shown
                            // to the user.
                            LogUtil.e("自动打印：" + response.toString());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    });
        }
    }
}
