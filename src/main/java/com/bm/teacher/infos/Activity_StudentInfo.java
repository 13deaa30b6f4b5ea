/*
 * Shows the students signed up for one course, reading the course name, student count and course
 * id from the launching intent. Two radio buttons pick which roster is loaded: the one-to-one
 * button posts to CourseStudentSelectURL2 and the multi-person-class button posts to
 * CourseStudentSelectURL3. Each request sends the encrypted course id built by getPostData. A
 * successful reply is parsed into the shared slist field and drawn by a fresh StudentXXAdapter,
 * whose rows ask before dialing a student's mobile number, while a flag of 0 swaps the list for
 * the empty-state layout. onCreate runs findViews, init and listeners in that order, so the first
 * load happens before the radio listener is attached.
 */
package com.bm.teacher.infos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.bm.teacher.App;
import com.bm.teacher.R;
import com.bm.teacher.login.ResultManager;
import com.bm.teacher.netUitil.NetWorkStatus;
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.bm.teacher.uitil.AnimateFirstDisplayListener;
import com.bm.teacher.uitil.ImageLoaderManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述： 学生信息
 */
public class Activity_StudentInfo extends Activity implements View.OnClickListener {

    private ImageView im_back;
    private TextView tv_cname;
    private TextView tv_number;
    private ListView lv_studentxx;

    /**
     * Empty-state layout, hidden at start and shown in place of the list only when a request
     * answers with flag 0.
     */
    private LinearLayout ll_nostu;

    private RadioGroup rg_type;
    private RadioButton rb_yiduiyi;
    private RadioButton rb_duorenban;

    /**
     * Current roster, one map per student with keys such as o_sname, o_smobile, o_note1 and
     * s_icon; each successful reply replaces it, and the adapter reads it when drawing, so a new
     * adapter is set after each replacement.
     */
    private List<Map<String, String>> slist;

