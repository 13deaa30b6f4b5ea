/*
 * Shows a logged-in teacher two lists in one ListView, switched by two radio-button tabs: the
 * teacher's released courses (clist) and training demands (plist). onResume and each tab click
 * call getTeacherClass or getDemand. These post an encrypted t_id and page 1 through the shared
 * Volley queue, parse the reply's data into a list of string maps with Gson and set a new
 * MyKCManagerAdapter. The adapter reads the checked tab at bind time to choose the row layout and
 * holder. Course rows can start deleteCourse, which reloads the courses when the server returns
 * flag 1, and every request is tagged with the fragment so onDestroy can cancel it.
 */
package com.bm.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bm.teacher.dataget.DataList;
import com.bm.teacher.gerenzhongxin.Activity_KCInfo;
import com.bm.teacher.infos.Activity_PeiXunXiangQing;
import com.bm.teacher.infos.Activity_StudentInfo;
import com.bm.teacher.login.Activity_Login;
import com.bm.teacher.login.LoginMsgManager;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.TeacherInfoManager;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.release.Activity_Releaseclass;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragmentPage2 extends Fragment{

	/**
	 * ll_release opens the release screen or the login screen; ll_1 starts hidden in findViews and
	 * is made visible only by onResume, after a load is started for a logged-in user.
	 */
	private LinearLayout ll_release,ll_1;

	private RadioGroup rg_top;
	private RadioButton rb_release,rb_train;
	private ListView lv_kcgl;
	
	/**
	 * Courses from the last course load; row clicks look entries up here by position, so it has to
	 * be the same list the current adapter holds.
	 */
	private List<Map<String, String>> clist;
	
	/**
	 * Demands from the last demand load, read by position in the same way when the training tab is
	 * checked.
	 */
	private List<Map<String, String>> plist;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_2, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// findViews must run first so that listeners has views to attach to, and init must run
		// before any tab click builds an adapter from the lists.
		findViews(view);
		init();
		listeners();
	}
	@Override
	public void onResume() {
		// Reloads the checked tab's list each time the fragment comes back to the foreground, such
		// as after the release or detail screens close; with no login nothing loads and ll_1 keeps
		// its visibility.
		try {
			if(rb_release.isChecked()){
				if(LoginMsgManager.ifLogin(getActivity())){
					try {
						getTeacherClass();
						ll_1.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else{
				if(rb_train.isChecked()){
					if(LoginMsgManager.ifLogin(getActivity())){
						try {
							getDemand();
							ll_1.setVisibility(View.VISIBLE);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// super.onResume runs after the load has been started, and it still runs when an exception
		// was caught above.
		super.onResume();
		
	}

	/**
	 * The list and delete requests are tagged with this fragment; once it is destroyed their
	 * replies are dropped, as there is no activity left to show them in.
	 */
	@Override
	public void onDestroy() {
		App.getRequestQueue(getActivity()).cancelAll(this);
		super.onDestroy();
	}
	
	/**
	 * FABU is the request code for the release screen, and FABUBACK is the result code that screen
	 * must return for onActivityResult to switch to the course tab.
	 */
	private final int FABU = 1;
	private final int FABUBACK = 2;
	
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in findViews from R.drawable.student1 and passed to displayImage for the icon on
	 * demand rows.
	 */
	DisplayImageOptions options;
	
	void findViews(View view){
		
		options = ImageLoaderManager.setImageLoder(imageLoader, getActivity(), R.drawable.student1);
		
		ll_release = (LinearLayout)view.findViewById(R.id.ll_release);
		ll_1 = (LinearLayout)view.findViewById(R.id.ll_1);
		rg_top = (RadioGroup)view.findViewById(R.id.rg_top);
		rb_release = (RadioButton)view.findViewById(R.id.rb_myrelease);
		rb_train = (RadioButton)view.findViewById(R.id.rb_mytrain);
		lv_kcgl = (ListView)view.findViewById(R.id.lv_kcgl);		
		ll_1.setVisibility(View.GONE);
	}
	
	void init(){
		
		
		// Both lists start empty, so a tab click before any reply sets an adapter with zero rows,
		// since getCount calls size on the list.
		clist = new ArrayList<Map<String,String>>();
		
		plist = new ArrayList<Map<String,String>>();
		
	}
	
	void listeners(){
		
		lv_kcgl.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// The row position indexes the list of the checked tab directly,
				// because the adapter's getItem always returns null.
				if(rb_release.isChecked()){
					Intent intent = new Intent(getActivity(), Activity_StudentInfo.class);
					// A c_id that does not parse is sent as 0; c_name and num are passed on as the
					// raw strings.
					String s = clist.get(position).get("c_id");
					int c_id = 0;
					try {
						c_id = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					intent.putExtra("c_id", c_id);
					intent.putExtra("c_name", clist.get(position).get("c_name"));
					intent.putExtra("num", clist.get(position).get("num"));
					startActivity(intent);
				}else if(rb_train.isChecked()){
					Intent intent = new Intent(getActivity(), Activity_PeiXunXiangQing.class);
					String s = plist.get(position).get("d_id");
					int d_id = 0;
					try {
						d_id = Integer.parseInt(s);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					intent.putExtra("d_id", d_id);
					startActivity(intent);
				}
			}
			
		});
		
		ll_release.setOnClickListener(new View.OnClickListener() {
            //发布课程
			@Override
			public void onClick(View v) {
				// Without a login, the login screen opens with no result; with one, the release
				// screen opens for result FABU.
				if(!LoginMsgManager.ifLogin(getActivity())){
					Intent intent = new Intent(getActivity(), Activity_Login.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(), Activity_Releaseclass.class);
					startActivityForResult(intent, FABU);
				}
			}
		});
		
		rb_release.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is swapped before the reload, so rows at once use the layout of the
				// newly checked tab and show the last loaded list until the reply replaces it.
				if(rb_release.isChecked()){
					lv_kcgl.setAdapter(new MyKCManagerAdapter(clist));
					getTeacherClass();
				}
			}
		});
		
		rb_train.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rb_train.isChecked()){
					// Same order for demands: the last demand list is shown in demand rows, and
					// then getDemand replaces it.
					lv_kcgl.setAdapter(new MyKCManagerAdapter(plist));
				    getDemand();	
				}
			}
		});
		
		rb_train.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
				
			}
		});
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Selects the tab and shows its list as it was; onResume reloads the list.
		if(requestCode==FABU&&resultCode==FABUBACK){
			// setChecked does not fire the tab's click listener, so the adapter is set here by
			// hand.
			rb_release.setChecked(true);
			lv_kcgl.setAdapter(new MyKCManagerAdapter(clist));
		}
		
	}
	
	void getTeacherClass(){
		Log.e("TEST", "1");
		// Without a network only a toast appears and the current list stays.
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(getActivity(),
					R.style.FullHeightDialog);
			// The dialog cannot be closed by touching outside it; the flag 1, -1 and 0 branches
			// and the error listener each cancel it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getActivity());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.TeacherClassURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager mResultManager = new ResultManager(
									response);
							if (mResultManager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								String listdata = mResultManager.getData();
								Gson gson = new Gson();
								// A JSON array of objects becomes one map per row, keyed by field
								// name, such as c_id, c_name and num. clist is replaced, not
								// filled, and the adapter gets that same list, so clicks and rows
								// agree.
								clist = gson
										.fromJson(
												listdata,
												new TypeToken<List<Map<String, String>>>() {
												}.getType());
								lv_kcgl.setAdapter(new MyKCManagerAdapter(clist));
								
							} else if (mResultManager.getFlag() == -1) {
								dialog.cancel();
								// For flag -1, and for a failed request, the list on screen is
								// left as it was.
								Toast.makeText(getActivity(), "网络错误",
										Toast.LENGTH_SHORT).show();
							}
							else if(mResultManager.getFlag()==0){
								dialog.cancel();
								Toast.makeText(getActivity(), "你还未发布课程", Toast.LENGTH_SHORT).show();
								// No course (left): the list is emptied, so a course just deleted
								// is not shown any more.
								clist = new ArrayList<Map<String,String>>();
								lv_kcgl.setAdapter(new MyKCManagerAdapter(clist));

							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.cancel();
							Toast.makeText(getActivity(), "长时间未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", getPostData());
					return params;
				}
			};
			stringRequest.setTag(this);
			requestQueue.add(stringRequest);
		}
	}
	
	String getPostData() {
		// Builds a brace string with quoted values, so t_id 42 gives {t_id:"42",page:"1"}; only
		// page 1 is asked for. The string is then passed through EncryPtionManager.encry before it
		// is returned.
		int t_id = TeacherInfoManager.getT_id(getActivity());
		int page = 1;
		String data = "{t_id:" + '"' + t_id + '"' + ","
				+ "page:" + '"' + page + '"' + "}";
		Log.i("Tag", "data=  " + data);
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Posts a delete for one course id; c_id is final so that getParams can read it when Volley
	 * builds the body.
	 */
	void deleteCourse(final int c_id){
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(getActivity(),
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getActivity());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.deleteCourse, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager mResultManager = new ResultManager(
									response);
							Log.i("test", mResultManager.toString());
							if (mResultManager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								// On success the whole list is reloaded instead of one row being
								// removed here; getTeacherClass shows its own dialog, and if no
								// course is left its flag 0 branch empties clist.
								getTeacherClass();
							} else if (mResultManager.getFlag() == -1) {
								dialog.cancel();
								Toast.makeText(getActivity(), "网络错误",
										Toast.LENGTH_SHORT).show();
							}
							else if(mResultManager.getFlag()==0){
								dialog.cancel();
								// Flag 0 shows the message sent by the server and keeps the list
								// unchanged.
								Toast.makeText(getActivity(), mResultManager.getMsg(), Toast.LENGTH_SHORT).show();															
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.cancel();
							Toast.makeText(getActivity(), "网络长时间未响应",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", deletePost(c_id));
					return params;
				}
			};
			stringRequest.setTag(this);
			requestQueue.add(stringRequest);
		}
	}
	
	/**
	 * Row layout and holder type follow the checked tab, not the list passed in. Each load and
	 * each change of tab sets a new adapter, and ListView discards recycled rows when its adapter
	 * changes, so a Holder is not reused as a Holder1.
	 */
	class MyKCManagerAdapter extends BaseAdapter{

		/**
		 * Rows are read from this list by position, so it is the list that the load or tab click
		 * handed in.
		 */
		List<Map<String, String>> list;
		public MyKCManagerAdapter(List<Map<String, String>> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int postion) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id passed to onItemClick carries nothing; position is
			// used instead.
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			Holder holder ;
			// When neither tab is checked, no layout is inflated and the view passed in is
			// returned as it came.
			if(rb_release.isChecked()){
				if(v==null){
					v = getActivity().getLayoutInflater().inflate(R.layout.item_fbkc, parent,false);
					holder = new Holder();
					holder.tv_address = (TextView)v.findViewById(R.id.tv_address);
					holder.tv_cname = (TextView)v.findViewById(R.id.tv_cname);
					holder.tv_number = (TextView)v.findViewById(R.id.tv_number);
					holder.tv_levlespac = (TextView)v.findViewById(R.id.tv_lvelespac);
					holder.tv_time = (TextView)v.findViewById(R.id.tv_time);
					
					holder.tv_fs1 = (TextView)v.findViewById(R.id.tv_fs1);
					holder.tv_fs2 = (TextView)v.findViewById(R.id.tv_fs2);
					holder.tv_look = (TextView)v.findViewById(R.id.tv_look);
					holder.tv_delete = (TextView)v.findViewById(R.id.tv_delete);
					holder.tv_fbtime = (TextView)v.findViewById(R.id.tv_fbtime);
					v.setTag(holder);
				}else{
					holder = (Holder)v.getTag();
				}
				
				if(list.get(position)!=null){
					Map<String, String> map = list.get(position);
					if(map.get("num")==null){
						// A missing num shows zero sign-ups rather than the text null.
						holder.tv_number.setText("已报名"+0+"人");
					}else {
						holder.tv_number.setText("已报名"+map.get("num")+"人");
					}
					if(map.get("c_address")!=null){
						holder.tv_address.setText(map.get("c_address"));
					}
					if(map!=null){
						holder.tv_cname.setText(map.get("c_name"));
					}
					// The server can send the time as the text null; that case, like a missing
					// key, leaves tv_fbtime untouched.
					if(map.get("c_createtime_str")!=null&&!map.get("c_createtime_str").equals("null")){
						try {
						    String date = map.get("c_createtime_str");
						    holder.tv_fbtime.setText(date+"发布"); 
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}	
					}	
					if(map.get("c_time")!=null){
						holder.tv_time.setText(map.get("c_time"));
					}
					try {
						// Level and spec ids become names through DataList, and the row shows
						// level/spec, so level name A and spec name B give A/B. A level with no
						// name found gets a fixed fallback text, and an exception from either
						// lookup is printed while the text stays as it was.
						if(map.get("level_id") != null){
							String lelve = DataList.LelveName(getActivity(), map.get("level_id"));
							if(lelve==null)
								lelve="不限";
							String spac = DataList.SpecName(getActivity(), map.get("spec_id"));
							holder.tv_levlespac.setText(lelve+"/"+spac);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Only the strings 1 and 0 change visibility; any other value keeps what the
					// row had before.
					if(map.get("c_single")!=null){
						if(map.get("c_single").equals("1")){							
							holder.tv_fs1.setVisibility(View.VISIBLE);
						}else if(map.get("c_single").equals("0")){
							holder.tv_fs1.setVisibility(View.GONE);
						}
					}
					
					// The label text is fixed; c_team only decides whether it shows, by the same 1
					// or 0 rule.
					holder.tv_fs2.setText("多人班");
					if(map.get("c_team")!=null){						
						if(map.get("c_team").equals("1")){
							holder.tv_fs2.setVisibility(View.VISIBLE);
						}else if(map.get("c_team").equals("0")){
							holder.tv_fs2.setVisibility(View.GONE);
						}
					}
					if(map.get("c_id")!=null){
						try {
							// Both listeners are set only when c_id and num both parse as
							// integers; a missing num counts as 0, as the row shows it.
							final int c_id = Integer.parseInt(map.get("c_id"));
							final int pnum = map.get("num")==null ? 0 : Integer.parseInt(map.get("num"));
							holder.tv_look.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(getActivity(), Activity_KCInfo.class);
									intent.putExtra("c_id", c_id);
									// Activity_KCInfo gets num as an int here, while a click on
									// the row passes the raw string to Activity_StudentInfo.
									intent.putExtra("num", pnum);
									startActivity(intent);
								}
							});
							
							holder.tv_delete.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// The negative button runs deleteCourse with this row's c_id
									// and the positive one only closes the dialog; c_id is
									// captured when the row is bound.
									new AlertDialog.Builder(getActivity()).setTitle("警告!!!!").setMessage("是否删除该课程?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
																						
																			@Override
																			public void onClick(DialogInterface dialog, int which) {																	
																				deleteCourse(c_id);
																			}
									}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
																						
																						@Override
																						public void onClick(DialogInterface dialog, int which) {
																														
																						}
									}).show();
								}
							});
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
					}
				}
			}else if(rb_train.isChecked()){			
				Holder1 holder1;
				if(v==null){
					holder1 = new Holder1();
					v = getActivity().getLayoutInflater().inflate(R.layout.item_pxkc, parent,false);
					
					holder1.im_sicon = (ImageView)v.findViewById(R.id.im_sicon);
					holder1.tv_cname1 = (TextView)v.findViewById(R.id.tv_cname1);
					holder1.tv_fs = (TextView)v.findViewById(R.id.tv_fs);
					holder1.tv_sname = (TextView)v.findViewById(R.id.tv_sname);
					holder1.tv_state = (TextView)v.findViewById(R.id.tv_state);
					holder1.tv_dj = (TextView)v.findViewById(R.id.tv_dj);
					holder1.tv_tip = (TextView)v.findViewById(R.id.tv_tip);
					holder1.ll_call = (LinearLayout)v.findViewById(R.id.ll_call);
					
					v.setTag(holder1);
				}else{
					holder1 = (Holder1)v.getTag();
				}
				
				if(list.get(position)!=null){
					Map<String, String> map = list.get(position);
					// The icon is loaded from URLManager.PicURL followed by s_icon, so a value
					// a.jpg is appended straight to that base. Without s_icon, the first picture
					// of App.sPicList is shown at once.
					if(map.get("s_icon")!=null){
						String sicon = map.get("s_icon");
						String photopath = URLManager.PicURL + sicon;
						imageLoader.displayImage(photopath , holder1.im_sicon, options,new AnimateFirstDisplayListener());
					}else{
						holder1.im_sicon.setImageDrawable(App.sPicList.get(0));
					}
					try {
						// An exception from either name lookup is printed, and it skips setting
						// both the title and the student name.
						String level_name = DataList.LelveName(getActivity(), map.get("level_id"));
						String spec_name = DataList.SpecName(getActivity(), map.get("spec_id"));						
						holder1.tv_cname1.setText(level_name + "-" + spec_name);
						holder1.tv_sname.setText(map.get("s_name"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(map.get("d_type")!=null){
						holder1.tv_fs.setText(map.get("d_type"));
					}
					// r_state 0, 1 and 2 each map to a status text; any other value leaves the
					// text as it was.
					if(map.get("r_state")!=null){
						String state = map.get("r_state");
					    if(TextUtils.equals(state, "0")){
					    	holder1.tv_state.setText("等待中");
					    }else if(TextUtils.equals(state, "1")){
							 holder1.tv_state.setText("接单成功");
						}else if(TextUtils.equals(state, "2")){
							 holder1.tv_state.setText("接单失败");
						}
					}
						
					if(map.get("d_price1")!=null){
						// Both prices are shown as sent, prefixed only with the yen sign.
						holder1.tv_dj.setText("￥"+map.get("d_price1"));
					}
					if(map.get("d_price2")!=null){
						holder1.tv_tip.setText("￥"+map.get("d_price2"));
					}
					// The call option is only bound when a mobile number is present; otherwise the
					// recycled row's listener is cleared.
					if(map.get("s_mobile")!=null){
						final String sphone = map.get("s_mobile");
						holder1.ll_call.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Same button layout as the delete dialog: the negative button
								// places the call and the positive one just closes. ACTION_CALL
								// dials at once and needs the CALL_PHONE permission.
								new AlertDialog.Builder(getActivity()).setTitle("是否确认")
								.setMessage("是否拨打"+sphone+"?").setNegativeButton("确定", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
    							         Intent intent = new Intent (Intent.ACTION_CALL, Uri.parse("tel:"+sphone)); 
									     startActivity(intent);
									}
								}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
									
									}
								}).show();
							}
						});
					}else{
						holder1.ll_call.setOnClickListener(null);
					}
					
				}
			}	
			// The inflated or recycled view is returned with its holder as its tag, so a later
			// bind on the same tab can reuse it.
			return v;
		}
	 
	}
	
	/**
	 * Views of one course row from item_fbkc, stored as the row's tag so a reused row skips
	 * findViewById.
	 */
	class Holder{
		public TextView tv_address,tv_cname,tv_number,tv_levlespac,tv_time,tv_fs1,tv_fs2,tv_look,tv_delete,tv_fbtime;
	}
	
	/**
	 * Views of one demand row from item_pxkc, kept the same way; ll_call is the area that offers
	 * the phone call.
	 */
	class Holder1{
		public ImageView im_sicon;
		public TextView tv_cname1,tv_fs,tv_sname,tv_state,tv_dj,tv_tip;
		public LinearLayout ll_call;
	}
	
	/**
	 * Builds the delete body the same way as getPostData, so t_id 42 and c_id 7 give
	 * {t_id:"42",c_id:"7"}, and then encrypts it.
	 */
	String deletePost(int c_id) {
		int t_id = TeacherInfoManager.getT_id(getActivity());
		String data = "{t_id:" + '"' + t_id + '"' + ","
				+ "c_id:" + '"' + c_id + '"' + "}";
		try {
			data = EncryPtionManager.encry(data);
			Log.i("Tag", "data=  " + data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * Loads demands with the same t_id and page 1 body as the course list, but from
	 * URLManager.DemendListURL; its reply handling mirrors getTeacherClass, with plist in place of
	 * clist.
	 */
	void getDemand(){
		
		Log.e("TEST", "2");
		
		if (!NetWorkStatus.isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "无网络连接", Toast.LENGTH_SHORT).show();
		} else {
			final LoadDialog dialog = new LoadDialog(getActivity(),
					R.style.FullHeightDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			RequestQueue requestQueue = App.getRequestQueue(getActivity());
			StringRequest stringRequest = new StringRequest(Request.Method.POST,
					URLManager.DemendListURL, new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							ResultManager mResultManager = new ResultManager(
									response);
							Log.i("test", mResultManager.toString());
							if (mResultManager.getFlag() == 1) {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
								String listdata = mResultManager.getData();
								Gson gson = new Gson();
								plist = gson
										.fromJson(
												listdata,
												new TypeToken<List<Map<String, String>>>() {
												}.getType());
								lv_kcgl.setAdapter(new MyKCManagerAdapter(plist));
								
							} else if (mResultManager.getFlag() == -1) {
								dialog.cancel();
								Toast.makeText(getActivity(), "网络错误",
										Toast.LENGTH_SHORT).show();
							}
							else if(mResultManager.getFlag()==0){
								dialog.cancel();
								Toast.makeText(getActivity(), "你还没有培训课程", Toast.LENGTH_SHORT).show();
								// No demand (left): the list is emptied, not left as it was.
								plist = new ArrayList<Map<String,String>>();
								lv_kcgl.setAdapter(new MyKCManagerAdapter(plist));
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dialog.cancel();
							// A failed demand request shows the same toast as flag -1, while a
							// failed course load shows a different one.
							Toast.makeText(getActivity(), "网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> params = new HashMap<String, String>();
					params.put("data", getPostData());
					return params;
				}
			};
			// Tagging with the fragment lets onDestroy cancel this request along with the course
			// list and delete requests.
			stringRequest.setTag(this);
			requestQueue.add(stringRequest);
		}
		
	}

}
