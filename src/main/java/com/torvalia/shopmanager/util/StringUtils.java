/*
 * Converts between app data and display or wire strings. It joins non-empty strings with slashes
 * and builds two-shift business-hour text from a Business or from a time-picker JSON object. It
 * formats order text through Android string resources, and turns full-minus discount maps and
 * name/price attribute maps into JSON arrays and back. Every method is static and holds no shared
 * state. The parsing methods catch JSONException, print the trace and return whatever was built
 * before the failure, so callers get partial or empty results rather than an exception.
 */
package com.torvalia.shopmanager.util;

import android.text.TextUtils;

import com.torvalia.shopmanager.MyApplication;
import com.torvalia.shopmanager.R;
import com.torvalia.shopmanager.model.Business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils {

    private StringUtils() {

    }

    /**
     * 字符串拼接
     *
     * @param strings 拼接的字符串
     * @return 若全为null或空字符串则返回空字符串，其余情况返回以“/” 分割的字符串
     */
    public static String mosaicStrings(String... strings) {

        StringBuilder builder = new StringBuilder();
        // A null varargs array, as in mosaicStrings((String[]) null), returns an empty string.
        if (strings == null) {
            return builder.toString();
        }
        //将数组转化为list
        final List<String> inputList = Arrays.asList(strings);
        //复制list做处理
        List<String> needList = new ArrayList<>(inputList);
        //将为空的字符串移除
        for (int i = 0; i < needList.size(); i++) {
            // The list is a copy because the list from Arrays.asList is fixed-size and would
            // reject remove. Stepping i back rechecks the element that shifted into the removed
            // slot: ["a","","","b"] removes index 1, rechecks index 1, removes the second "" and
            // leaves ["a","b"].
            if (TextUtils.isEmpty(needList.get(i))) {
                needList.remove(i);
                i--;
            }
        }
        //拼接不为空的字符串
        for (int i = 0; i < needList.size(); i++) {
            builder.append(needList.get(i));
            // The separator goes only between items, so ["a","b"] gives "a/b" and a single item
            // gives no slash.
            if (i != needList.size() - 1) {
                builder.append("/");
            }
        }

        return builder.toString();
    }

    /**
     * 格式化时间，小于10时补0
     *
     * @param data 输入的时间
     */
    public static String formatTime(int data) {

        // Pads single digits only, so 7 becomes "07" and 12 stays "12".
        return data < 10 ? "0" + data : String.valueOf(data);
    }

    /**
     * @return 09:00-14:00|17:00-22:00
     */
    public static String mosaicTime(Business business) {
        StringBuilder builder = new StringBuilder();
        if (business == null) {
            return builder.toString();
        }

        // Each of the four times is split into padded hours and minutes, so a start of 9:05 and an
        // end of 14:00 give "09:05-14:00" before the "|" and the afternoon range.
        builder.append(formatTime(business.getMD_YYSJ_start_am().getHours())).append(":")
                .append(formatTime(business.getMD_YYSJ_start_am().getMinutes())).append("-");
        builder.append(formatTime(business.getMD_YYSJ_end_am().getHours())).append(":")
                .append(formatTime(business.getMD_YYSJ_end_am().getMinutes()));
        builder.append("|");
        builder.append(formatTime(business.getMD_YYSJ_start_pm().getHours())).append(":")
                .append(formatTime(business.getMD_YYSJ_start_pm().getMinutes())).append("-");
        builder.append(formatTime(business.getMD_YYSJ_end_pm().getHours())).append(":")
                .append(formatTime(business.getMD_YYSJ_end_pm().getMinutes()));


        return builder.toString();
    }

    /**
     * @param jsonObject 时间选择结果json
     * @return 9:00-14:00|17:00-22:00
     */
    public static String mosaicTime(JSONObject jsonObject) {
        StringBuilder builder = new StringBuilder();
        if (jsonObject == null) {
            return builder.toString();
        }
        try {
            // Values are copied as stored, with no padding, so hour "9" and minute "00" give
            // "9:00" rather than "09:00". If a key is missing, getString throws and the returned
            // text stops at the last completed append.
            builder.append(jsonObject.getString("hour_start_am")).append(":")
                    .append(jsonObject.getString("minute_start_am"));
            builder.append("-");
            builder.append(jsonObject.getString("hour_end_am")).append(":")
                    .append(jsonObject.getString("minute_end_am"));
            builder.append("|");
            builder.append(jsonObject.getString("hour_start_pm")).append(":")
                    .append(jsonObject.getString("minute_start_pm"));
            builder.append("-");
            builder.append(jsonObject.getString("hour_end_pm")).append(":")
                    .append(jsonObject.getString("minute_end_pm"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static List<String> formatJson(String json) {
        List<String> list = new ArrayList<>();
        try {
            // Each element is converted by getString, so numbers come back as their string form.
            // Malformed input ends in the catch and returns the list built so far.
            JSONArray phoneJson = new JSONArray(json);
            for (int i = 0; i < phoneJson.length(); i++) {
                list.add(phoneJson.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Map<String, Double> formatJsonToMap(String json) {
        Map<String, Double> map = new HashMap<>();
        try {
            // Both coordinates are read before either is stored, so the map holds both keys or
            // neither.
            JSONObject jsonObject = new JSONObject(json);
            double latitude = jsonObject.getDouble("latitude");
            double longitude = jsonObject.getDouble("longitude");

            map.put("latitude", latitude);
            map.put("longitude", longitude);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<String> splitStr(String str) {
        List<String> list = new ArrayList<>();
        // Null or empty input gives an empty list. Otherwise the text is split on single spaces,
        // so "a  b" yields ["a","","b"], because split keeps interior empty strings and drops only
        // trailing ones.
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        String[] strings = str.split(" ");
        list.addAll(Arrays.asList(strings));
        return list;
    }

    /**
     * @return {@link R.string#string_order_cost}
     */
    public static String orderCost(double cost) {
        // The cost is substituted into the resource's format placeholder using the application
        // instance's resources.
        return MyApplication.getInstence().getString(R.string.string_order_cost, cost);
    }

    /**
     * @return {@link R.string#string_order_number}
     */
    public static String orderNumber(String orderNumber) {
        return MyApplication.getInstence().getString(R.string.string_order_number, orderNumber);
    }

    /**
     * @return {@link R.string#string_order_time}
     */
    public static String orderTime(String time) {
        return MyApplication.getInstence().getString(R.string.string_order_time, time);
    }


    /**
     * 将满减金额列表转化为JsonArray
     *
     * @param fullMap 满减金额列表
     * @return JsonArray
     */
    public static JSONArray fullMapToJson(Map<String, String> fullMap) {
        // A null map yields an empty array. Each entry becomes {"full": key, "minus": value} in
        // the map's iteration order, which jsonToMap reads back.
        JSONArray fullArray = new JSONArray();
        if (fullMap != null) {
            try {
                Set<Map.Entry<String, String>> set = fullMap.entrySet();
                for (Iterator<Map.Entry<String, String>> it = set.iterator(); it
                        .hasNext(); ) {
                    Map.Entry<String, String> entry = it.next();
                    String fullStr = entry.getKey();
                    String minusStr = entry.getValue();
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("full", fullStr);
                    itemObject.put("minus", minusStr);
                    fullArray.put(itemObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fullArray;
    }

    /**
     * 将name/price商品属性转为Json
     */
    public static JSONArray namePriceMapJson(Map<String, Object> attr) {

        // The result wraps one inner array of name/price objects, so {"M":5} becomes
        // [[{"name":"M","price":"5"}]]. Values pass through String.valueOf, so a null value is
        // stored as "null". jsonToNamePrice expects this nested shape.
        JSONArray attrArray = new JSONArray();
        JSONArray arr = new JSONArray();
        try {
            if (attr != null) {
                Set<Map.Entry<String, Object>> set = attr.entrySet();
                for (Iterator<Map.Entry<String, Object>> it = set.iterator(); it
                        .hasNext(); ) {
                    Map.Entry<String, Object> entry = it.next();
                    String name = entry.getKey();
                    String price = String.valueOf(entry.getValue());
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("name", name);
                    itemObject.put("price", price);
                    arr.put(itemObject);
                }
            }
            attrArray.put(arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return attrArray;
    }

    /**
     * 将Json转化为满减金额列表
     */
    public static Map<String, String> jsonToMap(String jsonString) {
        // The LinkedHashMap keeps the array's order. When the same "full" value appears twice, the
        // later "minus" replaces the earlier one.
        Map<String, String> map = new LinkedHashMap<>();
        JSONArray array;
        try {
            array = new JSONArray(jsonString);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    String full = object.getString("full");
                    String minus = object.getString("minus");
                    map.put(full, minus);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将Json转为商品属性列表
     */
    public static Map<String, Object> jsonToNamePrice(String jsonString) {
        Map<String, Object> map = new LinkedHashMap<>();
        JSONArray array;
        try {
            array = new JSONArray(jsonString);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // Each outer element is turned back into text and parsed as an inner array.
                    // Pairs from all inner arrays merge into one map, a repeated name keeps the
                    // last price, and prices come back as strings, for example "5" rather than 5.
                    String jsonArrayStr = String.valueOf(array.get(i));
                    JSONArray arr = new JSONArray(jsonArrayStr);
                    for (int j = 0; j < arr.length(); j++) {
                        JSONObject object = (JSONObject) arr.get(j);
                        String name = object.getString("name");
                        String price = object.getString("price");
                        map.put(name, price);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

}
