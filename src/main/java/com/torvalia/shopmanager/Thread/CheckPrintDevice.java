/*
 * Checks printer status on a background thread. check() starts a thread that takes each device in
 * turn, posts its sn and key to the printer server's status action, and writes the result into
 * that device's connect_str. When every device is done, the same list goes to the given Handler,
 * where the updated texts can be read.
 */
package com.torvalia.shopmanager.Thread;

import android.os.Handler;
import android.os.Message;

import com.torvalia.shopmanager.Activity_PrinterSetting;
import com.torvalia.shopmanager.model.PrintDevice;
import com.torvalia.shopmanager.util.MyHttp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPrintDevice implements Runnable{
	
	private List<PrintDevice> diveces=null;
	private Handler myHandler=null;
	
	public CheckPrintDevice(List<PrintDevice> diveces,Handler myHandler){
		this.diveces=diveces;
		this.myHandler=myHandler;
	}

	@Override
	public void run() {
		
		for (PrintDevice printDevice : diveces) {
			
			Map<String, String> params=new HashMap<>();
			params.put("sn", printDevice.getSn_code());
			params.put("key", printDevice.getKey());
			
			// The base URL comes from the system property shopmanager.printer, with the default
			// used when it is unset. Requests run one after another, so the total time is the sum
			// of all calls.
			String status_str= MyHttp.postOnThread(System.getProperty("shopmanager.printer", "http://dzp.feieyun.com")+"/FeieServer/queryPrinterStatusAction", params);
			
			if (status_str!=null) {
				JSONObject json_status=null;
				try {
					
					json_status=new JSONObject(status_str);
					
					// The reply's msg field becomes the status text. A non-JSON reply or a missing
					// msg stores the exception message instead.
					printDevice.setConnect_str(json_status.getString("msg"));
					
				} catch (JSONException e) {
					e.printStackTrace();
					printDevice.setConnect_str(e.getMessage());
				}
				
			}else {
				printDevice.setConnect_str("网络连接错误");
			}
			
		}
		// Posted once all devices are done, with what = device_check; an empty list still posts.
		Message msg=new Message();
		msg.what=Activity_PrinterSetting.device_check;
		msg.obj=diveces;
		myHandler.sendMessage(msg);
	}
	
	
	public static void check(List<PrintDevice> diveces,Handler myHandler){
		Thread th=new Thread(new CheckPrintDevice(diveces, myHandler));
		th.start();	
	}
}
