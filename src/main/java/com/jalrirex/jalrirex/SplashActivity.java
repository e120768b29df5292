/*
 * Shows a splash screen for about four seconds and then opens IndexActivity, while background work
 * runs alongside. onCreate hands this activity to four shared singletons, starts a client-download
 * request, starts the map manager and builds the location listener. Then it starts a delayed
 * thread that opens the next screen. onResume registers the listener. Each location fix is stored,
 * offset and sent for reverse geocoding. The returned address triggers a weather request for that
 * city. mProgressHandler is static, so other code can post message what == -1 to show a
 * network-error dialog that closes this screen.
 */
package com.jalrirex.jalrirex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.jalrirex.bean.LocationInfo;
import com.jalrirex.common.Common;
import com.jalrirex.service.ClientDownMenuService;
import com.jalrirex.service.GoogleWeatherApiMenuService;
import com.jalrirex.service.UserMenuService;
import com.mobclick.android.MobclickAgent;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class SplashActivity extends BgJalriRexActivity {
	
	LocationListener mLocationListener=null;
	
	
	/**
	 * Holds this activity statically so the error dialog in mProgressHandler can be built from any
	 * poster.
	 */
	public static Context context;
	private MKSearch mMKSearch;
	
	private Location mlocation; //lbs
	private MyTask mTask;//user's location to get weather info
	
	/**
	 * Stays null until onCreate assigns it and is set back to null in onDestroy, so code that
	 * posts to it must check for null first.
	 */
	public static Handler mProgressHandler=null;
	
	private CDMyTask CDmTask;//client down service 
	
	/**
	 * global config
	 */
	protected final static GoogleWeatherApiMenuService GWA_mservice = GoogleWeatherApiMenuService.getInstance();
	/**
	 * These singletons are shared by every screen. onCreate calls setActivity on each before any
	 * task uses them.
	 */
	protected final static ClientDownMenuService clientdown_mservice = ClientDownMenuService.getInstance();
	protected final static UserMenuService user_mservice = UserMenuService.getInstance();	
	protected static final LocationInfo locationinfo = LocationInfo.getInstance();
	
	private TextView TextView_ver;
	
	/**
	 * lbs
	 */
	String strAddr;
	
	/**
	 * lbs
	 */
	double latitude_lbs;
	/**
	 * Raw platform coordinates from the last fix, saved by updateToLBSLocation before the offset
	 * is applied.
	 */
	double longitude_lbs;
	float accuracy_lbs;
	
	int screenHeight;
    int screenWidth;
	
	/**
	 * for save token&login status
	 */
	private SharedPreferences sp;
	
	public static Handler meGPSProgressHandler;//GPS
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_act);
		context=this;
		GWA_mservice.setActivity(SplashActivity.this);
	    clientdown_mservice.setActivity(SplashActivity.this);
	    user_mservice.setActivity(SplashActivity.this);
        locationinfo.setActivity(SplashActivity.this);
        
        MobclickAgent.setUpdateOnlyWifi(false); //非wifi网络下也进行应用的更新提示。
  		MobclickAgent.updateOnlineConfig(this);
  		MobclickAgent.onError(this);
  		
  		//在目标时间之前使用春季背景图
		long haomiao_now=new Date().getTime();
		Long haomiao_target=Timestamp.valueOf("2013-02-25 17:00:00").getTime();
		
		RelativeLayout rLayout =(RelativeLayout)findViewById(R.id.splash_relativelayout);
		Resources res = getResources();
		
		Drawable drawable = res.getDrawable(R.drawable.welcome);
		Drawable drawableTree = res.getDrawable(R.drawable.image_tree);
		// Up to and including the fixed target timestamp, the spring drawables replace the
		// defaults. After it, welcome and image_tree remain.
		if(haomiao_now <= haomiao_target)
		{
			drawable = res.getDrawable(R.drawable.spring_backgroud);
			drawableTree = res.getDrawable(R.drawable.spring_tree);
		}	
		rLayout.setBackgroundDrawable(drawable);
		
		findViewById(R.id.imageTree).setBackgroundDrawable(drawableTree);
		
	    /**
	     * update device information
	     */
		CDmTask = new CDMyTask();
		// Runs on a worker thread. The user id and token are read when the task runs, not here.
		CDmTask.execute();
		
		BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();
		// The manager lives in the Application object, so it is created and initialised once per
		// process. start is still called on every launch.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		/*start:LBS*/
		    
		mMKSearch = new MKSearch();//Bmaps search service initialize
		// The search must be initialised with the started manager before reverseGeocode is called.
		// Its answers arrive in MySearchListener.
		mMKSearch.init(app.mBMapMan, new MySearchListener());
        
		mLocationListener = new LocationListener(){
			 
			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					String strLog = String.format("您当前的位置:\r\n纬度:%f\r\n经度:%f",location.getLongitude(), location.getLatitude());
					 
					// GeoPoint takes integer microdegrees. For example, 116.404 × 1e6 = 116404000,
					// and the cast truncates any remaining fraction.
					int startPosLongitude = (int) (location.getLongitude() * 1e6);
					int startPosLatitude = (int) (location.getLatitude() * 1e6);
					
					locationinfo.setInt_latitude(startPosLatitude);
					locationinfo.setInt_longitude(startPosLongitude);
					
					GeoPoint ptEnd = new GeoPoint(startPosLatitude, startPosLongitude); //Baidu locate
					// The reverse geocode is asynchronous. The address, and from it the weather
					// request, follows later in onGetAddrResult.
					mMKSearch.reverseGeocode(ptEnd);
					
					mlocation=location; //Android locate
					// The same fix also goes through the offset path, so locationinfo holds both
					// integer and offset decimal coordinates.
					updateToLBSLocation(mlocation);
			    }
		    }
	    };                                                                                                                                                                                                                                                                                                                                           
	        
		/*end*/
        
		TextView_ver=(TextView)findViewById(R.id.TextView_ver);
        TextView_ver.setText("版本号:" + "1.1.1".toString());
         
		//check user's status
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        
    	 // When the stored token reads as empty, setValue is called for both the token and the id
    	 // keys, before CDMyTask can read them.
    	 if ("".equals(user_mservice.getValue("token"))){
				user_mservice.setValue("token");
				user_mservice.setValue("id");
		 }

		 mProgressHandler=new Handler(){
			 
			 public void handleMessage(Message msg) {
				   
		        switch(msg.what) {
		    		// -1 is the only code handled. Pressing confirm finishes this activity through
		    		// OnCloseAllActivity. All other codes are ignored.
		    		case -1:
		    			
		    			AlertDialog.Builder b = new AlertDialog.Builder(SplashActivity.context);
		    		    b.setTitle(R.string.errorTitle);
		    		    b.setMessage(R.string.errorMessageNetwork);
		    		    b.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
		    				public void onClick(DialogInterface dialog, int which) {
		    					OnCloseAllActivity();
		    				}
		    			});
		    		    b.show();
		    			
		    			break;
		    		default:
		    			break;
		    	 }
		 		super.handleMessage(msg);
			 };
		 };
		 
    	// Navigation runs on a plain thread, so the 4-second wait does not block the UI thread.
    	loginThread = new Thread(LoginThread_f);
    	loginThread.start();	
    	
	}
	
	private Thread loginThread;

	public Runnable LoginThread_f=new Runnable() {
		
		@Override
		public void run() {
			try { 
				// If onDestroy interrupts the sleep, the exception skips the navigation, so
				// IndexActivity is not opened after the splash is gone.
				Thread.sleep(4000);//wait for 4s
			 	Intent intent = new Intent();
			 	intent.setClass(SplashActivity.this, IndexActivity.class);
			 	// Called from the worker thread. finish then removes the splash so that back does
			 	// not return to it.
			 	SplashActivity.this.startActivityForResult(intent, 0);
			 	finish();
			} catch (InterruptedException e) {
			 Thread.currentThread().interrupt();//restore interrupted thread status
            }
		 }
		
	};

	/**
	 * Walks every network interface in order. It returns the first address that is not loopback
	 * and parses as IPv4, or null when none is found or a SocketException occurs.
	 */
	public String getLocalIpAddress() {  
	    try {  
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface intf = en.nextElement();  
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {  
	                InetAddress inetAddress = enumIpAddr.nextElement();  
	                if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {  
	                    return inetAddress.getHostAddress().toString();  
	                }  
	            }  
	        }  
	    } catch (SocketException ex) {  
	    }  
	    return null;  
	}  
	
	private class CDMyTask extends AsyncTask<String, Integer/*Progress*/, String/*Result*/> {
		
		private static final String TAG = "Rock";
		protected void onPreExecute() {//the execution before this task
		}
		@Override
		protected String doInBackground(String... params) {
			// The id and token are appended as two path segments. The response is handled inside
			// clientdown_mservice, so the task returns null.
			String urlcons="https://mobile.sample-clinic.example/WcfRestDataSrv/MHDoctorSrv/ClientDownload/"+user_mservice.getValue("id")+"/"+user_mservice.getValue("token");
			clientdown_mservice.setRetrieveUrl(urlcons);
		    clientdown_mservice.retrieveClientDownInfo();

			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
		@Override
		protected void onCancelled() {
		}
	}
	 
	 
	/**
	 * 获取baidu的地址信息
	 */
	public class MySearchListener implements MKSearchListener
	{
		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// Only a non-null result continues. iError is not checked, so a null result simply
			// ends the chain.
			if (result != null) {
				strAddr=result.strAddr;
				locationinfo.setStrAddr(strAddr);
				// A new task is created for every address, because an AsyncTask instance can be
				// executed only once.
				mTask = new MyTask();
				mTask.execute();
				
		    }
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
			
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			
		}
		
	}
	
	 /**
	  * 通过api接口获取相应的天气信息
	  */
	 private class MyTask extends AsyncTask<String, Integer/*Progress*/, String/*Result*/> {

	        protected void onPreExecute() {//the execution before this task
	        }

	        @Override
	        protected String doInBackground(String... params) {
	        	Map<String, String> param = new HashMap<String, String>();      	
	           // The city parameter comes from Common.stringSplit applied to the address stored
	           // just before this task started.
	           param.put("city", Common.stringSplit(locationinfo.getStrAddr()));
	           
	           String urlcons="http://mobile.sample-clinic.example/WcfRestDataSrv/MHDoctorSrv/Weather";
	           GWA_mservice.setRetrieveUrl(urlcons);
	           // The weather data is handled inside GWA_mservice. The null return and the empty
	           // onPostExecute mean nothing here acts on the result.
	           GWA_mservice.retrieveGoogleWeatherApiInfo(param);

	            return null;

	        }

	        @Override
	        protected void onPostExecute(String result) {
	        }

	        @Override
	        protected void onCancelled() {
	        }
	    }

	public void OnCloseAllActivity()
	{	
		finish();
	}
	
	private void updateToLBSLocation(Location location) {
		if (location != null) {
			latitude_lbs = location.getLatitude();
			longitude_lbs = location.getLongitude();
			accuracy_lbs = location.getAccuracy();
			
			//offset the coordinates for the Baidu map
			locationinfo.setLatitude(latitude_lbs - 0.00588);
			locationinfo.setLongitude(longitude_lbs - 0.00640);
			locationinfo.setAccuracy(accuracy_lbs);
		} 
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the pending navigation thread if the splash is destroyed before four seconds have
        // passed.
        loginThread.interrupt(); // 离开启动页后不再打开首页
        mProgressHandler=null;
    }
	
	@Override
    public void onResume() {
    	BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();
    	// Paired with removeUpdates in onPause, so location fixes arrive only while this screen is
    	// in the foreground.
    	app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
    	app.mBMapMan.start();
    	super.onResume();
    	MobclickAgent.onResume(this);
    	
    }
    
    /**
     * 当启动其他Activity时，该Activity的onPause方法将被调用。
     */
    @Override
    public void onPause() {    	
    	BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();
    	app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
    	// Stopping the shared manager here pauses map services until the next onResume calls start
    	// again.
    	app.mBMapMan.stop();
        super.onPause();
    
    	MobclickAgent.onPause(this);
    }
    
   
}
