/*
 * Holds a message posted on EventBus. Target and event are fixed by the constructor and have no
 * setters, while method and data stay null until set. The data is an untyped Object, so the sender
 * picks its type; PushReceiver, for example, sends an Integer order id or an Order.
 */
package com.torvalia.shopmanager.model;

/**
 * EventBus事件：target为接收方，event为事件名，method和data为附带的方法名和数据
 */
public class AnyEventType {
    private String target;
    private String event;
    private String method;
    private Object data;

    public AnyEventType(String target, String event) {
        this.target = target;
        this.event = event;
    }

    public String getTarget() {
        return target;
    }

    public String getEvent() {
        return event;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
