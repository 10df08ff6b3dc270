/*
 * Validates phone numbers against the same mainland mobile pattern that MyUtil uses, returning
 * false for null instead of throwing.
 */
package com.torvalia.shopmanager.util;

import java.util.regex.Pattern;

/**
 * 正则校验
 */
public class RegularUtil {

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegularUtil() {
    }

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }
}
