/*
 * Edits the user's profile (age, sex, height, weight, blood-pressure level, skin colour, nickname
 * and avatar) and pushes it to a connected band and, when logged in, to a web service. onCreate
 * loads stored values into the int fields, converting height and weight into the display units,
 * and the list pickers change those fields in place. save() converts them back to metric and
 * queues a ProtocolWriter packet on MyBleService. Nothing is persisted until onUserInfoEvent
 * receives a UserInfoResultData with result 0 over EventBus. Avatar changes run through camera or
 * gallery, then the ClipImageActivity crop, then an upload keyed on the stored "imagePath".
 */
package com.zalderia.health.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.addapp.pickers.common.LineConfig;
import cn.addapp.pickers.listeners.OnItemPickListener;
import cn.addapp.pickers.picker.SinglePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.HealthApplication;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.UserAdapter;
import com.zalderia.health.event.BloodPressureData;
import com.zalderia.health.event.PhotoData;
import com.zalderia.health.event.SyncData;
import com.zalderia.health.event.UserInfoResultData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.FileUtil;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.MySharedPf;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CircleImageView;
import com.zalderia.health.write.ProtocolWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jsc.kit.wheel.base.WheelItem;
import jsc.kit.wheel.dialog.ColumnWheelDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Profile screen that holds the edited values in fields until the save round trip confirms them;
 * it is its own PopupWindow dismiss listener, which undoes the background dimming of the sex
 * popup.
 */
