/*
 * Fetches the level and spec lists from the server through the app's shared Volley queue and
 * stores the payload of a successful reply through Datas. Requests are asynchronous: each method
 * returns before the reply arrives, so DataList may still see older data or none right after the
 * call. The request always goes to a fixed URLManager address. The URL argument only serves as the
 * return value: it comes back unchanged when a request was queued and as null when there was no
 * network.
 */
package com.bm.teacher.dataget;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;

public class GetData {
	public static String getLevels(final Context context, String URL) {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
			URL = null;
		} else {
			RequestQueue queue = App.getRequestQueue(context);
			// The three-argument StringRequest constructor sends a GET with no body.
			StringRequest request = new StringRequest(URLManager.LevelListURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							final ResultManager manager = new ResultManager(response);
							Log.i("TEST getLevels", manager.toString());
							// Only flag 1 stores data. The -1 and 0 branches do nothing, so
							// previously saved levels stay in place.
							if (manager.getFlag() == 1) {
								Datas.saveLevels(context, manager.getData());
							} else if (manager.getFlag() == -1) {

							} else if (manager.getFlag() == 0) {

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// Network errors are only logged, and stored data is left as it was.
							Log.i("test", error.toString());

						}
					});
			queue.add(request);
		}
		return URL;
	}

	public static String getSpec(final Context context, String URL) {
		if (!NetWorkStatus.isNetworkAvailable(context)) {
			Toast.makeText(context, "无网络连接", Toast.LENGTH_SHORT).show();
			URL = null;
		} else {
			RequestQueue queue = App.getRequestQueue(context);
			StringRequest request = new StringRequest(URLManager.SpecListrURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

							final ResultManager manager = new ResultManager(response);
							Log.i("TEST  getSpec", manager.toString());
							// Same handling as getLevels: only flag 1 overwrites the stored "spec"
							// string.
							if (manager.getFlag() == 1) {
								Datas.saveSpec(context, manager.getData());
							} else if (manager.getFlag() == -1) {

							} else if (manager.getFlag() == 0) {

							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("test", error.toString());

						}
					});
			queue.add(request);
		}
		return URL;

	}
}
