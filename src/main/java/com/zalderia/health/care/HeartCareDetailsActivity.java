/*
 * Shows one day of heart-rate readings for the user id passed in the intent: a header holding an
 * hourly-average chart (tjMainView3) and a minute-based line chart, above a list of readings. The
 * day offset indexTime, stepped by the two arrow buttons, picks the date; loadMsg formats that
 * date into timelal and getHeartRequest posts it. The reply is used only while timelal still shows
 * the same date. Its first data entry holds nested JSON arrays, which are flattened into
 * HistoryHeart records in historyHeartList and fed to both charts and the adapter. Sharing stores
 * an image path in sharePath, and the image is removed again on resume or destroy.
 */
package com.zalderia.health.care;

import android.app.Dialog;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.HeartCareDetailAdapter;
import com.zalderia.health.model.HistoryHeart;
import com.zalderia.health.model.HistoryHeartResponse;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.ui.SwitchButton;
import com.zalderia.health.ui.TjMainView;
import com.zalderia.health.view.chart.CharUtil;
import com.zalderia.health.view.chart.charts.LineChart;
import com.zalderia.health.view.chart.temperature.TemperBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartCareDetailsActivity extends BaseActivity {
	ListView listview;
	TjMainView tjMainView3;
	TextView timelal;
	/**
	 * Offset in days from today that picks the shown date; 0 is today, and the arrow buttons keep
	 * it between -30 and 0.
	 */
	long indexTime = 0;

	private LineChart mLineChart;
	HeartCareDetailAdapter adapter;
	int allStep = 0;
	List<HistoryHeart> historyHeartList = new ArrayList<>();
	private Dialog mLoading;
	private SwitchButton switchButton;
	private TextView tv_heardlal;
	private String userId;
	/**
	 * Path of the last shared image; empty means nothing is waiting to be deleted.
	 */
	String sharePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_sec);
		changeTitle(getString(R.string.heart_rate));
		showBack();
		mLoading = DialogUtils.createLoadingDialog(this);
		userId = getIntent().getStringExtra("userId");
		ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
		bar.setBackgroundColor(getColor(R.color.home_mode_title_bg));
		bar.setTitleColor(getResources().getColor(R.color.home_mode_title_color, null));
		bar.setLeftBtnImage(R.mipmap.backbtn2);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new HeartCareDetailAdapter(_context, historyHeartList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(adapter);
		View view = getLayoutInflater().inflate(R.layout.head_heart_sec, null);
		listview.addHeaderView(view);
		mLineChart = view.findViewById(R.id.line_chart);
		// While a finger is down or moving on the chart, the list is told not to intercept, so
		// drags reach the chart instead of scrolling the list; ACTION_UP hands interception back.
		// Returning false leaves the event to the chart's own handling.
		mLineChart.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listview.requestDisallowInterceptTouchEvent(false);
				} else {
					listview.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		TextView mologal = findViewById(R.id.mblal);
		timelal = findViewById(R.id.timelal);
		ImageView letbut = findViewById(R.id.letfBtn);
		ImageView rigbut = findViewById(R.id.rightBtn);
		letbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around: stepping back from -30 gives -31, which resets to 0 (today).
				indexTime--;
				if (indexTime < -30) indexTime = 0;
				loadMsg();
			}
		});
		rigbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Wraps around: stepping forward from today gives 1, which resets to -30.
				indexTime++;
				if (indexTime > 0) indexTime = -30;
				loadMsg();
			}
		});

		tjMainView3 = view.findViewById(R.id.tjbsView);
		tjMainView3.loadView(1);
		// First load uses indexTime 0, so today's data.
		loadMsg();
		bar.showShareButtonVisualable(true);
		bar.setRight2OnClickListener(new MyOnClickListener() {
			@Override
			public void onClick(View v) {
				Share();
			}
		});
	}

	public void Share() {
		// The previous image is removed first, so at most one shared image is tracked at a time.
		deleteShareImage();
		sharePath = Utils.share(this, getString(R.string.heart_rate));
	}

	// 删除临时保存的分享图片
	private void deleteShareImage() {
		Utils.deleteShare(this, sharePath);
		sharePath = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		deleteShareImage();
	}

	// 重新可见时，删除之前分享的图片
	@Override
	protected void onResume() {
		super.onResume();
		// Removes the MediaStore row whose _data column equals the path, then the file itself, and
		// clears the path so this runs once per share.
		if (!sharePath.equals("")) {
			String where = "_data=?";
			getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, new String[]{sharePath});
			Utils.deleteFile(sharePath);
			sharePath = "";
		}
	}

	public void loadMsg() {
		// Emptied before the request so old readings are not mixed into the new day's data.
		historyHeartList.clear();
		// indexTime is a long, so the product is computed in long; e.g. -3 subtracts 3 *
		// 86,400,000 ms, giving the date three days back.
		long temptime = System.currentTimeMillis() + indexTime * 1000 * 60 * 60 * 24;
		Date date = new Date(temptime);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// This exact string is compared with timelal in the reply handler to drop replies for an
		// earlier selection.
		String current_time = sdf.format(date);
		timelal.setText(current_time);
		getHeartRequest(userId, current_time);
	}

	public void getHeartRequest(String id, String time) {
		mLoading.show();
		Map<String, String> params = new HashMap();
		params.put("userId", id);
		params.put("day", time);
		HttpUtils.getInstance().postMsgAsynHttp(HeartCareDetailsActivity.this, "https://web-api.health-service.example/smartam/heartDay", params, new HttpUtils.HttpCallback() {
			@Override
			public void onSuccess(String result) {
				if (mLoading != null && mLoading.isShowing()) {
					mLoading.dismiss();
				}
				// A reply for a day other than the one now shown is ignored.
				if (result != null && time.equals(timelal.getText().toString())) {
					try {
						List<TemperBean> listStep = new ArrayList<>();
						Gson gson = new Gson();
						HistoryHeartResponse heartResponse = gson.fromJson(result, HistoryHeartResponse.class);
						List<HistoryHeartResponse.HeartBean> historyHearts = heartResponse.data;
						// Starting top of the hourly chart; readings and averages can only raise
						// it.
						int maxheart = 150;
						if (historyHearts != null && historyHearts.size() > 0) {
							HistoryHeartResponse.HeartBean stepbean = historyHearts.get(0);
							// 将嵌套的数组展开为单个 JSON 数组
							String a = stepbean.mlist;
							// Strips every bracket and wraps the rest once, e.g.
							// "[[{a},{b}],[{c}]]" becomes "[{a},{b},{c}]".
							String b = a.replaceAll("\\[", "").replaceAll("]", "");
							String c = "[" + b + "]";
							try {
								JSONArray array = new JSONArray(c);
								for (int i = 0; i < array.length(); i++) {
									JSONObject object = array.getJSONObject(i);
									HistoryHeart historyHeart = new HistoryHeart();
									historyHeart.setHeartTimes(object.getInt("heartTimes"));
									historyHeart.setHour(object.getInt("hour"));
									historyHeart.setRtime(object.getLong("rtime"));
									historyHeartList.add(historyHeart);
								}
								DisplayMetrics dm = new DisplayMetrics();
								getWindowManager().getDefaultDisplay().getMetrics(dm);
								// Width of one hour column: screen width minus 80 dp, split over
								// 24 hours; e.g. 1080 px wide at density 3 gives (1080 - 240) / 24
								// = 35 px.
								int alwColum = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;
								List<Map<String, Object>> listPoint = new ArrayList<>();
								historyHeartList = Tools.removeHeartDuplicate(historyHeartList);
								historyHeartList = Tools.sortListHeart(historyHeartList);
								Collections.reverse(historyHeartList);
								// 去掉超出 40~220 范围的心率，其余加入折线图数据
								Iterator<HistoryHeart> it1 = historyHeartList.iterator();
								while (it1.hasNext()) {
									HistoryHeart historyHeart = it1.next();
									// Out-of-range readings are removed from the list itself, so
									// they are left out of the hourly averages and the adapter as
									// well as the line chart.
									if (historyHeart.heartTimes < 40 || historyHeart.heartTimes > 220) {
										it1.remove();
									} else {
										String times = historyHeart.fameDate(historyHeart.getRtime());
										String[] split_time = times.split(":");
										// x is minutes since midnight, taken from the first two
										// colon-separated parts of the formatted time; e.g.
										// "08:30" gives 8 * 60 + 30 = 510.
										listStep.add(new TemperBean(historyHeart.heartTimes, Integer.parseInt(split_time[0]) * 60 + Integer.parseInt(split_time[1]), "bpm"));
									}
								}
								// For each hour 0 to 23, averages the readings whose hour matches
								// and tracks the highest reading seen.
								for (int i = 0; i < 24; i++) {
									// 计算最大数值及每小时平均值
									Iterator<HistoryHeart> iterator = historyHeartList.iterator();
									int heartTimes = 0;
									int accumulative = 0;
									while (iterator.hasNext()) {
										HistoryHeart listNew = iterator.next();
										if (listNew.getHeartTimes() > maxheart) {
											maxheart = listNew.getHeartTimes();
										}
										if (i == listNew.getHour()) {
											heartTimes += listNew.getHeartTimes();
											accumulative++;
										}
									}
									if (accumulative > 0) {
										// Integer division truncates, e.g. readings 70, 75 and 81
										// give 226 / 3 = 75.
										heartTimes = heartTimes / accumulative;
									}
									if (maxheart < heartTimes) {
										maxheart = heartTimes + 15;
									}
									Map<String, Object> map = new HashMap<>();
									map.put("x", "" + alwColum * i);
									// y is shifted up by 10, so an hour without readings plots at
									// 10.
									map.put("y", "" + (heartTimes + 10));
									listPoint.add(map);
								}
								tjMainView3.refTTT(listPoint, maxheart);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// No data for the day: the list is as loadMsg left it, so every hour
							// plots at y 10 and the top stays 150.
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);
							int alwColum = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;
							List<Map<String, Object>> listPoint = new ArrayList<>();
							for (int i = 0; i < 24; i++) {
								Iterator<HistoryHeart> it1 = historyHeartList.iterator();
								int heartTimes = 0;
								int accumulative = 0;
								while (it1.hasNext()) {
									HistoryHeart m = it1.next();

									if (m.getHeartTimes() > maxheart) {
										maxheart = m.getHeartTimes();
									}
									if (i == m.getHour()) {
										heartTimes += m.getHeartTimes();
										accumulative++;
									}
								}
								if (accumulative > 0) {
									heartTimes = heartTimes / accumulative;
								}
								if (maxheart < heartTimes) {
									maxheart = heartTimes + 15;
								}
								Map<String, Object> map = new HashMap<>();
								map.put("x", "" + alwColum * i);
								map.put("y", "" + (heartTimes + 10));
								listPoint.add(map);
							}
							tjMainView3.refTTT(listPoint, maxheart);
						}

						if (historyHeartList.size() > 0) {
							// Undoes the reverse done before filtering, so the list shows the
							// order sortListHeart returned.
							Collections.reverse(historyHeartList);
						}
						// Two placeholder points at minute 0 and minute 1440 with value -1 keep
						// the line chart spanning a whole day when it has no readings.
						if (listStep.size() == 0) {
							listStep.add(new TemperBean(-1f, 0));
							listStep.add(new TemperBean(-1f, 1440));
						}
						// The y range 0 to 220 matches the upper bound of the reading filter.
						CharUtil.getInstance().initTempLineChart(HeartCareDetailsActivity.this, mLineChart, 220, 0, listStep, 1);
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
						historyHeartList.clear();
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						int alwColum = (dm.widthPixels - Tools.dip2px(getApplication(), 80)) / 24;
						List<Map<String, Object>> emptyPoint = new ArrayList<>();
						for (int i = 0; i < 24; i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("x", "" + alwColum * i);
							map.put("y", "" + 10);
							emptyPoint.add(map);
						}
						tjMainView3.refTTT(emptyPoint, 150);
						List<TemperBean> emptyStep = new ArrayList<>();
						emptyStep.add(new TemperBean(-1f, 0));
						emptyStep.add(new TemperBean(-1f, 1440));
						CharUtil.getInstance().initTempLineChart(HeartCareDetailsActivity.this, mLineChart, 220, 0, emptyStep, 1);
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
}
