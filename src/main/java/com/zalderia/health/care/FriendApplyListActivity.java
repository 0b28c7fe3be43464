/*
 * Lists the pending friend requests returned by the server and lets the user accept or reject each
 * one. The adapter is built on dataList in initViews, before initdata starts the first fetch, so
 * every reply callback has an adapter to notify. Each row's agree or refuse callback posts that
 * row's userId. On success it empties dataList and fetches the whole list again rather than
 * removing a single row. Each fetch also stores the number of pending requests in preferences
 * under "new_friends".
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.FriendApplyListAdapter;
import com.zalderia.health.model.FriendBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendApplyListActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendapplylist);
        changeTitle(getString(R.string.recept_friend));
        showBack();
        // Must run before initdata, because the fetch callback calls
        // adapter.notifyDataSetChanged().
        initViews();
        initdata();
    }

    private FriendApplyListAdapter adapter;

    private void initViews() {
        // One build flavour themes the system bars; the other only recolours the view with id
        // "view".
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setHeartLineColor(this, findViewById(R.id.view), R.color.around_in_2);
        }
        adapter = new FriendApplyListAdapter(FriendApplyListActivity.this, dataList);
        ((ListView) findViewById(R.id.friend_apply_listView)).setAdapter(adapter);
        adapter.setOnCall(new FriendApplyListAdapter.FriendApplyListOnCall() {

            @Override
            public void setRefuse(View v, int p) {
                // p is the row position the adapter reports, and dataList is indexed with it
                // directly. This relies on the adapter having been given the same dataList in
                // initViews.
                requestRefuseFriend(dataList.get(p).userId);
            }

            @Override
            public void setAgree(View v, int p) {
                requestAgreeFriend(dataList.get(p).userId);
            }
        });
    }

    /**
     * Passed to the adapter in initViews. Every change to it in this class is followed by
     * adapter.notifyDataSetChanged().
     */
    List<FriendBean.DataBean> dataList = new ArrayList<>();

    private void initdata() {
        requestFriendList();
    }


    /**
     * 获取好友申请列表
     */
    public void requestFriendList() {
        Map parms = new HashMap<>();
        parms.put("token", SPUtils.get(this, "token", ""));
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.care.example/smartam/friend/applylist", parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        FriendBean friendBean = new Gson().fromJson(response, FriendBean.class);
                        List<FriendBean.DataBean> beans = friendBean.data;
                        if (beans != null) {
                            // Stores the count of requests just received, for example 3. A reply
                            // without data leaves the stored value unchanged.
                            SPUtils.put(FriendApplyListActivity.this, "new_friends", beans.size());
                            // This appends rather than replaces, so any refresh must clear
                            // dataList first, as the agree and refuse callbacks do.
                            dataList.addAll(beans);
                        }
                        // This runs even when data is null, which keeps the list showing whatever
                        // dataList holds.
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 同意好友请求
     */
    public void requestAgreeFriend(int friendId) {
        Map parms = new HashMap<>();
        parms.put("token", SPUtils.get(this, "token", ""));
        // The id is sent as a decimal string, so 42 becomes "42".
        parms.put("friendid", friendId + "");
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.care.example/smartam/friend/ok", parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Toast.makeText(FriendApplyListActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // The list is blank until requestFriendList's reply arrives and refills it
                    // with the server's current requests.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    requestFriendList();
                }
            }
        });
    }

    /**
     * 拒绝好友请求
     */
    public void requestRefuseFriend(int friendId) {
        Map parms = new HashMap<>();
        parms.put("token", SPUtils.get(this, "token", ""));
        parms.put("friendid", friendId + "");
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.care.example/smartam/friend/cancel", parms, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    Toast.makeText(FriendApplyListActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // Same refresh as after accepting, so the rejected request drops out once the
                    // server stops returning it.
                    dataList.clear();
                    adapter.notifyDataSetChanged();
                    requestFriendList();
                }
            }
        });
    }

}
