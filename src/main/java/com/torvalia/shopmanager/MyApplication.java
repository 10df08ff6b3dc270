/*
 * Application subclass that sets up the app's libraries when the process starts and holds app-wide
 * state. onCreate initializes maps, image loading, crash reporting, HTTP, push and logging,
 * registers the device UUID as the push alias through mHandler, and starts MusicService. The
 * logged-in Business is cached in memory and mirrored to SharedPreferences; it is loaded lazily on
 * first read and cleared on logout.
 */
package com.torvalia.shopmanager;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.torvalia.shopmanager.model.Business;
import com.torvalia.shopmanager.reveiver.MusicService;
import com.torvalia.shopmanager.util.ActivityManager;
import com.torvalia.shopmanager.util.DeviceUuidFactory;
import com.torvalia.shopmanager.util.FileUtil;
import com.torvalia.shopmanager.util.LogUtil;
import com.torvalia.shopmanager.util.MyUtil;
import com.torvalia.shopmanager.util.SharedPreferencesUtil;
import com.torvalia.shopmanager.view.MToast;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.NoHttp;

import java.util.Set;

public class MyApplication extends Application{
	
	/**
	 * Assigned near the end of onCreate, so getInstence() returns null until that point.
	 */
	private static MyApplication application;
	public static String IMAGE_CACHE_PATH="imageloader/Cache";
	private DisplayImageOptions options;
	private Business user_business;

	
	public static MyApplication getInstence(){
		return application;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		SDKInitializer.initialize(this);
		Global.getInstance();
		initImageLoader();
		FileUtil.initCacheImage();
		// crashFlag starts true from its field initializer, which runs before onCreate, and is
		// cleared only for non-debuggable builds. The third argument to initCrashReport is
		// therefore true only in debug builds.
		if (MyUtil.isApkDebugable(this)) {
			LeakCanary.install(this);
		}else {
			crashFlag=false;
		}
		CrashReport.initCrashReport(getApplicationContext(),"YOUR_BUGLY_APP_ID",crashFlag);
		
		NoHttp.initialize(this);
        Logger.setTag("NoHttpSample");
        Logger.setDebug(true);
        
        
        // Kept apart from the image loader's defaults and returned by getOptions(). RGB_565 uses 2
        // bytes per pixel instead of 4, and EXACTLY scales images to the target size.
        options = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY)
        .build();
		
        
       JPushInterface.setDebugMode(true);
       JPushInterface.init(this);
		// The device UUID string with its dashes stripped, so the 36-character form becomes 32
		// characters; it is used as the push alias.
		uuid= new DeviceUuidFactory(this).getDeviceUuid().toString().replace("-", "");
       
       // The first alias attempt goes through mHandler, the same path the timeout retries use.
       mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, uuid));
       
       
       Intent intent=new Intent(this, MusicService.class);
	   startService(intent);
       
       application=this;
       
       
       LogUtil.init();
       LogUtil.isOutPutLog=true;
       LogUtil.isWriteToFile=true;
       
       MToast.init(R.layout.toast_view, R.id.toastTxv);
	}
	
	
	/**
	 * 初始化图片缓存
	 */
	private void initImageLoader(){
		StorageUtils.getOwnCacheDirectory(this, IMAGE_CACHE_PATH);
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageOnFail(R.mipmap.temp) //设置图片加载或解码过程中发生错误显示的图片	
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		// The memory cache holds 12 * 1024 * 1024 = 12,582,912 bytes of bitmaps, and the disk
		// cache is capped at 32 MB and 100 files. LIFO serves the newest requests first, and
		// NORM_PRIORITY - 2 = 3 keeps loader threads below normal priority.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.defaultDisplayImageOptions(defaultOptions)
			.memoryCache(new LruMemoryCache(12 * 1024 * 1024))
			.discCacheSize(32 * 1024 * 1024)
			.discCacheFileCount(100)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
	}

	public ImageLoader getImageLoader(){
		return ImageLoader.getInstance();
	}
	
	public DisplayImageOptions getOptions(){
		return options;
	}

	
	/**
	 * Reads SharedPreferences only while the field is null; after a successful load, later calls
	 * return the cached object. Returns null when nothing is stored or StringToObj yields null.
	 */
	public Business getUser_business() {
		
		if (user_business==null) {
			LogUtil.e(">>>>>>>>>>>>读取缓存数据");
			String obj_str=SharedPreferencesUtil.getStringByKey("user_business", this);
			
			if (obj_str!=null) {
				Object obj=MyUtil.StringToObj(obj_str);
				if (obj!=null) {
					user_business=(Business) obj;
				}
			}
			
		}
		
		return user_business;
	}

	
	/**
	 * Updates the cache and persists the serialized form, so the value survives a process restart.
	 */
	public void setUser_business(Business user_business) {
		this.user_business = user_business;
		SharedPreferencesUtil.save("user_business", MyUtil.ObjToString(user_business), this);
	}
	
	/**
	 * Clears both the field and the stored key, so the next getUser_business() finds nothing and
	 * returns null.
	 */
	public void LogOut_Shop(){
		user_business=null;
		ActivityManager.getInstance().exitAllActivity();
		SharedPreferencesUtil.removeKey(this, "user_business");
	}
	
	public String getUuid() {
		return uuid;
	}


	private String uuid;
	//for JPush
	private static final int MSG_SET_ALIAS = 1001;
	private boolean crashFlag=true;
	/**
	 * Created while the Application is constructed on the main thread, so alias messages are
	 * handled on that thread.
	 */
	private final Handler mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        switch (msg.what) {
	            case MSG_SET_ALIAS:
	                Log.d("cmd", "Set alias in handler.");
	                JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
	                break;
	            default:
	        }
	    }
	};

	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

	    @Override
	    public void gotResult(int code, String alias, Set<String> tags) {
	        String logs ;
	        // 0 is success. 6002 is a timeout and is retried after 1000 ms with the same alias,
	        // but only while a network is connected; this repeats for as long as timeouts
	        // continue. Any other code is logged once.
	        switch (code) {
	            case 0:
	                logs = "Set tag and alias success";
	                Log.i("cmd", logs);
	                break;
	            case 6002:
	                logs = "Failed to set alias and tags due to timeout. Try again after 1s.";
	                Log.i("cmd", logs);
	                if (MyUtil.isConnected(getApplicationContext())) {
	                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000*1);
	                } else {
	                    Log.i("cmd", "No network");
	                }
	                break;
	            default:
	                logs = "Failed with errorCode = " + code;
	                Log.e("cmd", logs);
	        }

	    }

	};
	

}
