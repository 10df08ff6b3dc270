/*
 * Process-wide singleton holding shared app state: the last stored Intent, Goods and PrintDevice,
 * a Handler, and the current network type. Callers reach it through getInstance(). setNetworkType
 * stores a new type and then passes it synchronously to every registered listener. The listener
 * list is static, so the same list backs both the instance methods and the static
 * networkTypeHasChange.
 */
package com.torvalia.shopmanager;

import android.content.Intent;
import android.os.Handler;

import com.torvalia.shopmanager.interfaces.OnNetWorkChangeListener;
import com.torvalia.shopmanager.model.Goods;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.model.enumType.NetworkType;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局变量类
 *
 */
public class Global {

	/**
	 * Created lazily by getInstance() and stays null until the first call.
	 */
	private static Global instance = null;

	private Intent intent;
	
	private Goods goods;
	
	/**
	 * Starts as WIFI, so a first setNetworkType(WIFI) counts as no change and notifies nobody.
	 */
	private  NetworkType networkType=NetworkType.WIFI;
	
	private static List<OnNetWorkChangeListener> onNetworkChangeListenerList=new ArrayList<>();
	
	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that first
	 * calls getInstance(); MyApplication.onCreate makes that call at startup.
	 */
	private Handler handler=new Handler();
	
	private PrintDevice devices;

	private Global() {
	}

	public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	
	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}
	
	public int getScreenWidth(){
		    return (int) (ScreenUtils.getScreenWidth(MyApplication.getInstence())*0.5);
	}
	
	public int getScreenHeight(){
		   return (int) (ScreenUtils.getScreenWidth(MyApplication.getInstence())*0.3);
	}

	public Handler getHandler() {
		return handler;
	}

	public PrintDevice getDevices() {
		return devices;
	}

	public void setDevices(PrintDevice devices) {
		this.devices = devices;
	}
	
   public static Global getInstance() {
		
		// The outer check skips locking once the instance exists; the inner check under the class
		// lock stops a thread that waited on the lock from building a second instance.
		if (instance == null) {
		
			synchronized (Global.class) {
				
				if (instance == null) {
					
					instance = new Global();
					
				}
				
			}
			
		}
		
		return instance;
		
	}
   
	public  void setNetworkType(NetworkType networkType){
		// Null and unchanged values return early, so listeners hear only real changes and repeats
		// are not logged.
		if (networkType==null||this.networkType==networkType) {
			return;
		}
		this.networkType=networkType;
		LogUtil.d("set networkType :"+networkType);
		networkTypeHasChange(networkType);
	}
	
	/**
	 * Calls each listener in registration order on the caller's thread. Calling it directly
	 * notifies listeners without changing the stored type.
	 */
	public static  void networkTypeHasChange(NetworkType networkTypeNew){
		if (networkTypeNew!=null) {
			for (OnNetWorkChangeListener onNetworkChangeListener : onNetworkChangeListenerList) {
				onNetworkChangeListener.onNetWorkChange(networkTypeNew);
			}
		}
		
	}
	
	public void registerNetworkListener(OnNetWorkChangeListener onNetworkListener){
		if (onNetworkListener!=null) {
			// contains() compares with equals(), so registering the same listener twice keeps one
			// entry and it is told once per change.
			if (!onNetworkChangeListenerList.contains(onNetworkListener)) {
				onNetworkChangeListenerList.add(onNetworkListener);
			}
		}
	}
	
	public void unRegisterNetworkListener(OnNetWorkChangeListener onNetworkListener){
		if (onNetworkListener!=null) {
			if (onNetworkChangeListenerList.contains(onNetworkListener)) {
				onNetworkChangeListenerList.remove(onNetworkListener);
			}
		}
	}
   
}
