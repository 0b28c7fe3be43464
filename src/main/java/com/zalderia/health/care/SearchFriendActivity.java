/*
 * Sends a friend request for the typed account to the apply endpoint and lists every account the
 * server returns under the form. A tap on the apply button calls requestApply, which validates the
 * input and posts it with the stored token. The HttpUtils callback appends the returned account to
 * dataList, refreshes the adapter and clears the input.
 */
package com.zalderia.health.care;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.FriendListAdapter;
import com.zalderia.health.model.FriendListBean;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a friend request to the account typed in; each account asked is added to the list below.
 */
public class SearchFriendActivity extends BaseActivity {

    private EditText edtAccount;
    private FriendListAdapter adapter;
    /**
     * The adapter reads this list directly, so appending to it and calling notifyDataSetChanged is
     * all a refresh needs.
     */
    private final List<FriendListBean.DataBean> dataList = new ArrayList<>();

    /** Reply of /friend/apply: the asked account. */
    static class ApplyBean {
        /**
         * Gson fills this from the reply's "data" key; it stays null when the key is absent or
         * null.
         */
        FriendListBean.DataBean data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        changeTitle(getString(R.string.care_add_friend));
        showBack();
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        edtAccount = findViewById(R.id.edt_account);
        adapter = new FriendListAdapter(dataList, this);
        ((ListView) findViewById(R.id.search_friend_listView)).setAdapter(adapter);
        findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestApply();
            }
        });
    }

    private void requestApply() {
        // Trimmed, so input of only spaces counts as empty and just shows the prompt toast.
        String account = edtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, getString(R.string.care_input_account), Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The stored login token identifies the account sending the request.
        params.put("token", SPUtils.get(this, "token", ""));
        params.put("friendName", account);
        HttpUtils.getInstance().postMsgAsynHttp(this, NetTools.FRIENDAPPLYURL, params, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // null: the server refused (unknown account, already friends); its message was shown
                if (result == null) {
                    return;
                }
                try {
                    // A reply that is not valid JSON lands in the catch block, leaving the list
                    // and the input unchanged and showing no toast.
                    ApplyBean bean = new Gson().fromJson(result, ApplyBean.class);
                    // The input is cleared and the success toast shown even when data is null;
                    // only the list append depends on it.
                    if (bean.data != null) {
                        dataList.add(bean.data);
                        adapter.notifyDataSetChanged();
                    }
                    edtAccount.setText("");
                    Toast.makeText(SearchFriendActivity.this, getString(R.string.success), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
