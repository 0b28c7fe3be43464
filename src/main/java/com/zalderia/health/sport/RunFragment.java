/*
 * Runs the sport screen, which shows saved run records with swipe-to-delete, the current weather,
 * and a way to start a workout. On each resume it reloads the records from Tools storage into ls,
 * refreshes the weather, and rebuilds the sport tabs through showView. When the device is
 * connected and the product supports several sports, a tab bar sets sportType and type_name for
 * tv_start. Otherwise btn_run opens one of two run screens, chosen by the stored country. A
 * broadcast receiver reruns showView when "intent.checked.info" arrives; it is registered in
 * onActivityCreated and unregistered in onDestroy.
 */
package com.zalderia.health.sport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.R;
import com.zalderia.health.adapter.TwoAdapter;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.MyListView;
import com.zalderia.health.weathers.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

public class RunFragment extends Fragment {

    private MyListView listview;
    private LinearLayout lay_no_data;
    private SmartRefreshLayout refreshLayout;

    private TwoAdapter twoAdapter;
    /**
     * This is the same list object handed to TwoAdapter. onResume clears and refills it in place,
     * the delete dialog shrinks it, and notifyDataSetChanged follows each change.
     */
    private List<RunInfo> ls = new ArrayList<>();
    private Button btn_run;
    /**
     * Holds the unit setting last applied to the weather views. onResume compares it with a fresh
     * Tools.readUnit(4, ...) read to decide whether freshWeather must redraw.
     */
    public int old_unit;
    /**
     * Holds the row picked for deletion, from showDeleteDialog until the dialog's right button
     * reads it.
     */
    private int delIndex = 0;

    private TextView tv_temp, tv_city,tv_temp_between;

