/*
 * Maps eight shop type labels to the codes 1 to 8 and finds the label for a given code.
 */
package com.torvalia.shopmanager.util;

import java.util.HashMap;
import java.util.Map;

public class ShopTypeUtil {

    private Map<String,Integer> types = new HashMap<>();
    public ShopTypeUtil(){
        types.put("餐厅", 1);
        types.put("水果店", 2);
        types.put("超市", 3);
        types.put("宠物店", 4);
        types.put("酒庄", 5);
        types.put("鲜花店", 6);
        types.put("情趣店", 7);
        types.put("药店", 8);
    }

    public static ShopTypeUtil getInstence(){
        return new  ShopTypeUtil();
    }

    /**
     * Scans every entry for a matching code; codes outside 1 to 8, such as 0, return null.
     * getInstence builds a fresh map on each call.
     */
    public String getTypeByValue(int type){
        for (Map.Entry<String, Integer> entry : types.entrySet()) {
            if(type == entry.getValue())
                return entry.getKey();
        }
        return null;
    }

    public Map<String, Integer> getData(){
        return types;
    }

}
