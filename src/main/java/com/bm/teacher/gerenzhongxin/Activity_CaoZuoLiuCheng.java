/*
 * Screen that lists text entries fetched from the server and opens Activity_Web_LiuCheng for the
 * tapped entry's n_id. onCreate registers the activity with App, binds views, sends the request,
 * then attaches listeners. tlist and the adapter are set only when a reply with flag 1 arrives, so
 * the list is empty until then. A loading dialog covers the request and is cancelled on each reply
 * and error path.
 */
package com.bm.teacher.gerenzhongxin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.bm.teacher.netUitil.URLManager;
import com.bm.teacher.netUitil.encry.EncryPtionManager;
import com.bm.teacher.newviews.LoadDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_CaoZuoLiuCheng extends Activity implements View.OnClickListener {

    private ImageView im_back;
    private ListView lv_lc;
    /**
     * Server rows as string maps; null until a flag-1 reply. LCAdapter and the item click handler
     * both read it.
     */
    private List<Map<String, String>> tlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App app = (App) this.getApplication();
        // Adds this screen to the application's shared activity list.
        app.activities.add(this);
        getActionBar().hide();
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_caozuoliucheng);
        findViews();
        init();
        listeners();
    }

    void findViews() {
        im_back = (ImageView) findViewById(R.id.im_back);
        lv_lc = (ListView) findViewById(R.id.lv_lc);
    }

    void init() {

        getLCInfo();
    }

    void listeners() {
        im_back.setOnClickListener(this);
        lv_lc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // tlist is set here, because rows only exist after the adapter was attached in the
                // flag-1 branch.
                String tid = tlist.get(position).get("n_id");
                int n_id = 0;
                try {

                    // A non-numeric or missing n_id, such as "12a" or null, makes parseInt throw.
                    // n_id then stays 0 and 0 is passed on.
                    n_id = Integer.parseInt(tid);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Intent it = new Intent(Activity_CaoZuoLiuCheng.this, Activity_Web_LiuCheng.class);
                it.putExtra("n_id", n_id);
                startActivity(it);

            }
        });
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
     * Without network it only shows a toast, sends no request and leaves the list empty.
     */
    void getLCInfo() {
        if (!NetWorkStatus.isNetworkAvailable(this)) {
            Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            final LoadDialog dialog = new LoadDialog(this, R.style.FullHeightDialog);
            // The dialog can't be closed by a touch outside it, so it stays up until a reply or
            // error cancels it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            RequestQueue queue = App.getRequestQueue(this);
            // POST, so the map from getParams is sent as the form body.
            StringRequest request = new StringRequest(Request.Method.POST, URLManager.TextListURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            ResultManager manager = new ResultManager(response);
                            Log.i("test", manager.toString());
                            if (manager.getFlag() == 1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                String datas = manager.getData();
                                Gson gson = new Gson();
                                // Gson turns the data string into a list of string maps, one per
                                // row.
                                tlist = gson.fromJson(datas, new TypeToken<List<Map<String, String>>>() {
                                }.getType());

                                lv_lc.setAdapter(new LCAdapter());
                            } else if (manager.getFlag() == -1) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                Toast.makeText(Activity_CaoZuoLiuCheng.this, "网络错误", Toast.LENGTH_SHORT).show();

                            } else if (manager.getFlag() == 0) {
                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }
                                // For flag 0 the toast shows the server's own message.
                                Toast.makeText(Activity_CaoZuoLiuCheng.this, manager.getMsg(), Toast.LENGTH_SHORT).show();

                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                    Toast.makeText(Activity_CaoZuoLiuCheng.this, "网络长时间未响应,请检查网路", Toast.LENGTH_SHORT).show();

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
     * Builds the query {n_type:"2"} with an unquoted key and encrypts it with EncryPtionManager.
     * If encryption throws, the plain text is sent instead.
     */
    String getPostData() {
        int n_type = 2;
        String in = "{n_type:\"" + n_type + "\"}";
        String result = in;
        try {
            result = EncryPtionManager.encry(in);
            Log.i("Tag", "data=  " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Row count comes from tlist. getItem and getItemId return fixed placeholders, so the click
     * handler reads tlist directly.
     */
    class LCAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tlist.size();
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
            // A new row view is inflated only when no recycled view is given; its Holder is stored
            // as the tag so reused views skip findViewById.
            if (convertView == null) {
                holder = new Holder();
                convertView = getLayoutInflater().inflate(R.layout.item_xitongtongzhi, parent, false);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();

            }
            if (tlist.get(position).get("n_title") != null) {
                holder.tv_title.setText(tlist.get(position).get("n_title"));
            }
            return convertView;
        }

    }

    class Holder {
        public TextView tv_title;
    }

}