    private TabLayout tabLayout;
    private TextView tv_start;
    /**
     * The tab listener overwrites this and type_name from the selected tab's label, and tv_start
     * sends both to RunningStudyActivity. These defaults apply only until a tab is selected.
     */
    private int sportType = 1;//1跑步2游泳3骑行4健身
    private String type_name = "跑步";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two, container, false);
        lay_no_data = view.findViewById(R.id.lay_no_data);
        tabLayout = view.findViewById(R.id.tabLayout);
        // The listener is attached here, before showView first adds tabs in onResume, so the
        // selection of the first added tab already reaches it.
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListenerImpl());
        tv_start = view.findViewById(R.id.tv_start);
        btn_run = view.findViewById(R.id.btn_runBtn);
        listview = view.findViewById(R.id.listview);
        twoAdapter = new TwoAdapter(getContext(), ls);
        listview.setAdapter(twoAdapter);
        // The adapter handles row clicks itself, so no separate click listener is needed here.
        listview.setOnItemClickListener(twoAdapter);

        // Gives every row a single red delete item, which is why the click handler below ignores
        // the menu index.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // getActivity() is null once the fragment is detached, and the item needs an
                // activity context and its display metrics.
                if (getActivity() == null) return;
                // create delete item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0x40,
                        0)));
                // set item width
                openItem.setWidth((int) (getActivity().getResources().getDisplayMetrics().density * 90));
                // set item icon
                openItem.setIcon(R.drawable.icon_delete);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };

        listview.setMenuCreator(creator);

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only the row position matters, since the menu has just one item.
                showDeleteDialog(position);
                return false;
            }
        });
        tv_temp = (TextView) view.findViewById(R.id.tv_temp);
        tv_city = (TextView) view.findViewById(R.id.tv_address);
        tv_temp_between = (TextView) view.findViewById(R.id.tv_temp_between);
        // This must run after btn_run and tv_start are looked up, because it sets their listeners.
        setOnclick();
        return view;
    }

    private void setOnclick() {


        btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) return;
                // A run can only start while the device is connected; otherwise the user sees a
                // toast asking them to connect.
                if (BleHandler.iscon) {
                    // Tools.checkPermiss returning false stops the click without starting
                    // anything.
                    if (!Tools.checkPermiss(getActivity())) return;
                    int googlePlayResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
                    String country = (String) SPUtils.get(getActivity(), "country", "");
                    Intent intent;
                    // ConnectionResult.SUCCESS is 0, so the first group holds whenever both
                    // availability calls return the same result, and the country test decides. An
                    // empty country, the simplified or traditional Chinese name, or any name
                    // containing "china" in any case opens RunActivity. For example, "China
                    // Mainland" goes there, while "Germany" opens RunGoogleActivity. A null
                    // country never reaches toLowerCase, because the null check short-circuits
                    // first.
                    if (((country != null && !"".equals(country) || getString(R.string.lan).equals("cn") || GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) != ConnectionResult.SUCCESS || googlePlayResult == 0)) && ((country == null || "".equals(country) || "中国".equals(country) || "中國".equals(country)) || country.toLowerCase().contains("china"))) {
                        intent = new Intent(getContext(), RunActivity.class);
                    } else {
                        intent = new Intent(getContext(), RunGoogleActivity.class);
                    }
                    intent.putExtra("from", 1);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.please_connect_the_device), Toast.LENGTH_SHORT).show();

                }

            }
        });
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the study screen for whichever sport the tabs last set, or running by
                // default.
                Intent intent = new Intent(getContext(), RunningStudyActivity.class);
                intent.putExtra("sportType", sportType);
                intent.putExtra("type_name", type_name);
                startActivity(intent);
            }
        });
    }


    private void showDeleteDialog(int pos) {
        // The position is stored in a field because the dialog callback runs later and reads it
        // from there.
        delIndex = pos;
        new MDAlertDialog.Builder(getActivity())
                .setHeight(0.21f)
                .setWidth(0.7f)
                .setTitleVisible(true)
                .setTitleText(getString(R.string.prompt))
                .setTitleTextColor(R.color.black_light)
                .setContentText(getString(R.string.is_sdelete))
                .setContentTextColor(R.color.black_light)
                .setLeftButtonText(getString(R.string.cancel))
                .setLeftButtonTextColor(R.color.gray)
                .setRightButtonText(getString(R.string.delete))
                .setRightButtonTextColor(R.color.black_light)
                .setTitleTextSize(16)
                .setContentTextSize(14)
                .setButtonTextSize(14)
                .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                    @Override
                    public void clickLeftButton(MDAlertDialog dialog, View view) {
                        dialog.dismiss();
                    }

                    @Override
                    public void clickRightButton(MDAlertDialog dialog, View view) {
                        // The stored record is deleted by its listUuid before the row is removed,
                        // because ls.get(delIndex) must still find that row.
                        Tools.delRunMsg(ls.get(delIndex).listUuid, getContext());
                        ls.remove(delIndex);
                        twoAdapter.notifyDataSetChanged();
                        // Saves the shortened list, so the next onResume reload, which reads from
                        // Tools.getRunList, no longer shows the row.
                        Tools.saveRunList(ls, getContext());
                        dialog.dismiss();
                    }
                }).build().show();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("intent.checked.info");
        if (getActivity() != null)
            ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // This sets the baseline unit that onResume compares against to catch a unit change made
        // elsewhere.
        old_unit = Tools.readUnit(4, getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() == null) return;


        // The dash placeholders mean the weather has not been filled in yet, so a full fetch is
        // run. Otherwise only a unit change triggers a redraw from the stored values.
        if ("-".equals(tv_city.getText().toString()) || "-".equals(tv_temp.getText().toString()) || "-/-".equals(tv_temp_between.getText().toString())) {
            WeatherUtils.weatherFunction(getActivity(), tv_temp, tv_city, tv_temp_between);
        } else {
            if (old_unit != Tools.readUnit(4, getActivity())) {
                // The new unit is stored before the redraw, so the next resume does not convert a
                // second time.
                old_unit = Tools.readUnit(4, getActivity());
                freshWeather();
            }
        }
        showView();
        ls.clear();
        // The stored list is always rebuilt from scratch. An empty list hides the list view and
        // shows the no-data layout, while a non-empty one does the reverse.
        if (Tools.getRunList(getActivity()).size() != 0) {
            lay_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
            ls.addAll(Tools.getRunList(getActivity()));
        } else {
            lay_no_data.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
        twoAdapter.notifyDataSetChanged();
    }

    private void freshWeather() {
        // Unit value 1 selects Fahrenheit, and any other value shows the stored strings as
        // Celsius.
        if (Tools.readUnit(4, getActivity()) == 1) {
            if (tv_temp != null) {
                // The stored value is taken as Celsius, as the other branch appends ℃ to the same
                // string. For example, "25" gives 25 * 1.8 + 32 = 77°F, and "-3" gives 26.6, which
                // the cast cuts to 26. The missing-value default "0" shows as 32°F, and "23.5"
                // gives 74°F.
                int temp = (int) (Float.parseFloat((String) SPUtils.get(getActivity(), "tmp", "0")) * 1.8f + 32);
                tv_temp.setText(temp + "°F");
            }
            if (tv_temp_between != null) {
                // For example, a stored min of "20" and max of "30" show as "68°F/86°F". A stored
                // value that is not a number makes Float.parseFloat throw NumberFormatException.
                int temp_min = (int) (Float.parseFloat((String) SPUtils.get(getActivity(), "tmp_min", "0")) * 1.8f + 32);
                int temp_max = (int) (Float.parseFloat((String) SPUtils.get(getActivity(), "tmp_max", "0")) * 1.8f + 32);
                tv_temp_between.setText(temp_min + "°F/" + temp_max + "°F");
            }
        } else {
            if (tv_temp != null) {
                // The stored strings are shown without parsing, so "20" becomes "20℃".
                tv_temp.setText((String) SPUtils.get(getActivity(), "tmp", "0") + "℃");
            }
            if (tv_temp_between != null) {
                tv_temp_between.setText((String) SPUtils.get(getActivity(), "tmp_min", "0") + "℃/" + (String) SPUtils.get(getActivity(), "tmp_max", "0") + "℃");
            }
        }
    }

    public void showView() {
        if (getActivity() == null) return;
        // Tabs are shown only when both the device connection and the product's multi-sport flag
        // hold; otherwise only btn_run is shown.
        if (BleHandler.iscon && ProductUtil.isShowMoreSport(getActivity())) {
            // Clearing the tabs first lets each resume or broadcast rebuild them without
            // duplicates. The first tab added then becomes selected and runs onTabSelected.
            tabLayout.removeAllTabs();
            if (ProductUtil.isShowRunning(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_run)));
            }
            if(ProductUtil.isShowFitness(getContext())){
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_fitness)));
            }

            if (ProductUtil.isShowRiding(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.start_ride)));
            }

            if (ProductUtil.isShowRopeSkipping(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rope_skipping)));
            }
            if (ProductUtil.isShowBasketball(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Play_ball)));
            }
            if (ProductUtil.isShowSwimming(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.Swim)));
            }
            if (ProductUtil.isShowWalking(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.strong_walking)));
            }
            if (ProductUtil.isShowBadminton(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.badminton)));
            }
            if (ProductUtil.isShowTennis(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.table_tennis)));
            }

            if (ProductUtil.isShowFootball(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.football)));
            }
            if (ProductUtil.isShowMountainClimbing(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.mountaineering)));
            }

            if (ProductUtil.isShowRowingMachine(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.rowing_machine)));
            }
            if (ProductUtil.isShowStepper(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.stepper)));
            }

            if (ProductUtil.isShowIndoorRiding(getContext())) {
                tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.indoor_riding)));
            }


            // More than four tabs make the bar scrollable. For example, five sports scroll, while
            // three share the width in fixed mode.
            if (tabLayout.getTabCount() > 0) {
                if(tabLayout.getTabCount()>4){
                    tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                }else {
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                }
                tabLayout.setVisibility(View.VISIBLE);
                btn_run.setVisibility(View.GONE);
                tv_start.setVisibility(View.VISIBLE);
            } else {
                tabLayout.setVisibility(View.GONE);
                tv_start.setVisibility(View.GONE);
                btn_run.setVisibility(View.VISIBLE);
            }
        } else {
            tabLayout.setVisibility(View.GONE);
            tv_start.setVisibility(View.GONE);
            btn_run.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This reruns showView whenever the filtered action arrives, so the tabs follow the device's
     * state.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showView();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onActivityCreated, which is skipped when there is no
        // activity.
        if (getActivity() != null)
            getActivity().unregisterReceiver(receiver);
    }


    /**
     * Maps a tab's label to a sport code by comparing it with each localized string in turn.
     */
    private class OnTabSelectedListenerImpl implements TabLayout.OnTabSelectedListener {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // A tab without text leaves both sportType and type_name unchanged.
            if (tab.getText() == null) return;
            // type_name is set before matching, so a label that matches no string updates the name
            // but keeps the previous sportType.
            type_name = tab.getText().toString();
            if (tab.getText().equals(getResources().getString(R.string.start_run))) {//跑步
                sportType = 1;
            } else if (tab.getText().equals(getResources().getString(R.string.Swim))) {//游泳
                sportType = 2;
            } else if (tab.getText().equals(getResources().getString(R.string.start_ride))) {//骑行
                sportType = 3;
            } else if (tab.getText().equals(getResources().getString(R.string.start_fitness))) {//健身
                sportType = 4;
            } else if (tab.getText().equals(getResources().getString(R.string.rope_skipping))) {//跳绳
                sportType = 6;
            } else if (tab.getText().equals(getResources().getString(R.string.Play_ball))) {//篮球
                sportType = 7;
            } else if (tab.getText().equals(getResources().getString(R.string.strong_walking))) {
                sportType = 8;
            } else if (tab.getText().equals(getResources().getString(R.string.badminton))) {//羽毛球
                sportType = 9;
            } else if (tab.getText().equals(getResources().getString(R.string.football))) {
                sportType = 10;
            } else if (tab.getText().equals(getResources().getString(R.string.mountaineering))) {
                sportType = 11;
            } else if (tab.getText().equals(getResources().getString(R.string.table_tennis))) {
                sportType = 12;
            } else if (tab.getText().equals(getResources().getString(R.string.indoor_riding))) {
                sportType = 19;
            } else if (tab.getText().equals(getResources().getString(R.string.stepper))) {
                sportType = 20;
            } else if (tab.getText().equals(getResources().getString(R.string.rowing_machine))) {
                sportType = 21;
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        /**
         * Reselecting applies the same mapping, so tapping the current tab again sets sportType
         * and type_name from its label again.
         */
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            if (tab.getText() == null) return;
            type_name = tab.getText().toString();
            if (tab.getText().equals(getResources().getString(R.string.start_run))) {//跑步
                sportType = 1;
            } else if (tab.getText().equals(getResources().getString(R.string.Swim))) {//游泳
                sportType = 2;
            } else if (tab.getText().equals(getResources().getString(R.string.start_ride))) {//骑行
                sportType = 3;
            } else if (tab.getText().equals(getResources().getString(R.string.start_fitness))) {//健身
                sportType = 4;
            } else if (tab.getText().equals(getResources().getString(R.string.rope_skipping))) {//跳绳
                sportType = 6;
            } else if (tab.getText().equals(getResources().getString(R.string.Play_ball))) {//篮球
                sportType = 7;
            } else if (tab.getText().equals(getResources().getString(R.string.strong_walking))) {
                sportType = 8;
            } else if (tab.getText().equals(getResources().getString(R.string.badminton))) {//羽毛球
                sportType = 9;
            } else if (tab.getText().equals(getResources().getString(R.string.football))) {
                sportType = 10;
            } else if (tab.getText().equals(getResources().getString(R.string.mountaineering))) {
                sportType = 11;
            } else if (tab.getText().equals(getResources().getString(R.string.table_tennis))) {
                sportType = 12;
            } else if (tab.getText().equals(getResources().getString(R.string.indoor_riding))) {
                sportType = 19;
            } else if (tab.getText().equals(getResources().getString(R.string.stepper))) {
                sportType = 20;
            } else if (tab.getText().equals(getResources().getString(R.string.rowing_machine))) {
                sportType = 21;
            }
        }
    }
}
