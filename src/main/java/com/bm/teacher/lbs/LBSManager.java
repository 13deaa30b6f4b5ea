/*
 * Wraps a Baidu LocationClient. StartLBS configures and starts locating when the network is up,
 * and the inner listener saves the first fix that has an address to the "LBS" SharedPreferences,
 * then stops the client. The getters read those saved values back with defaults. Because the
 * results live in preferences and not in the object, any new LBSManager built on a Context can
 * read them.
 */
package com.bm.teacher.lbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.Address;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bm.teacher.netUitil.NetWorkStatus;

public class LBSManager {

	private Context context;
	/**
	 * Null until StartLBS runs with a network connection, and set back to null by stopListener.
	 */
	public LocationClient mLocationClient;

	public LBSManager(Context context) {
		super();
		this.context = context;
	}

	public void StartLBS() {
		// Offline it only shows a toast. No client is created, and the getters keep returning
		// earlier or default values.
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
		} else {
			MyLocationListener myListener = new MyLocationListener();
			mLocationClient = new LocationClient(context); // 声明LocationClient类
			mLocationClient.registerLocationListener(myListener); // 注册监听函数
			// 设置定位参数
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
			option.setOpenGps(true); // 设置是否使用gps
			option.setAddrType("all");// 返回地址信息
			option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
			// Requests repeat every 3000 ms until the listener stops the client.
			option.setScanSpan(3000);// 设置发起定位请求的间隔
			option.disableCache(false);// 不禁用缓存定位
			option.setPriority(2); // 设置定位优先级
			mLocationClient.setLocOption(option);// 将配置文件赋予到定位客户端
			mLocationClient.start(); // 开始定位
			mLocationClient.requestLocation(); // 发出定位请求
		}
	}

	private void stopListener() {
		// The client is only stopped if it was created and started. Clearing the field lets a
		// later StartLBS build a fresh client.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
			mLocationClient = null;
		}
	}

	public class MyLocationListener implements BDLocationListener { // 定义监听函数
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (null != location) {
				Log.e("TEST", location.toString());
				StringBuffer sb = new StringBuffer(128);
				sb.append(location.getCity());// 输出_城市
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				Address adress = location.getAddress();
				// A fix without an address is ignored, and the client keeps scanning at the set
				// interval.
				if (adress != null) {

					String myaddress = adress.province.toString() + adress.city.toString() + adress.district.toString()
							+ adress.street.toString() + adress.streetNumber.toString();

					// The trailing administrative characters are dropped, so "杭州市" is stored as
					// "杭州".
					String city = adress.city.toString().replace("市", "").replace("县", "");

					SharedPreferences sp = context.getSharedPreferences("LBS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("mylong", longitude + "");
					editor.putString("mylat", latitude + "");
					editor.putString("myaddress", myaddress + "");
					editor.putString("city", city + "");
					// The values are committed before stopListener, so the getters can see them
					// once locating has stopped.
					editor.commit();

					Log.e("Long", longitude + "");
					Log.e("Lat", latitude + "");
					Log.e("myaddress", myaddress + "");
					Log.e("city", city + "");

					stopListener();// 获取坐标后停止定位

				}

			}
		}
	}

	public String getLat() {
		SharedPreferences sp = context.getSharedPreferences("LBS", Context.MODE_PRIVATE);
		// Returns "0.0" when no fix has been saved yet. getLong uses the same default.
		String mylat = sp.getString("mylat", "0.0");
		return mylat;
	}

	public String getLong() {
		SharedPreferences sp = context.getSharedPreferences("LBS", Context.MODE_PRIVATE);
		String mylong = sp.getString("mylong", "0.0");
		return mylong;
	}

	public String getAddress() {
		SharedPreferences sp = context.getSharedPreferences("LBS", Context.MODE_PRIVATE);
		String myaddress = sp.getString("myaddress", "");
		return myaddress;
	}

	public String getCity() {
		SharedPreferences sp = context.getSharedPreferences("LBS", Context.MODE_PRIVATE);
		String city = sp.getString("city", "");
		return city;
	}
}
