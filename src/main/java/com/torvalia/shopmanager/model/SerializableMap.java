/*
 * Serialization succeeds only if the wrapped map and every value in it are serializable. Otherwise
 * NotSerializableException is thrown when the object is written.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 包装Map，使其可以放入Intent/Bundle中传递
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = -4318765291207360447L;
    private Map<String, Object> map;

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map;
    }
}