    /**
     * Shared image loader instance; options is filled once in init and passed to every avatar
     * display in getView.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) getApplication();
        // Registers this activity in the application's activities list.
        app.activities.add(this);
        getActionBar().hide();
        setContentView(R.layout.activity_studentinfo);
        // Views must be found before init writes to them and before listeners attaches handlers,
        // so these three calls keep this order.
        findViews();
        init();
        listeners();

    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_studentxx = (ListView) findViewById(R.id.lv_studentxx);
        tv_cname = (TextView) findViewById(R.id.tv_cname);
        tv_number = (TextView) findViewById(R.id.tv_number);

        ll_nostu = (LinearLayout) findViewById(R.id.ll_nostu);

        rb_duorenban = (RadioButton) findViewById(R.id.rb_duorenban);
        rb_yiduiyi = (RadioButton) findViewById(R.id.rb_yiduiyi);

        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        ll_nostu.setVisibility(View.GONE);

    }

    void init() {
        // Avatar display options built with the student1 drawable and used for every row image.
        options = ImageLoaderManager.setImageLoder(imageLoader, this,
                R.drawable.student1);
        // 学生列表
        slist = new ArrayList<Map<String, String>>();

        // Reading the extras is guarded, so a failure here is only printed and the first roster is
        // still requested below.
        try {
            tv_cname.setText(getIntent().getStringExtra("c_name"));
            // The count falls back to "0" when the num extra is missing or empty: no extra gives
            // 0, while "5" is shown as is.
            if (getIntent().getStringExtra("num") != null
                    && getIntent().getStringExtra("num").length() > 0) {
                tv_number.setText(getIntent().getStringExtra("num"));
            } else {
                tv_number.setText("0");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The check-change listener is not attached yet, so checking this button fires nothing;
        // the direct call after it performs the initial one-to-one load.
        rb_yiduiyi.setChecked(true);
        OneByOneStudentList();
    }

    void listeners() {
        im_back.setOnClickListener(this);

        // Each change of the checked button sends a new request for the matching roster, even when
        // switching back to a list that was already loaded.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.rb_yiduiyi:
                    OneByOneStudentList();
                    break;
                case R.id.rb_duorenban:
                    MoreStudentList();
                    break;
                // Any other id, such as -1 when the group's check is cleared, sends no request.
                default:
                    break;
                }
            }
        });
    }

    /**
     * Only the back arrow is registered with this listener, and tapping it closes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.im_back:
            finish();
            break;
        default:
            break;
        }
    }

    /**
     * 网络请求数据
     * 
     * @return
     */
    String getPostData() {

        // A missing c_id extra defaults to 0, and that 0 is still sent.
        int c_id = getIntent().getIntExtra("c_id", 0);
        // Builds a JSON-like string with an unquoted key and the id as a quoted string, e.g. c_id
        // 12 gives {c_id:"12"}.
        String data = "{c_id:\"" + c_id + "\"}";
        Log.i("Tag", "data=  " + data);
        try {
            // If encryption throws, the exception is printed and the plain string built above is
            // returned.
            data = EncryPtionManager.encry(data);
            Log.i("Tag", "data=  " + data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 获取1对1 请求
     */
    void OneByOneStudentList() {

        // Without a connection only a toast is shown; no dialog, request or view change follows,
        // so the previous list stays on screen.
        if (!NetWorkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // Loading dialog that a touch outside cannot dismiss; each reply path below cancels it
            // only while it is still showing.
            final LoadDialog dialog = new LoadDialog(this,
                    R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Requests go through the queue obtained from App rather than one created here.
            RequestQueue mQueue = App.getRequestQueue(this);

            // POST to the one-to-one roster endpoint; the body comes from getParams below.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    URLManager.CourseStudentSelectURL2,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ResultManager result = new ResultManager(response);
                            Log.i("test", result.toString());

                            // ResultManager splits the reply into flag, msg and data: 1 carries a
                            // JSON array of students in data, -1 shows a network-error toast, and
                            // 0 shows the empty-state view.
                            if (result.getFlag() == 1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                String sdata = result.getData();
                                try {
                                    Gson gson = new Gson();
                                    slist = gson
                                            .fromJson(
                                                    sdata,
                                                    new TypeToken<List<Map<String, String>>>() {
                                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    // Malformed data is treated as an empty roster, so the adapter
                                    // set below still has a list to count.
                                    slist = new ArrayList<Map<String, String>>();
                                    e.printStackTrace();
                                }
                                // 显示数据
                                lv_studentxx
                                        .setAdapter(new StudentXXAdapter());
                                // The list is shown even when the parsed roster is empty; the
                                // empty-state view is used only for flag 0.
                                ll_nostu.setVisibility(View.GONE);
                                lv_studentxx.setVisibility(View.VISIBLE);
                            } else if (result.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_StudentInfo.this,
                                        "网络错误", Toast.LENGTH_SHORT).show();
                            } else if (result.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                // Only this exact no-data message adds the "no student signed up"
                                // toast, but any flag 0 swaps to the empty-state view.
                                if (result.getMsg().equals("没有找到相关数据")) {
                                    Toast.makeText(Activity_StudentInfo.this,
                                            "还没有学生报名", Toast.LENGTH_SHORT).show();
                                }
                                lv_studentxx.setVisibility(View.GONE);
                                ll_nostu.setVisibility(View.VISIBLE);
                            }

                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Volley errors such as timeouts end here; the dialog is closed and
                            // the views are left as they were.
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            Toast.makeText(Activity_StudentInfo.this,
                                    "网络长时间未反应,请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    // Volley calls getParams when it builds the form body, so the course id is
                    // read and encrypted at send time and sent under the single key data.
                    map.put("data", getPostData());

                    return map;
                }
            };

            // Queuing does not block; this method returns at once and the dialog stays up until a
            // listener closes it.
            mQueue.add(stringRequest);
        }

    }

    /**
     * 获取多人班 请求
     */
    void MoreStudentList() {

        // Same flow as OneByOneStudentList except for the endpoint; both write to the same slist
        // and views, so whichever reply arrives last decides what is shown.
        if (!NetWorkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            final LoadDialog dialog = new LoadDialog(this,
                    R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestQueue mQueue = App.getRequestQueue(this);

            // POST to the multi-person-class roster endpoint.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    URLManager.CourseStudentSelectURL3,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ResultManager result = new ResultManager(response);
                            Log.i("test", result.toString());

                            if (result.getFlag() == 1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                String sdata = result.getData();
                                try {
                                    Gson gson = new Gson();
                                    slist = gson
                                            .fromJson(
                                                    sdata,
                                                    new TypeToken<List<Map<String, String>>>() {
                                                    }.getType());
                                } catch (JsonSyntaxException e) {
                                    slist = new ArrayList<Map<String, String>>();
                                    e.printStackTrace();
                                }
                                // 显示数据
                                lv_studentxx
                                        .setAdapter(new StudentXXAdapter());
                                ll_nostu.setVisibility(View.GONE);
                                lv_studentxx.setVisibility(View.VISIBLE);
                            } else if (result.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_StudentInfo.this,
                                        "网络错误", Toast.LENGTH_SHORT).show();
                            } else if (result.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                if (result.getMsg().equals("没有找到相关数据")) {
                                    Toast.makeText(Activity_StudentInfo.this,
                                            "还没有学生报名", Toast.LENGTH_SHORT).show();
                                }
                                lv_studentxx.setVisibility(View.GONE);
                                ll_nostu.setVisibility(View.VISIBLE);
                            }

                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (dialog.isShowing()) {
                                dialog.cancel();
                            }
                            Toast.makeText(Activity_StudentInfo.this,
                                    "网络长时间未反应,请检查网络", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                @Override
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

    // 学生信息列表
    class StudentXXAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows slist at the time ListView asks, which it does whenever it
            // lays out.
            return slist.size();
        }

        /**
         * Rows are built from slist by position in getView, so no item object or id is offered.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Holder caches the row's child views so a recycled row skips the findViewById
            // lookups.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(
                        R.layout.item_xsxx, parent, false);
                holder.im = (ImageView) convertView
                        .findViewById(R.id.im_sicon);

                holder.tv_sname = (TextView) convertView
                        .findViewById(R.id.tv_sname);
                holder.tv_phone = (TextView) convertView
                        .findViewById(R.id.tv_phone);
                holder.tv_bz = (TextView) convertView.findViewById(R.id.tv_bz);
                holder.tv_call = (TextView) convertView
                        .findViewById(R.id.tv_call);

                // The holder is stored as the view's tag so the else branch can fetch it when
                // ListView hands this view back.
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Map<String, String> map = null;

            // A recycled row is cleared first, so a student without a name, number or note (or a
            // null element) shows none, and its call button dials no other student.
            holder.tv_sname.setText("");
            holder.tv_phone.setText("");
            holder.tv_bz.setText("");
            holder.tv_call.setOnClickListener(null);
            if (slist.get(position) != null) {
                map = slist.get(position);
                // A non-null s_icon is appended to PicURL to form the image address, e.g. s_icon
                // a.jpg loads PicURL followed by a.jpg, shown with the student1 options.
                if (map.get("s_icon") != null) {
                    String sPics = map.get("s_icon");
                    imageLoader.displayImage(URLManager.PicURL + sPics,
                            holder.im, options, new AnimateFirstDisplayListener());
                } else {
                    // Without an icon the first drawable of App.sPicList is shown, which also
                    // replaces whatever image a recycled row held.
                    holder.im.setImageDrawable(App.sPicList.get(0));
                }
                if (map.get("o_sname") != null) {
                    holder.tv_sname.setText(map.get("o_sname"));
                }
                if (map.get("o_smobile") != null) {
                    holder.tv_phone.setText(map.get("o_smobile"));
                }
                if (map.get("o_note1") != null) {
                    holder.tv_bz.setText(map.get("o_note1"));
                }
                if (map.get("o_smobile") != null) {
                    // Copied into a final local so the click handlers, which run later, dial this
                    // row's number.
                    final String s_phone = map.get("o_smobile");
                    // Tapping call opens a confirmation dialog; its negative button, labelled 确定,
                    // places the call, while the positive one, labelled 取消, only closes the
                    // dialog.
                    holder.tv_call.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 提示用户
                            new AlertDialog.Builder(Activity_StudentInfo.this)
                                    .setTitle("警告!!!!")
                                    .setMessage("是否拨打" + s_phone + "?")
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // ACTION_CALL dials at once without showing the
                                                    // dialer, which Android allows only when the app
                                                    // holds the CALL_PHONE permission; the URI is tel:
                                                    // followed by the raw mobile string.
                                                    Intent intent = new Intent(
                                                            Intent.ACTION_CALL,
                                                            Uri.parse("tel:"
                                                                    + s_phone));
                                                    startActivity(intent);
                                                }
                                            })
                                    .setPositiveButton("取消",
                                            new DialogInterface.OnClickListener() {

                                                // Empty handler: the dialog closes by itself after a
                                                // button press, so nothing more is done.
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {

                                                }
                                            }).show();
                        }
                    });
                }

            }

            return convertView;
        }

    }

    /**
     * Per-row view cache, created once for each inflated row and reused through the view tag.
     */
    class Holder {
        public ImageView im;
        public TextView tv_sname;
        public TextView tv_phone;
        public TextView tv_call;
        public TextView tv_bz;

    }
}
