/*
 * Shows the settings screen: a list of setting rows beneath a header with the user's avatar and
 * name, plus logout and user-info buttons. Tapping a row either opens another screen or, for the
 * step and sleep targets, shows a wheel picker whose choice is queued to the band through
 * MyBleService. The picked value waits in step or sleepTarget, with type recording which one,
 * until a TargetSettingData event reports the band's result; only a successful result stores it
 * locally. onResume reloads the avatar and name from preferences and queues an electricity request
 * at most once a minute. Logout comes either from the button or from an "intent.logout" broadcast,
 * and both run the same logout().
 */
package com.zalderia.health.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.ThrAdapter;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.event.DeviceBaseInfoData;
import com.zalderia.health.event.PhotoData;
import com.zalderia.health.event.TargetSettingData;
import com.zalderia.health.instruct.InstructTools;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.one.DeviceListActivity;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.setting.permission.PermissionActivity;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CircleImageView;
import com.zalderia.health.ui.NavigationBar;
import com.zalderia.health.write.ProtocolWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 设置页面
 */
public class SettingFragment extends Fragment {
    ListView listview;
    /**
     * Row labels in display order. The click handler depends on this order: each label's list
     * position is one higher than its index here, because the header view takes position 0.
     */
    List<String> aaa;
    ThrAdapter setAdapter;
    private TextView tv_name;
    private CircleImageView img_head;
    private ImageView img_userInfo;
    private Button btn_login_out;
    public Context context;
    /**
     * Step goal picked in the wheel, held until the band answers in onTargetSsttingData; it is
     * never persisted if the band reports failure.
     */
    private int step;
    private MyBleService myBleService;
    /**
     * Tells onTargetSsttingData which pending target a result belongs to: 1 for the step goal, 2
     * for the sleep goal. While it is still 0, a result only shows an alert and, on success,
     * refreshes the list.
     */
    private int type;
    /**
     * Sleep goal in hours, 5 to 14, held like step until the band confirms it.
     */
    private int sleepTarget;
    /**
     * Glide options shared by the avatar loads: the default head icon as placeholder and error
     * image, cropped to a circle.
     */
    private RequestOptions requestOptions ;
    private Logout logout;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("qob", "SettingFragment onCreate");
        // Registered here rather than in onCreateView, so events can arrive before the list
        // exists; refView and onDeviceBaseInfoData cope with that by checking setAdapter for null.
        EventBus.getDefault().register(this);
        // The receiver is registered against the host activity, so onDestroy has to unregister it
        // from that same activity.
        registLogout();
        requestOptions = new RequestOptions().error(R.drawable.icon_head).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_head);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_thr, container, false);
        NavigationBar navigationBar = view.findViewById(R.id.navigationbar);
        navigationBar.setTitle(getString(R.string.settings));
        myBleService = MyBleService.getInstance();
        listview = view.findViewById(R.id.listview);
        aaa = new ArrayList<>();
        aaa.add(getString(R.string.connected_equipment));
        aaa.add(getString(R.string.sport_target));
        aaa.add(getString(R.string.sleep_target));
        aaa.add(getString(R.string.unit_settings));
        aaa.add(getString(R.string.WeChat_Sports));
        aaa.add(getString(R.string.about_us));
        aaa.add(getString(R.string.help_bar));
        aaa.add(getString(R.string.Improved_feedback));
        aaa.add(getString(R.string.setting_permission));
        setAdapter = new ThrAdapter(getContext(), aaa);
        listview.setAdapter(setAdapter);

        // Header row with the avatar and name; once added it occupies list position 0 and shifts
        // every label down by one.
        View head = LayoutInflater.from(getContext()).inflate(R.layout.settingfragent_head, null);

        tv_name = head.findViewById(R.id.tv_name);
        img_head = head.findViewById(R.id.img_band);
        tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a logged-out user is sent to the login screen from the name. The host
                // activity is finished, so going back does not return to it.
                if (!Tools.readLogin(getActivity())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        listview.addHeaderView(head);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 is the first label, connected equipment. With no remembered device
                // the user is sent to pick one; otherwise the device settings screen opens.
                if (position == 1) {
                    if (BleHandler.getInstance(getActivity()).myDevice == null) {
                        Intent intent = new Intent(getContext(), DeviceListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), SetActivity.class);
                        startActivity(intent);
                    }
                } else if (position == 2) {
                    // Fifteen fixed step goals from 8000 to 100000. Because they are plain
                    // integers, every entry passes isNumeric.
                    Integer setItems[] = new Integer[]{8000, 10000, 15000, 20000, 25000, 30000,
                            35000, 40000, 45000, 50000, 60000, 70000, 80000, 90000, 100000};
                    List<String> ss = new ArrayList<>();
                    for (int i = 0; i < setItems.length; i++) {
                        ss.add(setItems[i] + "");
                    }
                    SinglePicker<String> picker = new SinglePicker<>(getActivity(), ss);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33B5E5);
                    picker.setTopLineHeight(1);

                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33B5E5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33B5E5);
                    picker.setSubmitTextSize(13);
                    picker.setSelectedTextColor(0xFFEE0000);
                    picker.setUnSelectedTextColor(0xFF999999);

                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);

                    // Preselects the stored goal. If it matches no entry, for example 12000, index
                    // stays 0 and the wheel opens on 8000.
                    int index = 0;
                    for (int i = 0; i < ss.size(); i++) {
                        if (Tools.readStep(context) == Integer.parseInt(ss.get(i))) {
                            index = i;
                            break;
                        }
                    }
                    picker.setSelectedIndex(index);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            if (isNumeric(item)) {
                                if (BleHandler.getInstance(getContext()).iscon) {
                                    step = Integer.parseInt(item);
                                    // The command is only queued here. The stored goal changes
                                    // later, when onTargetSsttingData receives a zero result with
                                    // type 1.
                                    myBleService.resetSend();
                                    myBleService.pushQueue(InstructTools.setSportTarget(step));
                                    type = 1;
                                } else {
                                    Tools.showAlert3(getContext(), getString(R.string.please_connect_the_device));
                                }
                            } else {
                                Tools.showAlert3(getContext(), getString(R.string.enter_number));
                            }
                        }
                    });
                    picker.show();

                } else if (position == 3) {
                    List<String> ss = new ArrayList<>();
                    // Labels run from 5 to 14 hours: i goes from 4 to 13 and each label uses i +
                    // 1, giving ten entries.
                    for (int i = 4; i < 14; i++) {
                        ss.add((i + 1) + getString(R.string.nhour));
                    }
                    SinglePicker<String> picker = new SinglePicker<>(getActivity(), ss);

                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33B5E5);
                    picker.setTopLineHeight(1);

                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleText(getString(R.string.pls_select));
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33B5E5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33B5E5);
                    picker.setSubmitTextSize(13);
                    picker.setSelectedTextColor(0xFFEE0000);
                    picker.setUnSelectedTextColor(0xFF999999);

                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio((float) (1.0 / 8.0));//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // Maps stored hours back to a wheel index; a stored 8 gives 8 - 5 = 3, the
                    // fourth label. The inverse, index + 5, is applied when a row is picked.
                    int index = Tools.readSleep(getContext()) - 5;
                    picker.setSelectedIndex(index);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            if (BleHandler.getInstance(getContext()).iscon) {
                                sleepTarget = index + 5;
                                myBleService.resetSend();
                                // The sleep goal travels as a single byte, which holds the whole 5
                                // to 14 range.
                                myBleService.pushQueue(ProtocolWriter.writeForTargetSetting((byte) 0x03, 0, (byte) sleepTarget, (byte) 0x00));
                                type = 2;
                            } else {
                                Tools.showAlert3(getContext(), getString(R.string.please_connect_the_device));
                            }
                        }
                    });
                    picker.show();
                } else if (position == 4) {
                    Intent intent = new Intent(getContext(), UnitSelectActivity.class);
                    startActivity(intent);
                } else if (position == 5) {
                    Intent intent = new Intent(getContext(), WeChatSportActivity.class);
                    startActivity(intent);
                } else if (position == 6) {
                    Intent intent = new Intent(getContext(), AboutUseActivity.class);
                    startActivity(intent);
                } else if (position == 8) {
                    // Feedback mail. The log file's contents are appended after the app version
                    // when the file exists. If reading it throws, the mail is sent without the log.
                    String FILENAME = Environment.getExternalStorageDirectory().getPath() + "/MeCareLog.txt";
                    File fl = new File(FILENAME);
                    if (fl.exists()) {
                        try {
                            String fileStr = Tools.readSDFile(FILENAME);
                            // The context field is cast to MainActivity here, so this row works
                            // only while that field holds a MainActivity.
                            Tools.sendMail(((MainActivity) context), "App版本：" + Tools.getAppInfo(context) + "\n" + fileStr);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Tools.sendMail(((MainActivity) context), "App版本：" + Tools.getAppInfo(context));
                        }
                    } else {
                        Tools.sendMail(((MainActivity) context), "App版本：" + Tools.getAppInfo(context));
                    }

                } else if (position == 7) {
                    Intent intent = new Intent(getContext(), HelpActivity.class);
                    startActivity(intent);
                } else if (position == 9) {
                    //权限设置
                    Intent intent = new Intent(context, PermissionActivity.class);
                    startActivity(intent);
                } else if (position == 10) {
                    startActivity(new Intent(context, AIWebActivity.class).putExtra("title",getString(R.string.webview_protocal)).putExtra("url", "https://staticpage.health-vendor.example/app/policy/"+ NetTools.getNameFromFlavor() + "/privacy_policy_smart_" + (getString(R.string.lan).equals("cn") ? "cn":"en") + ".html"));
                }

            }
        });

        btn_login_out = view.findViewById(R.id.btn_login_out);
        btn_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
        img_userInfo = view.findViewById(R.id.img_userInfo);
        img_userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserActivity.class);
                startActivity(intent);
            }
        });
        img_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        // The locally picked photo path takes priority. The stored "headimg" value is used when
        // that path is null or blank, and Glide shows the default icon if the load fails.
        String imagePath = (String) SPUtils.get(getActivity(), "imagePath", "");

        if (imagePath == null || "".equals(imagePath.trim())) {
            imagePath = (String) SPUtils.get(getActivity(), "headimg", "");
        }
        Glide.with(getActivity()).applyDefaultRequestOptions(requestOptions).load(imagePath).into(img_head);
        if (Tools.readLogin(getActivity())) {
            String name = (String) SPUtils.get(getActivity(), "nickname", "");
            // A nickname that is empty or contains "http" is replaced by the stored "phonexxx"
            // value.
            if (name == null || "".equals(name) || name.contains("http")) {
                name = Tools.readString("phonexxx", getActivity(), "");
            }
            tv_name.setText(name);
        } else {
            tv_name.setText(getString(R.string.Not_logged_in));
        }
        // Both times are in seconds. With lastTime 930 and nowTime 1000 the gap is 70, which is
        // over 60, so a request is queued. The default of 0 makes a request whenever no time has
        // been stored.
        long nowTime = System.currentTimeMillis() / 1000;
        long lastTime = (long) SPUtils.get(getActivity(), "electricity_time", 0L);
        if (nowTime - lastTime > 60) {/*每一分钟请求一次*/
            // getInstance is tried again here, and the request is skipped if it still yields null.
            if (myBleService == null) {
                myBleService = MyBleService.getInstance();
            }
            if (myBleService != null) {
                myBleService.resetSend();
                myBleService.pushQueue(InstructTools.getElectricity());
            }
        }
    }

    @Subscribe
    public void onTargetSsttingData(TargetSettingData targetSettingData) {
        // A zero result means the band accepted the target. type selects which pending value is
        // persisted, and the list is redrawn afterwards.
        if (targetSettingData.getResult() == 0) {
            if (type == 1) {
                Tools.saveStep(step, context);
            } else if (type == 2) {
                Tools.saveSleep(sleepTarget, context);
            }
            Tools.showAlert3(context, getString(R.string.save_success));
            refView();
        } else {
            Tools.showAlert3(context, getString(R.string.save_failed));
        }

    }

    @Subscribe
    public void onPhotoDta(PhotoData photoData) {
        // Nothing changes when no photo path is stored. Otherwise the file is decoded and set on
        // the avatar directly, rather than through Glide as in onResume.
        if ("".equals(SPUtils.get(getActivity(), "imagePath", ""))) {
            return;
        }
        if (SPUtils.get(getActivity(), "imagePath", "") == null) {
            return;
        }
        Bitmap bm = BitmapFactory.decodeFile(((String) SPUtils.get(getActivity(), "imagePath", "")));
        img_head.setImageBitmap(bm);
    }

    /**
     * 判断一个字符串是否为纯数字
     *
     * @param str
     * @return true表示是纯数字，false表示非纯数字
     */
    public static boolean isNumeric(String str) {
        // Null and empty both count as non-numeric, because the pattern below would also accept an
        // empty string.
        if (str == null || str.equals("")) {
            return false;
        }
        // Accepts only the digits 0 to 9, so "123" is true while "-5", "1.5" and " 7" are false.
        // Length is not limited, so a true result does not promise that Integer.parseInt succeeds,
        // as with "99999999999".
        Pattern p = Pattern.compile("[0-9]*");
        Matcher matchResult = p.matcher(str);
        if (matchResult.matches() == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Redraws the rows after a target is saved. It does nothing until onCreateView has built the
     * adapter.
     */
    public void refView() {
        if (setAdapter != null) {
            setAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onDeviceBaseInfoData(DeviceBaseInfoData bleData) {
        if (setAdapter != null) {
            setAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        // Undoes both registrations made in onCreate. The receiver is unregistered from the
        // activity it was registered with.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (logout != null) {
            getActivity().unregisterReceiver(logout);
        }
    }

    private void logout() {
        // Clears the login flag, disconnects the band, and removes the avatar paths and token from
        // preferences before opening the login screen. The hosting MainActivity is then finished.
        Tools.saveLogin(false, getContext());
        BleHandler.getInstance(context).disBle();
        SPUtils.remove(getActivity(), "imagePath");
        SPUtils.remove(getActivity(), "headimg");
        SPUtils.remove(getActivity(), "token");
        Intent home = new Intent(getContext(), LoginActivity.class);
        startActivity(home);
        ((MainActivity) context).finish();
    }

    private void registLogout() {
        // Only an "intent.logout" broadcast reaches this receiver, and RECEIVER_NOT_EXPORTED stops
        // other apps from delivering it.
        logout = new Logout();
        IntentFilter logoutFilter = new IntentFilter();
        logoutFilter.addAction("intent.logout");
        ContextCompat.registerReceiver(getActivity(), logout, logoutFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private class Logout extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("intent.logout".equals(action)) {
                logout();
            }
        }
    }
}
