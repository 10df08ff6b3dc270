/*
 * Serializable description of one printer: serial code, key, connection string and a default flag.
 * setSn_code and setKey return this so they can be chained; the other setters return void.
 */
package com.torvalia.shopmanager.model;

import java.io.Serializable;

/**
 * 打印设备信息类
 */
public class PrintDevice implements Serializable {

    /**
     * With no serialVersionUID declared, the stream id is computed from the class shape, so
     * changing fields or non-private methods changes it and older streams then fail to load.
     */
    private String sn_code;
    private String key;
    private String connect_str;
    
    
    //是不是默认的打印机
    private boolean onuse;

    public String getSn_code() {
        return sn_code;
    }

    public PrintDevice setSn_code(String sn_code) {
        this.sn_code = sn_code;
        return this;
    }

    public String getKey() {
        return key;
    }

    public PrintDevice setKey(String key) {
        this.key = key;
        return this;
    }

    public boolean isOnuse() {
        return onuse;
    }

    public void setOnuse(boolean onuse) {
        this.onuse = onuse;
    }

	public String getConnect_str() {
		return connect_str;
	}

	public void setConnect_str(String connect_str) {
		this.connect_str = connect_str;
	}

  
}
