/*
 * Lists a user's ECG records, one page at a time, and opens either a waveform view or an AI check
 * for a chosen record. userId and phone come from the launching intent; autoRefresh at startup
 * runs onRefresh, which asks the server for page 1 and hands the parsed items to the adapter.
 * Tapping a row's record or AI-check control converts the record's bracketed sample text into
 * integers. The AI path stores the samples and vital values in fields, then a handler message sent
 * one second later reads those fields to pick the next screen. The trend button opens a web page
 * for the device id passed in.
 */
package com.zalderia.health.care;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.aidiagnosis.AIDiagnosisActivity;
import com.zalderia.health.aidiagnosis.AIFeildActivity;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.model.AIResult;
import com.zalderia.health.model.ElectrocardiogramListBean;
import com.zalderia.health.one.HeartMsgActivity;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class ElectrocardiogramDetailsActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private Button btnTrendTracking;

    private RecyclerView recyclerView;

    private ElectrocardiogramRecordAdapter mAdapter;

    private SmartRefreshLayout refreshLayout;
    private Gson gson = new Gson();
    private OkHttpClient client;
    private Request.Builder builder = new Request.Builder();
    private String userId;
    private String phone;
    /**
     * Holds the items from the most recent reply; if parsing fails, it keeps the previous page's
     * items.
     */
    private List<ElectrocardiogramListBean.DataBean.Data> electrocardiograms = new ArrayList<>();
    /**
     * page tracks the last page requested for load-more; onRefresh resets it to 1.
     */
    private int page = 1;
    private int pageSize = 10;
    private ProgressDialog progressDialog;
    /**
     * Filled by go2AICheckActivity and read later by the handler, so it must stay unchanged until
     * the delayed message runs.
     */
    private ArrayList<Integer> datas;
    private int minBP;
    private int maxBP;
    private String heart;//心率
    private String hrv;
    /**
     * afflag and qrstype are set from the record's medical result and decide which screen the
     * handler opens.
     */
    private boolean afflag = false;
    private int sex;
    private int age;
    private int qrstype;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_electrocardiogram);
        bindView();
        initData();
        initView();
    }

    private void bindView() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_title);
        btnTrendTracking = findViewById(R.id.btn_trend_tracking);
        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
    }

    private void initData() {
        // The status-bar style depends on the app flavour: dark icons and a black title in one
        // case, a tinted bar view in the other.
        if(NetTools.isMecare()){
            ImmersionBar.with(this).statusBarDarkFont(true,0.2f).navigationBarDarkIcon(true,0.2f).init();
            tvTitle.setTextColor(Color.parseColor("#000000"));
        }else {
            Tools.setBarColor(this,findViewById(R.id.view));
        }
        // userId selects whose records are loaded; phone is passed on to the AI diagnosis screen.
        userId = getIntent().getStringExtra("userId");
        phone = getIntent().getStringExtra("phone");
    }

    private void initView() {
        tvTitle.setText(R.string.record);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ElectrocardiogramRecordAdapter();
        recyclerView.setAdapter(mAdapter);

        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        addListener();
        // Starts the refresh animation, which calls onRefresh and so loads page 1 without a
        // separate call.
        refreshLayout.autoRefresh();
    }

    private void addListener() {
        ivBack.setOnClickListener(this);
        btnTrendTracking.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        mAdapter.setOnItemChildClickListener(this);
        // Load-more is switched off when the listeners are set up.
        mAdapter.setEnableLoadMore(false);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always starts again at page 1, so the page-1 branch replaces the adapter data.
        page = 1;
        requestElectrocardiogramData(userId, 1, pageSize);
    }

    @Override
    public void onLoadMoreRequested() {
        // Moves on to the next page; the reply is appended, or loading ends when that page comes
        // back empty.
        page++;
        requestElectrocardiogramData(userId, page, pageSize);
    }

    /**
     * The final page parameter shadows the field, so the callback branches on the page that was
     * requested.
     */
    private void requestElectrocardiogramData(String userId, final int page, int pageSize) {
        Map<String, Object> args = new HashMap<>();
        args.put("userId", userId);
        args.put("currentPage", page + "");
        args.put("pageSize", pageSize + "");
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.care-vendor.example/smartam/heartlinelist", args, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                refreshLayout.finishRefresh();
                if (msg != null) {
                    try {
                        ElectrocardiogramListBean bean = gson.fromJson(msg, ElectrocardiogramListBean.class);
                        // A bad reply leaves electrocardiograms as it was, so page 1 can show the
                        // previous list again.
                        electrocardiograms = bean.data.items;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Page 1 replaces the adapter data; a later page is appended, and an empty
                    // later page marks load-more as finished.
                    if (page == 1) {
                        mAdapter.setNewData(electrocardiograms);
                    } else {
                        if (electrocardiograms.size() > 0) {
                            mAdapter.addData(electrocardiograms);
                            mAdapter.loadMoreComplete();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                } else {
                    // A null reply also ends load-more, so no further pages are requested.
                    mAdapter.loadMoreEnd();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_trend_tracking:
                go2TrendTrackingActivity();
                break;
        }
    }

    private void go2TrendTrackingActivity() {
        Intent intent = new Intent(this, AIWebActivity.class);
        intent.putExtra("is_start_trend", true);
        intent.putExtra("title", getString(R.string.Trend_tracking));
        intent.putExtra("devId", getIntent().getStringExtra("devId"));
        // The trend page comes in a Chinese or an English version, chosen by the app's "lan"
        // string resource.
        if (getString(R.string.lan).equals("cn")) {
            intent.putExtra("url", "https://staticpage.care-vendor.example/app/ECG_Report_Trend/hrRecordcn.html");
        } else {
            intent.putExtra("url", "https://staticpage.care-vendor.example/app/ECG_Report_Trend/hrRecorden.html");
        }
        startActivity(intent);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter's data list holds Data items, so the clicked row is cast back to that type.
        ElectrocardiogramListBean.DataBean.Data data = (ElectrocardiogramListBean.DataBean.Data) adapter.getData().get(position);
        switch (view.getId()) {
            case R.id.tv_jilu:
                go2RecordActivity(data);
                break;
            case R.id.tv_jiance:
                go2AICheckActivity(data);
                break;
            default:
                break;
        }
    }

    private void go2RecordActivity(ElectrocardiogramListBean.DataBean.Data data) {
        ArrayList<Integer> datas = new ArrayList<>();

        // The sample text has its brackets removed and is split on commas; a blank entry takes the
        // value before it, or 0 at the start, so "[5, ,7" becomes 5, 5, 7.
        String[] string_datas = data.data.replaceAll("\\[", "")
                .replaceAll("]", "")
                .split(",");
        for (int i = 0; i < string_datas.length - 1; i++) {
            if ("".equals(string_datas[i].trim())) {
                if (i == 0) {
                    string_datas[i] = "0";
                } else {
                    string_datas[i] = string_datas[i - 1];
                }
            }
            datas.add(Integer.parseInt(string_datas[i].trim()));
        }
        // Only the record screen reads these values; the intent carries blood pressure, heart rate
        // and samples.
        minBP = data.minb;
        maxBP = data.maxb;
        heart = String.valueOf(data.hhhh);
        Intent intent = new Intent(_context, HeartMsgActivity.class);
        intent.putExtra("timeStr", "");
        intent.putExtra("timeLong", data.time);
        intent.putExtra("minBP", minBP);
        intent.putExtra("maxBP", maxBP);
        intent.putExtra("heart", heart);
        intent.putExtra("hrv", String.valueOf(data.hrHz));
        intent.putIntegerArrayListExtra("electrocardiograms", datas);
        startActivity(intent);
    }

    private void go2AICheckActivity(ElectrocardiogramListBean.DataBean.Data data) {
        // The progress dialog is created once and then shown again on later taps; it cannot be
        // cancelled, so the delayed message is what dismisses it.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, getString(R.string.prompt), getString(R.string.Being_tested), true, false);
            progressDialog.setCanceledOnTouchOutside(false);
        } else {
            progressDialog.show();
        }
        // The sample list is kept in a field and reused, because the handler reads it one second
        // later.
        if (datas == null) {
            datas = new ArrayList<>();
        } else {
            datas.clear();
        }


        String[] string_datas = data.data.replaceAll("\\[", "")
                .replaceAll("]", "")
                .split(",");
        for (int i = 0; i < string_datas.length - 1; i++) {
            if ("".equals(string_datas[i].trim())) {
                if (i == 0) {
                    string_datas[i] = "0";
                } else {
                    string_datas[i] = string_datas[i - 1];
                }
            }
            datas.add(Integer.parseInt(string_datas[i].trim()));
        }
        minBP = data.minb;
        maxBP = data.maxb;
        heart = String.valueOf(data.hhhh);
        age = data.age;
        hrv = data.hrHz + "";
        sex = data.sex;
        // A missing result or a result without afflag falls back to afflag false and qrstype 1,
        // which leads to the AI diagnosis screen.
        AIResult aiResult = new Gson().fromJson(data.medicalResult, AIResult.class);
        if (aiResult == null || aiResult.afflag == null) {
            afflag = false;
            qrstype = 1;
        } else {
            // Any afflag other than "0" counts as flagged, so "1" sets true and "0" sets false.
            afflag = !("0".equals(aiResult.afflag));
            qrstype = aiResult.qrstype;
        }
        // Message 10010 fires after one second and reads the fields set above.
        handler.sendEmptyMessageDelayed(10010, 1000);
    }

    /**
     * Runs on the thread that created the activity and handles only what 10010; it returns false
     * for every message.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 10010:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // For example, qrstype 5 or any flagged record opens AIDiagnosisActivity with
                    // the stored values, while qrstype 2 with afflag false opens AIFeildActivity.
                    if (qrstype == 1 || qrstype == 5 || qrstype == 9 || afflag) {
                        Intent intent = new Intent(ElectrocardiogramDetailsActivity.this, AIDiagnosisActivity.class);
                        intent.putExtra("afflag", afflag);
                        intent.putExtra("qrstype", qrstype);
                        intent.putExtra("sex", sex);
                        intent.putExtra("age", age);
                        intent.putExtra("hrv", hrv);
                        intent.putExtra("bp", maxBP + "/" + minBP);
                        intent.putExtra("heart", heart);
                        intent.putIntegerArrayListExtra("lists", datas);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    } else {
                        startActivity(new Intent(ElectrocardiogramDetailsActivity.this, AIFeildActivity.class));
                    }
                    break;
            }
            return false;
        }
    });

}