@SuppressWarnings("ALL")
public class UserActivity extends BaseActivity implements PopupWindow.OnDismissListener {
    private static final int REQUEST_CAPTURE = 100;
    private static final int REQUEST_PICK = 101;
    private static final int REQUEST_CROP_PHOTO = 102;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 103;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 104;
    private static final int REQUEST_SCREEN = 1005;
    ListView listview;
    UserAdapter userAdapter;
    /**
     * Weight in the current display unit: kilograms when readUnit(2) is 0, pounds when it is 1;
     * save() and onUserInfoEvent convert it back.
     */
    public int kg;
    /**
     * Height in the current display unit despite its name: centimetres when readUnit(5) is 0,
     * inches when it is 1.
     */
    public int cm;
    /**
     * 0 is set by the male button and 1 by the female button of the sex popup; sent to the device
     * as a byte.
     */
    public int sex;
    public int age;
    private TextView tvNickName;
    private TextView tvNumber;
    private EditText edNickName;
    /**
     * Only updated from the edit box when hideKeyboard runs, so text typed but never committed by
     * an outside tap is not what save() sends.
     */
    public String nickName;
    private CircleImageView head_image;
    private RequestOptions requestOptions;
    private MyBleService myBleService;
    private PopupWindow popupWindow;
    private View view;
    /**
     * Passed to ClipImageActivity as "type"; it stays 1 here, which is the value that makes the
     * cropped bitmap replace the head image.
     */
    private int type = 1;
    /**
     * Blood-pressure index last picked; kept so onBloodPressureData can store it once the device
     * confirms.
     */
    private int inde = 1;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Registration must happen before any save, because both save results arrive only as
        // EventBus events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        HealthApplication.isBackground = true;
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f)
                    .init();
        } else {
            view = findViewById(R.id.view);
            Tools.setBarColor(this, view);
        }

        // A stored age of 0 means none was saved, so 20 is used; the age picker then opens at
        // index 20 - 6 = 14.
        age = Tools.readAge(this);
        if (age == 0)
            age = 20;
        sex = Tools.readSex(this);

        // Pound values are read from their own stored key rather than converted, defaulting to 145
        // lb, while kilograms default to 60.
        if (Tools.readUnit(2, this) == 0) {
            kg = Tools.readKg(this);
            if (kg == 0)
                kg = 60;
        } else {
            kg = Tools.readLbKg(this);
            if(kg == 0)
                kg = 145;
        }

        // Nickname shown on the screen comes from SPUtils key "nickname", empty when never saved.
        String nnn= (String) SPUtils.get (this, "nickname", "");
        nickName = nnn;

        if (Tools.readUnit(5, this) == 1) {
            // Stored height is always centimetres, so inches are derived with rounding: 170 cm
            // gives 170 / 2.54 = 66.93, plus 0.5 is 67.43, cast to 67.
            cm = (int) (Tools.readCm(this) / 2.54f + 0.5);
            if (cm == 0)
                cm = 67;
        } else {
            cm = Tools.readCm(this);
            if (cm == 0)
                cm = 170;
        }

        changeTitle(getString(R.string.personal_info));

        // Saving is blocked by the fast-click guard and needs a connected BleHandler, since save()
        // starts by queuing a device packet.
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Tools.isFastClick()) {
                    BleHandler bleHandler = BleHandler.getInstance(UserActivity.this);
                    if (bleHandler.iscon)
                        save();
                    else
                        Tools.showAlert3(UserActivity.this, getString(R.string.please_connect_the_device));
                }
            }
        });
        showBack();
        edNickName = findViewById(R.id.ed_user_nickname);
        tvNickName = findViewById(R.id.tv_user_nickname);
        tvNumber = findViewById(R.id.user_number);
        tvNickName.setText(nickName);
        // Swaps the read-only name for the edit box, seeds it with the current text and opens the
        // soft keyboard; the value returns to tvNickName in hideKeyboard.
        tvNickName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvNickName.setVisibility(View.GONE);
                edNickName.setVisibility(View.VISIBLE);
                nickName = tvNickName.getText().toString().trim();
                edNickName.setText(nickName);
                edNickName.setFocusable(true);
                edNickName.setFocusableInTouchMode(true);
                edNickName.requestFocus();
                //打开软键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(edNickName, 0);
            }
        });
        findViewById(R.id.lay_item_qr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UserActivity.this, MyQRCodeActivity.class));
            }
        });
        // When logged in, the stored account is shown only if it looks like an 11-digit number
        // starting with "1" or contains "@"; otherwise the field keeps its layout text.
        if (Tools.readLogin(UserActivity.this)) {
            String phone = Tools.readString("phonexxx", UserActivity.this, "");
            if ((phone.startsWith("1") && phone.length() == 11) || phone.contains("@"))
                tvNumber.setText(phone);
        } else
            tvNumber.setText(getString(R.string.Not_logged_in));

        requestOptions = new RequestOptions().error(R.drawable.icon_head);
        requestOptions = requestOptions.apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.icon_head);
        head_image = findViewById(R.id.head_image1);
        // A locally cropped avatar path wins; the "headimg" value is the fallback, and Glide shows
        // icon_head while loading or on error.
        String tu= (String) SPUtils.get (UserActivity.this, "imagePath", "");
        String tt;
        if (tu == null || "".equals(tu.trim()))
            tt = (String) SPUtils.get (UserActivity.this, "headimg", "");
        else
            tt = tu;
        Glide.with(this).applyDefaultRequestOptions(requestOptions)
                .load(tt).into(head_image);
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadHeadImage();
            }
        });
        listview = findViewById(R.id.listview);
        // The order of these rows is the position index the item click listener switches on: 0
        // age, 1 sex, 2 height, 3 weight, 4 blood level, 5 skin colour.
        List<String> stringList = new ArrayList<>();
        stringList.add(getString(R.string.age));
        stringList.add(getString(R.string.sex));
        stringList.add(getString(R.string.height));
        stringList.add(getString(R.string.weight));
        stringList.add(getString(R.string.blood_level));
        stringList.add(getString(R.string.skin_color));
        userAdapter = new UserAdapter(UserActivity.this, stringList);
        listview.setAdapter(userAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ages 6 to 120 are offered (the loop stops before 121), so list index and age
                // differ by 6.
                if (i == 0) {
                    List<String> leftList = new ArrayList<>();
                    for (int j = 6; j < 121; j++) {
                        leftList.add("" + j);
                    }
                    SinglePicker picker = new SinglePicker<>(UserActivity.this, leftList);
                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33B5E5);
                    picker.setTopLineHeight(1);
                    picker.setTitleText(getString(R.string.pls_select));//年龄
                    picker.setTitleTextColor(0xFF999999);
                    picker.setTitleTextSize(12);
                    picker.setCancelTextColor(0xFF33B5E5);
                    picker.setCancelTextSize(13);
                    picker.setSubmitTextColor(0xFF33B5E5);
                    picker.setSubmitTextSize(13);
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setSelectedTextColor(0xFFEE0000);
                    picker.setUnSelectedTextColor(0xFF999999);
                    LineConfig config = new LineConfig();
                    config.setColor(0xFFEE0000);//线颜色
                    config.setAlpha(140);//线透明度
                    config.setRatio(1.0f / 8.0f);//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // Preselection assumes the current age lies in 6..120, the only values the
                    // list holds.
                    picker.setSelectedIndex(age - 6);
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // Only the field changes here; the adapter redraw shows it, and
                            // storage waits for a confirmed save.
                            age = index + 6;
                            userAdapter.notifyDataSetChanged();
                        }
                    });
                    picker.show();
                } else if (i == 1) {
                    openPopupWindow(view);
                } else if (i == 2) {
                    List<String> leftList = new ArrayList<>();
                    // Metric list runs 100 to 250 cm, so index = cm - 100; a height of 170 opens
                    // at index 70.
                    if (Tools.readUnit(5, UserActivity.this) == 0) {
                        for (int j = 100; j < 251; j++) {
                            leftList.add(j + "cm");
                        }
                        SinglePicker picker = new SinglePicker<>(UserActivity.this, leftList);
                        picker.setCanLoop(false);//禁用循环
                        picker.setTopBackgroundColor(0xFFEEEEEE);
                        picker.setTopHeight(50);
                        picker.setTopLineColor(0xFF33B5E5);
                        picker.setTopLineHeight(1);
                        picker.setSubmitText(getString(R.string.ok));
                        picker.setTitleText(getString(R.string.pls_select));//身高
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
                        config.setRatio(1.0f / 8.0f);//线比率
                        picker.setLineConfig(config);
                        picker.setItemWidth(200);
                        picker.setBackgroundColor(0xFFE1E1E1);
                        // Requires cm to be in 100..250 for the preselection to match a row.
                        picker.setSelectedIndex(cm - 100);
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                if (Tools.readUnit(5, UserActivity.this) == 0) {
                                    cm = index + 100;
                                } else {
                                    cm = (int) Math.ceil(39.370078740157481) + index;
                                }
                                userAdapter.notifyDataSetChanged();
                            }
                        });
                        picker.show();
                    } else {
                        // Inch list starts at Math.ceil(39.370078740157481) = 40 and stops before
                        // 98, giving 40..97 in, the same bounds showDialog accepts.
                        for (int j = (int) Math.ceil(39.370078740157481); j < 98; j++) {
                            leftList.add(j + "in");
                        }
                        SinglePicker picker = new SinglePicker<>(UserActivity.this, leftList);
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
                        config.setRatio(1.0f / 8.0f);//线比率
                        picker.setLineConfig(config);
                        picker.setItemWidth(200);
                        picker.setBackgroundColor(0xFFE1E1E1);
                        if (Tools.readUnit(5, UserActivity.this) == 0) {
                            picker.setSelectedIndex(cm - 100);
                        } else {
                            // Index is inches minus 40, so the default 67 in opens at index 27.
                            picker.setSelectedIndex(cm - (int) Math.ceil(39.370078740157481));
                        }
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                if (Tools.readUnit(5, UserActivity.this) == 0) {
                                    cm = index + 100;
                                } else {
                                    // Maps the picked index back by adding the list start of 40;
                                    // index 27 gives 67 in.
                                    cm = (int) Math.ceil(39.370078740157481) + index;
                                }
                                userAdapter.notifyDataSetChanged();
                            }
                        });
                        picker.show();
                    }
                } else if (i == 3) {
                    List<String> leftList = new ArrayList<>();

                    // Kilogram list runs 30 to 200, index = kg - 30; the default 60 kg opens at
                    // index 30.
                    if (Tools.readUnit(2, UserActivity.this) == 0) {
                        for (int j = 30; j < 201; j++) {
                            leftList.add(j + "kg");
                        }
                        SinglePicker picker = new SinglePicker<>(UserActivity.this, leftList);
                        picker.setCanLoop(false);//禁用循环
                        picker.setTopBackgroundColor(0xFFEEEEEE);
                        picker.setTopHeight(50);
                        picker.setTopLineColor(0xFF33B5E5);
                        picker.setTopLineHeight(1);
                        picker.setTitleText(getString(R.string.pls_select));//kg
                        picker.setSubmitText(getString(R.string.ok));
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
                        config.setRatio(1.0f / 8.0f);//线比率
                        picker.setLineConfig(config);
                        picker.setItemWidth(200);
                        picker.setBackgroundColor(0xFFE1E1E1);
                        picker.setSelectedIndex(kg - 30);
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                if (Tools.readUnit(2, UserActivity.this) == 1)
                                    kg = (int) Math.ceil(66.66666666666667) + index;
                                else
                                    kg = index + 30;
                                userAdapter.notifyDataSetChanged();
                            }
                        });
                        picker.show();
                    } else {
                        // Pound list starts at Math.ceil(66.66666666666667) = 67 and stops before
                        // 446, giving 67..445 lb.
                        for (int j = (int) Math.ceil(66.66666666666667); j < 446; j++) {
                            leftList.add(j + "lb");
                        }
                        SinglePicker picker = new SinglePicker<>(UserActivity.this, leftList);
                        picker.setCanLoop(false);//禁用循环
                        picker.setTopBackgroundColor(0xFFEEEEEE);
                        picker.setTopHeight(50);
                        picker.setTopLineColor(0xFF33B5E5);
                        picker.setTopLineHeight(1);
                        picker.setTitleText(getString(R.string.pls_select));
                        picker.setSubmitText(getString(R.string.ok));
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
                        config.setRatio(1.0f / 8.0f);//线比率
                        picker.setLineConfig(config);
                        picker.setItemWidth(200);
                        picker.setBackgroundColor(0xFFE1E1E1);
                        if (Tools.readUnit(2, UserActivity.this) == 1)
                            picker.setSelectedIndex(kg - (int) Math.ceil(66.66666666666667));
                        else {
                            picker.setSelectedIndex(kg - 30);
                        }
                        picker.setOnItemPickListener(new OnItemPickListener<String>() {
                            @Override
                            public void onItemPicked(int index, String item) {
                                if (Tools.readUnit(2, UserActivity.this) == 1)
                                    kg = (int) Math.ceil(66.66666666666667) + index;
                                else
                                    kg = index + 30;
                                userAdapter.notifyDataSetChanged();
                            }
                        });
                        picker.show();
                    }
                } else if (i == 4) {
                    // The five levels are sent to the device as their list index 0..4, the same
                    // index stored under "bp".
                    List<String> resultList = new ArrayList<>();
                    resultList.add(UserActivity.this.getString(R.string.Lows));
                    resultList.add(UserActivity.this.getString(R.string.normal));
                    resultList.add(UserActivity.this.getString(R.string.Slightly_High));
                    resultList.add(UserActivity.this.getString(R.string.Moderately_High));
                    resultList.add(UserActivity.this.getString(R.string.Severely_High));

                    SinglePicker picker = new SinglePicker<>(UserActivity.this, resultList);
                    picker.setCanLoop(false);//禁用循环
                    picker.setTopBackgroundColor(0xFFEEEEEE);
                    picker.setTopHeight(50);
                    picker.setTopLineColor(0xFF33B5E5);
                    picker.setTopLineHeight(1);
                    picker.setSubmitText(getString(R.string.ok));
                    picker.setTitleText(getString(R.string.pls_select));//血压选择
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
                    config.setRatio(1.0f / 8.0f);//线比率
                    picker.setLineConfig(config);
                    picker.setItemWidth(200);
                    picker.setBackgroundColor(0xFFE1E1E1);
                    // Opens on the stored "bp" index, which is 1 (the second entry) when none has
                    // been saved.
                    picker.setSelectedIndex(Tools.readInt("bp", UserActivity.this, 1));
                    picker.setOnItemPickListener(new OnItemPickListener<String>() {
                        @Override
                        public void onItemPicked(int index, String item) {
                            // Unlike the other rows, a pick here is sent at once through saveBP,
                            // and the index is kept until the device result arrives.
                            inde = index;
                            saveBP(index);
                        }
                    });
                    picker.show();
                } else if (i == 5) {
                    // The result code is not checked; on return REQUEST_SCREEN only redraws the
                    // list so the adapter can show the new choice.
                    Intent intent = new Intent(_context, UserSkinSelectActivity.class);
                    startActivityForResult(intent, REQUEST_SCREEN);
                }
            }
        });
    }

    /**
     * Builds a feet-and-inches wheel for height in inches; the dialog is shown before its items
     * are set, and it returns the dialog to the caller.
     */
    private ColumnWheelDialog showDialog() {
        ColumnWheelDialog dialog = new ColumnWheelDialog<>(this);
        dialog.show();
        dialog.setTextSize(getResources().getDisplayMetrics().density * 16F);
        dialog.setItemVerticalSpace((int) (getResources().getDisplayMetrics().density * 25F));
        dialog.setTitle(getString(R.string.pls_select));
        dialog.setCancelButton(getString(R.string.cancel), null);
        dialog.setUnit("ft", "in", "", "", "", true);
        dialog.setOKButton(getString(R.string.ok), new ColumnWheelDialog.OnClickCallBack<WheelItem, WheelItem, WheelItem, WheelItem, WheelItem>() {

            @Override
            public boolean callBack(View v, WheelItem col1, WheelItem col2, WheelItem col3, WheelItem col4, WheelItem col5) {
                // Total inches are feet * 12 + inches, so 5 ft 7 in gives 67.
                int cmData = Integer.parseInt(col1.getShowText()) * 12 + Integer.parseInt(col2.getShowText());
                // Only 40..97 in is accepted, matching the inch picker list; anything else leaves
                // cm unchanged and shows a toast.
                if (cmData <= 97 && cmData >= 40) {
                    cm = cmData;
                    userAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(UserActivity.this, UserActivity.this.getString(R.string.height_is_error), Toast.LENGTH_LONG).show();
                }
                return false;
            }

        });
        // Feet 0..8 and inches 0..11; the last three columns each hold a single "0" entry.
        dialog.setItems(initItems(0, 8), initItems(0, 11), initItems(0, 0), initItems(0, 0), initItems(0, 0));
        // Splits the current inches back into columns: 67 selects 5 ft and 7 in.
        dialog.setSelected(cm / 12, cm % 12, 0, 0, 0);
        return dialog;
    }

    /**
     * Builds labels for an inclusive range, so (0, 8) yields nine items and (0, 0) yields one.
     */
    private WheelItem[] initItems(int start, int end) {
        WheelItem[] items = new WheelItem[end - start + 1];
        for (int j = start; j <= end; j++) {
            items[j - start] = new WheelItem(j + "");
        }
        return items;
    }

    /**
     * Sends the edited profile in metric units; nothing is stored locally here, that happens in
     * onUserInfoEvent when the result event arrives.
     */
    public void save() {
        int cmf = cm;
        int kgf = kg;
        if (Tools.readUnit(5, UserActivity.this) == 1) {
            // Inches back to centimetres with rounding: 67 * 2.54 = 170.18, plus 0.5 is 170.68,
            // cast to 170.
            cmf = (int) (cm * 2.54f + 0.5f);
        }
        if (Tools.readUnit(2, UserActivity.this) == 1) {
            // Pounds to kilograms with a 0.45 factor: 145 * 0.45 = 65.25, plus 0.5 is 65.75, cast
            // to 65.
            kgf = (int) (kg * 0.45f + 0.5f);
        }
        // The packet is queued only when the writer returns non-null; age and sex are narrowed to
        // bytes.
        byte[] userinfoRequest = ProtocolWriter.writeForUserInfoSetting(cmf, kgf, (byte) sex, (byte) age);
        if (userinfoRequest != null) {
            myBleService.pushQueue(userinfoRequest);
        }
        // The device packet is queued for every user, but the server update only runs when logged
        // in.
        if(!Tools.readLogin(this)) return;
        String deviceName = "";
        // The device name stays empty when no device is held or it reports no name.
        if (BleHandler.getInstance(this).myDevice != null) {
            if (BleHandler.getInstance(this).myDevice.getName() != null) {
                deviceName = BleHandler.getInstance(this).myDevice.getName();
            }
        }

        // Height and weight go to the server in the same metric values as the device packet, all
        // as strings, while age is sent unconverted.
        Map<String, Object> map = new HashMap<>();
        map.put("token", SPUtils.get (this, "token", ""));
        map.put("age","" + age);
        map.put("devId", MySharedPf.getInstance(getApplicationContext()).getUid());
        map.put("deviceName", deviceName);
        map.put("height", "" + cmf);
        map.put("nickName", "" + nickName);
        map.put("sex", "" + sex);
        map.put("weight", "" + kgf);
        HttpUtils.getInstance().postMsgAsynHttp(this, "https://web-api.healthapp.example/smartam/updateUserInfo", map, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String url) {

            }
        });
    }

    /**
     * Sends the picked blood-pressure index straight to the device; it is skipped when no service
     * instance was obtained.
     */
    public void saveBP(int value) {
        if (myBleService == null)
            return;
        byte[] userinfoRequest = ProtocolWriter.writeForBloodPressure((byte) value);
        myBleService.pushQueue(userinfoRequest);
    }

    /**
     * Runs when a UserInfoResultData is posted; result 0 means success, and only then are the
     * edited values written to storage.
     */
    @Subscribe
    public void onUserInfoEvent(UserInfoResultData event) {
        if (event.getResult() == 0) {
            Tools.showAlert3(UserActivity.this, getString(R.string.save_success));
            Tools.saveAge(age, this);
            Tools.saveSex(sex, this);
            SPUtils.put(_context, "nickname", nickName);
            // Centimetres are the stored form, so inch values are converted the same way save()
            // does.
            if (Tools.readUnit(5, UserActivity.this) == 1) {
                Tools.saveCm((int) (cm * 2.54f + 0.5f), this);
            } else {
                Tools.saveCm(cm, this);
            }
            // Both units are stored on success: in pound mode the raw pounds and the kilo
            // conversion; in kilo mode 60 kg also stores 60 / 0.45 = 133.33, plus 0.5, cast to 133
            // lb.
            if (Tools.readUnit(2, UserActivity.this) == 1) {
                Tools.saveLbKg(kg, this);
                Tools.saveKg((int) (kg * 0.45f + 0.5f), this);
            } else {
                Tools.saveLbKg((int) (kg / 0.45f + 0.5f), this);
                Tools.saveKg(kg, this);
            }
            HealthApplication.isBackground = false;
            // The first successful save clears the first-load flag and posts SyncData once.
            if (Tools.readIsFirstLoad(this)) {
                Tools.saveIsFirstLoad(false, this);
                EventBus.getDefault().post(new SyncData());
            }
            // The screen closes on both success and failure, so a failed save discards the unsaved
            // edits.
            finish();
        } else {
            Tools.showAlert3(UserActivity.this, getString(R.string.save_failed));
            finish();
        }
    }

    /**
     * Persists the pending blood-pressure index only when the posted result is 0; other results
     * leave the stored "bp" unchanged.
     */
    @Subscribe
    public void onBloodPressureData(BloodPressureData event) {
        if (event.getResult() == 0) {
            Tools.saveInt("bp", inde, this);
            userAdapter.notifyDataSetChanged();
            Tools.showAlert3(UserActivity.this, getString(R.string.save_success));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set in onCreate and stops EventBus delivery, so results that arrive
        // after leaving are not handled here.
        HealthApplication.isBackground = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the sex chooser at the bottom of the screen and dims the window; the guard stops a
     * second popup while one is already up.
     */
    private void openPopupWindow(final View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View vContent = LayoutInflater.from(this).inflate(R.layout.dialog_sex, null);
        popupWindow = new PopupWindow(vContent,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background lets the focusable popup close on an outside touch and trigger
        // onDismiss.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);//子控件会获取到焦点
        popupWindow.setOutsideTouchable(true); //外部触摸会被获取到，其他地方无反应
        popupWindow.setAnimationStyle(R.style.PopupWindow);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // 在底部显示
        setOnPopupViewClick(vContent);
        // Routes dismissal to this activity's onDismiss, which restores full window alpha after
        // the 0.5 set just below.
        popupWindow.setOnDismissListener(this);
        setBackgroundAlpha(0.5f);
    }

    /**
     * Each choice sets sex, redraws the list and dismisses, which in turn restores the window
     * alpha through onDismiss.
     */
    private void setOnPopupViewClick(View view) {
        //男
        TextView btnPhoto = view.findViewById(R.id.tv_male);
        btnPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 0;
                userAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        //女
        TextView btnCamera = view.findViewById(R.id.tv_female);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = 1;
                userAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        TextView btnCancel = view.findViewById(R.id.tv_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void setBackgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window; 0.5 dims it behind a popup and 1
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onDismiss() {
        // Called for the sex popup only; the avatar popup restores alpha with its own listener.
        setBackgroundAlpha(1f);
    }

    /**
     * Resumes the action that asked for permission, and only when the first result was granted; a
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Camera permission is requested with this code in uploadHeadImage, so this branch opens
        // the camera.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {//从相机获取图片
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoCamera();
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE) {//从相册获取图片
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoPhoto();
            }
        }
    }

    /**
     * Target file for the camera, set in gotoCamera and read when REQUEST_CAPTURE returns; it must
     * survive between those two calls.
     */
    private File tempFile;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAPTURE: //调用相机后返回
                System.out.println("user-------打开相机返回--tempFile==" + tempFile);
                if (resultCode == RESULT_OK) {
                    // The camera returns no URI, so the prepared file is what gets cropped;
                    // nothing happens if no file was prepared.
                    if (tempFile != null) {
                        Uri uri = Uri.fromFile(tempFile);
                        gotoClipActivity(uri);
                    }
                }
                break;
            case REQUEST_PICK:  //直接从相册获取
                if (resultCode == RESULT_OK) {
                    // The picked image's URI goes straight to the crop screen; gotoClipActivity
                    // returns early when it is null.
                    gotoClipActivity(data.getData());
                }
                break;
            case REQUEST_CROP_PHOTO:  //裁剪头像返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    if (uri == null) {
                        return;
                    }
                    // The crop result is turned into a file path, which is used both to show the
                    // bitmap and as the upload file.
                    final String cropImagePathhh = FileUtil.getRealFilePathFromUri(this, uri);
                    Bitmap cropImage = BitmapFactory.decodeFile(cropImagePathhh);
                    if (type == 1) {
                        head_image.setImageBitmap(cropImage);
                    }
                    // Upload runs only with a usable path; an empty or null path skips it, and the
                    // image may still have been shown above.
                    if (cropImagePathhh != null && !"".equals(cropImagePathhh)) {
                        HttpUtils.getInstance().upload(this, "https://web-api.healthapp.example/smartam/avatar", "headImg", new File(cropImagePathhh), new HttpUtils.HttpCallback() {

                            @Override
                            public void onSuccess(String url) {
                                // After a successful upload the previously stored local avatar
                                // file is deleted and the new crop path replaces it in
                                // "imagePath", the key onCreate prefers when loading.
                                if (url != null) {
                                    String tu = (String) SPUtils.get(UserActivity.this, "imagePath", "");
                                    if (!"".equals(tu)) {
                                        File file = new File(tu);
                                        if (file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                    }
                                    SPUtils.put(UserActivity.this, "imagePath", cropImagePathhh);
                                }
                            }
                        });

                    }
                    // Posted as soon as the upload has been started, without waiting for its
                    // callback, so listeners may run before the server has the new image.
                    EventBus.getDefault().post(new PhotoData());
                }
                break;
            case REQUEST_SCREEN:
                // Redraws the list whatever the skin screen returned.
                userAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Starts the crop screen for the chosen image; its result comes back as REQUEST_CROP_PHOTO in
     * onActivityResult.
     */
    public void gotoClipActivity(Uri uri) {
        if (uri == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, ClipImageActivity.class);
        intent.putExtra("type", type);
        intent.setData(uri);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
    }


    /**
     * Shows the camera / gallery / cancel sheet, dimming the window while it is open and restoring
     * it on dismiss; each button dismisses the sheet after acting.
     */
    private void uploadHeadImage() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow, null);
        final TextView btn_camera = (TextView) view.findViewById(R.id.btn_camera);
        final TextView btn_photo = (TextView) view.findViewById(R.id.btn_photo);
        TextView btn_cancel = (TextView) view.findViewById(R.id.btn_cancel);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        popupWindow.setOutsideTouchable(true);
        View parent = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        //popupWindow在弹窗的时候背景半透明
        final WindowManager.LayoutParams params = getWindow().getAttributes();
        // These same params are kept by the dismiss listener, which sets alpha back to 1.0 on
        // them.
        params.alpha = 0.5f;
        getWindow().setAttributes(params);
        //popupWindow隐藏时恢复屏幕正常透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera permission a request is made and the camera opens later from
                // onRequestPermissionsResult; the sheet closes either way.
                if (ContextCompat.checkSelfPermission(UserActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.CAMERA}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoCamera();
                }
                popupWindow.dismiss();
            }
        });
        btn_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gallery access needs read-storage permission; a granted request resumes in
                // gotoPhoto from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(UserActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(UserActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
                } else {
                    gotoPhoto();
                }
                popupWindow.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    private void gotoPhoto() {
        Log.d("UserActivity", "*****************打开图库********************");
        //跳转到调用系统图库页面
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Wraps the pick intent in a chooser; the chosen image returns under REQUEST_PICK.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.please_select_photo)), REQUEST_PICK);
    }

    /**
     * Prepares a timestamp-named jpg under DCIM/image on external storage and asks the camera to
     * write into it; the file is found again through tempFile.
     */
    private void gotoCamera() {
        Log.d("UserActivity", "*****************打开相机********************");
        //用于保存调用相机拍照后所生成的文件
        tempFile = new File(FileUtil.checkDirPath(Environment.getExternalStorageDirectory().getPath() + "/DCIM/image/"), System.currentTimeMillis() + ".jpg");
        //跳转到调用系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.zalderia.healthd.fileProvider", tempFile));
        } else {    //否则使用Uri.fromFile(file)方法获取Uri
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * On every touch-down, an outside tap while an EditText has focus commits the nickname and
     * hides the keyboard; the event is still passed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v     焦点所在view
     * @param event
     * @return 是否需要隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch falls outside its
        // window bounds; edges count as outside because the checks are strict.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Besides hiding the keyboard, this is the commit step for the nickname: it swaps the edit box
     * back to the text view and copies the trimmed text into nickName.
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
            tvNickName.setVisibility(View.VISIBLE);
            edNickName.setVisibility(View.GONE);
            // Whatever was typed, an empty string included, becomes nickName, and save() sends it.
            nickName = edNickName.getEditableText().toString().trim();
            tvNickName.setText(nickName);
        }
    }
}
