/*
 * Screen showing the teacher's point records as a paged XListView with pull-to-refresh and
 * load-more. page is shared state: onRefresh sets it to 1, onLoadMore raises it, getPostData sends
 * it with the teacher's t_id, and getPoints lowers it again on any failure so the next load-more
 * asks for the same page. A flag-1 reply replaces xlist for page 1 and appends to it for later
 * pages, then notifies the adapter. The Handler posts the delayed reloads onto the thread that
 * created it, here the main thread.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.bm.teacher.newviews.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_JiFenmingxi extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private ImageView im_back;
    private XListView lv_xuefen;
    private List<Map<String, String>> xlist;
    private Handler handler;
    private MyJiFenAdapter adapter;
    /**
     * 1-based page number. It never drops below 1 because each decrement checks page > 1.
     */
    private int page = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) this.getApplication();
        app.activities.add(this);
        getActionBar().hide();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_jifenmingxi);
        findViews();
        init();
        listeners();
    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_xuefen = (XListView) findViewById(R.id.lv_xuefen);
        // Created in onCreate without a Looper argument, so it posts to the main thread.
        handler = new Handler();
    }

    void init() {
        // Starts empty, so the adapter shows no rows before the first reply.
        xlist = new ArrayList<Map<String, String>>();
        adapter = new MyJiFenAdapter();
        lv_xuefen.setAdapter(adapter);
        // Enables the load-more footer that triggers onLoadMore.
        lv_xuefen.setPullLoadEnable(true);
        lv_xuefen.setXListViewListener(this);
        lv_xuefen.setRefreshTime("创建");
        getPoints();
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

    /**
     * Stops both the refresh and load-more indicators. It runs right after getPoints queues the
     * request, so the indicators stop before the reply arrives.
     */
    private void onLoad() {
        lv_xuefen.stopRefresh();
        lv_xuefen.stopLoadMore();
        lv_xuefen.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to 1 first makes the reply replace the whole list instead of appending
                // to it.
                page = 1;
                getPoints();
                onLoad();
            }
        }, 1000);

    }

    /**
     * After a one-second delay, asks for the next page. page goes back if the request fails or
     * finds no data.
     */
    @Override
    public void onLoadMore() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // page is raised before getPoints. getParams reads page when Volley builds the
                // request, so the new value is the one sent.
                page++;
                getPoints();
                onLoad();
            }
        }, 1000);
    }

    class MyJiFenAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return xlist.size();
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
            // Holder pattern: inflate and look up the three TextViews only for a new view, and
            // reuse the tag otherwise.
            Holder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_wodexuefen, parent, false);
                holder = new Holder();
                holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_points = (TextView) convertView.findViewById(R.id.tv_points);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();

            }
            if (xlist.get(position).get("p_source") != null) {
                holder.tv_source.setText(xlist.get(position).get("p_source"));
            }
            if (xlist.get(position).get("p_time_str") != null) {
                holder.tv_time.setText(xlist.get(position).get("p_time_str"));
            }
            if (xlist.get(position).get("p_points") != null) {
                // Shows the points with a plus sign and the 分 suffix; for example, p_points "5"
                // becomes "+5分".
                holder.tv_points.setText("+" + xlist.get(position).get("p_points") + "分");
            }
            return convertView;
        }

    }

    class Holder {
        public TextView tv_source;
        public TextView tv_time;
        public TextView tv_points;
    }

    void getPoints() {
        if (!NetWorkStatus.isNetworkAvailable(this)) {
            // Undoes the increment from onLoadMore. For example, page 1 becomes 2 on load-more,
            // then goes back to 1 when there is no network.
            if (page > 1) {
                page--;
            }
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            RequestQueue queue = App.getRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.POST, URLManager.TeacherPointsList, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    ResultManager manager = new ResultManager(response);
                    Log.i("TAG", "Home    " + manager.toString());
                    if (manager.getFlag() == 1) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                        // The empty list is replaced by the one Gson builds from the data string.
                        List<Map<String, String>> pageList = new ArrayList<Map<String, String>>();
                        Gson gson = new Gson();
                        pageList = gson.fromJson(manager.getData(), new TypeToken<List<Map<String, String>>>() {
                        }.getType());

                        // Page 1 replaces the rows, which drops the old ones on refresh. Later
                        // pages append. With 10 rows per page, xlist holds 20 rows after page 2.
                        if (page == 1) {
                            xlist = pageList;
                        } else {
                            xlist.addAll(pageList);
                        }

                        adapter.notifyDataSetChanged();
                    } else if (manager.getFlag() == -1) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                        if (page > 1) {
                            page--;
                        }
                        Toast.makeText(Activity_JiFenmingxi.this, "网络错误", Toast.LENGTH_SHORT).show();
                    } else if (manager.getFlag() == 0) {
                        if (dialog.isShowing()) {
                            dialog.cancel();
                        }
                        if (page > 1) {
                            page--;
                        }
                        // Flag 0 is shown as "no data" and also rolls page back, so a later
                        // load-more asks for the same page again.
                        Toast.makeText(Activity_JiFenmingxi.this, "没有数据", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    // A transport error rolls back page the same way as flags -1 and 0.
                    if (page > 1) {
                        page--;
                    }
                    Toast.makeText(Activity_JiFenmingxi.this, "网络长时间未反应,", Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    final Map<String, String> params = new HashMap<String, String>();
                    params.put("data", getPostData());
                    return params;
                }

            };
            queue.add(request);
        }
    }

    /**
     * Builds {t_id:"<id>",page:"<page>"}, for example {t_id:"7",page:"2"} for teacher 7 on page 2,
     * logs it, and encrypts it. If encryption throws, the plain text is sent instead.
     */
    String getPostData() {
        int t_id = TeacherInfoManager.getT_id(this);
        String in = "{t_id:\"" + t_id + "\",page:\"" + page + "\"}";
        String result = in;
        Log.i("Tag", "data=  " + in);
        try {
            result = EncryPtionManager.encry(in);
            Log.i("Tag", "data=  " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


}
