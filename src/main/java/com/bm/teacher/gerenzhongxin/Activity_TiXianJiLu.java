/*
 * Shows the signed-in teacher's withdrawal history as a list. onCreate binds the views, then init
 * builds the adapter and calls SRLIst. When a network is available, SRLIst shows a blocking
 * LoadDialog and posts the encrypted teacher id to the withdrawal-list URL through the shared
 * Volley queue. On a flag of 1, Gson parses the response data into a list of string maps stored in
 * clist, and only then is the adapter attached, so MyCongZhiAdapter reads a populated clist. Flags
 * -1 and 0 and transport errors close the dialog and show a toast instead.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_TiXianJiLu extends Activity implements View.OnClickListener {
	

	private ImageView im_back;
	private ListView lv_tixian;
	/**
	 * Created in init before the request is sent, but attached to lv_tixian only once clist holds
	 * the parsed records.
	 */
	private MyCongZhiAdapter adapter;
	
	/**
	 * Null until a successful response arrives; each entry is one withdrawal record as a map of
	 * string fields keyed by names such as w_amount and w_checkstate.
	 */
	private List<Map<String, String>> clist;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplication();
		// Registers this activity in the application's shared activities list.
		app.activities.add(this);
		getActionBar().hide();
		setContentView(R.layout.activity_tixianjilu);
		// findViews runs first so the views that the response callback writes to are already
		// bound.
		findViews();
		init();
		listeners();
	}

	void findViews() {
		im_back = (ImageView) findViewById(R.id.im_back);
		lv_tixian = (ListView) findViewById(R.id.lv_tixian);
	}

	void init() {
		adapter = new MyCongZhiAdapter();
		SRLIst();
	}

	void listeners() {
		im_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_back:
			finish();
			break;

		}

	}
	
	public void SRLIst() {
		// Without a network only a toast is shown, and the list stays empty with no adapter
		// attached.
		if (!NetWorkStatus.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "无网络连接", Toast.LENGTH_SHORT)
					.show();
			
		} else {
			final LoadDialog dialog = new LoadDialog(Activity_TiXianJiLu.this,
					R.style.FullHeightDialog);
			// Touches outside cannot dismiss the dialog; the response and error branches close it
			// themselves.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			RequestQueue mQueue = App.getRequestQueue(getApplicationContext());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.WithdrawalListURL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// The branches below read the flag, message and data that
							// ResultManager exposes for the raw response.
							ResultManager result = new ResultManager(response);
							Log.i("TAG", result.toString());
							if (result.getFlag() == 1) {
								if (dialog.isShowing())
									dialog.cancel();
								List<Map<String, String>> records = new ArrayList<Map<String, String>>();
								Gson gson = new Gson();
								// data is read as a JSON array of objects whose values Gson takes
								// as strings, giving one map per withdrawal record.
								records = gson.fromJson(result.getData(),
										new TypeToken<List<Map<String, String>>>() {
										}.getType());
								clist = records;
								
								// Attaching the adapter after clist is assigned makes the ListView
								// call getCount on the fresh list.
								lv_tixian.setAdapter(adapter);
							} else if (result.getFlag() == -1) {
								if (dialog.isShowing())
									dialog.cancel();
								Toast.makeText(getApplicationContext(), "网络错误",
										Toast.LENGTH_SHORT).show();
							} else if (result.getFlag() == 0) {
								if (dialog.isShowing())
									dialog.cancel();
								// Flag 0 shows the message supplied by the server.
								Toast.makeText(getApplicationContext(),
										result.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.i("TAG", error.toString());
							if (dialog.isShowing())
								dialog.cancel();
							Toast.makeText(getApplicationContext(), "网络未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				// Volley calls getParams when it builds the request body, so the teacher id is
				// read and encrypted at send time and posted as the single form field data.
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("data", getPostData());
					return map;
				}

			};
			mQueue.add(stringRequest);
		}
	}
	
	/**
	 * For teacher id 57 this builds {t_id:"57"}, a JSON-like string with an unquoted key, then
	 * encrypts it. If encryption throws, the plain string is returned and sent as is.
	 */
	String getPostData() {	
		int uid = TeacherInfoManager.getT_id(Activity_TiXianJiLu.this);		
		String strPostData = "{t_id:\"" + uid + "\"}";		
		try {
			Log.e("TAG", strPostData);
			strPostData = EncryPtionManager.encry(strPostData);
			Log.e("TAG", strPostData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strPostData;
	}
	
	/**
	 * Adapter over clist that caches each row's text views in a Holder, so recycled row views skip
	 * the findViewById lookups.
	 */
	class MyCongZhiAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.item_txjl, parent,false);
				holder=new Holder();
				holder.tv_money=(TextView) convertView.findViewById(R.id.tv_money);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_way=(TextView) convertView.findViewById(R.id.tv_way);
				holder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
				holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
				
				convertView.setTag(holder);
			}else {
				holder=(Holder) convertView.getTag();
			}
			// Each field is written only when its key is present; for example, a w_amount of 200
			// shows as 200元.
			if(clist.get(position) != null) {
				Map<String, String> payRecord = clist.get(position);
				if(payRecord.get("w_amount") != null) {
					String money=payRecord.get("w_amount");
					holder.tv_money.setText(money+"元");
				}
				if(payRecord.get("w_time_str") != null) {
					holder.tv_time.setText(payRecord.get("w_time_str").trim());
				}
				if(payRecord.get("w_direction") != null) {
					holder.tv_way.setText(payRecord.get("w_direction").trim());
				}
				if(payRecord.get("w_code") != null) {
					// show only the first three characters of the account
					String id=payRecord.get("w_code").trim().substring(0, 3);
					// For a trimmed code of abcdef, the row shows abc****.
					holder.tv_id.setText(id+"****");
				}
				if(payRecord.get("w_checkstate") != null) {
					
					try {
						// A w_checkstate of 0, 1 or 2 maps to under review, withdrawal succeeded
						// or review rejected. Any other number leaves the state text unchanged,
						// and a non-numeric value is only logged.
						int checkState = Integer.parseInt(payRecord.get("w_checkstate"));
						switch (checkState) {
						case 0:
							holder.tv_state.setText("审核中");
							break;
						case 1:
							holder.tv_state.setText("提现成功");
							break;
						case 2:
							holder.tv_state.setText("审核未通过");
							break;
						default:
							break;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				}
				

			}
			
			return convertView;
		}
	
	}
	
	/**
	 * Row view cache stored as the convert view's tag.
	 */
	class Holder{
		public TextView tv_money,tv_time,tv_way,tv_id,tv_state;
	}
}
