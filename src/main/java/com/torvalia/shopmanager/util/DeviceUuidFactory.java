/*
 * Produces a stable device UUID. The constructor first reads a stored id from private preferences.
 * Otherwise it derives one from ANDROID_ID, falls back to a random UUID, and stores the result so
 * later instances return the same value. getDeviceUuid just returns what the constructor settled
 * on.
 */
package com.torvalia.shopmanager.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 设备唯一标识：第一次生成后保存在本地，之后一直使用同一个
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * 部分设备的ANDROID_ID都是这个值，不能作为标识
     */
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        // A stored id takes priority, so once saved the value stays the same across later
        // constructions even if ANDROID_ID changes.
        if (id != null) {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID.
            uuid = UUID.fromString(id);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !BAD_ANDROID_ID.equals(androidId)) {
                try {
                    // nameUUIDFromBytes gives a type 3 UUID that is identical for the same
                    // ANDROID_ID, so the same id is rebuilt if the preferences are cleared.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
            } else {
                // A random UUID cannot be rebuilt, so after the preferences are cleared this
                // branch yields a different id.
                uuid = UUID.randomUUID();
            }
            // commit writes synchronously on the calling thread, so the first construction does
            // disk I/O before returning.
            prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
