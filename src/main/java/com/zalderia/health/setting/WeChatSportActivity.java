/*
 * Binds the connected band to a WeChat sports service and shows the QR code the server returns.
 * accredit posts the band's MAC address, the saved token and a product id to one of three
 * authorize endpoints, tagging the request with a message code. The reply is parsed with Gson and
 * passed to a main-thread handler, which draws a QR image from the result's data when present and
 * then updates the bind button. On opening, a status request runs without alerts. The Bind button
 * and the "rebinding" link appended to two texts issue bind and refresh requests that do show
 * alerts.
 */
package com.zalderia.health.setting;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.model.NetResult;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.DialogUtils;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.ToastUtil;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.tools.Utils;
import com.zalderia.health.zxing.util.QrImageUtil;

import java.util.HashMap;
import java.util.Map;

public class WeChatSportActivity extends BaseActivity {
    private Button btn_banding;
    private TextView tv_content;
    private LinearLayout ly_old;
    private Dialog mLoading;
    private ImageView imageView;
    /**
     * These message codes route replies in the handler. REACCREDIT and ACCREDIT show a result
     * alert, and ACCREDITSTATE updates the button silently.
     */
    private static final int REACCREDIT = 1001;
    private static final int ACCREDIT = 1002;
    private static final int ACCREDITSTATE = 1003;

    /**
     * Because this handler is bound to the main looper, handleMessage may update views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every reply that carries an object, including the status check, first tries to draw
            // a QR code from its data. Any exception here is printed, and the switch below still
            // runs.
            if (msg.obj != null) {
                try {
                    NetResult result = (NetResult) msg.obj;
                    System.out.println("chong-----data==" + result.data);
                    createQr(result.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            switch (msg.what) {
                case REACCREDIT:
                // A refresh reply falls through to the bind case and is handled identically.
                case ACCREDIT:
                    updateUI((NetResult) msg.obj, true);
                    break;
                case ACCREDITSTATE:
                    updateUI((NetResult) msg.obj, false);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sport);
        showBack();
        initViews();
        initDatas();
        // initViews must run first, because setSpan uses tv_content and accredit shows mLoading.
        // getDefaultData comes last so the status request starts with every view ready.
        setSpan((TextView) findViewById(R.id.tv_method5), getString(R.string.method_5));
        setSpan(tv_content, getString(R.string.wechat_qr_content));
        getDefaultData();
    }

    private void initViews() {
        btn_banding = (Button) findViewById(R.id.btn_banding);
        mLoading = DialogUtils.createLoadingDialog(this);
        imageView = (ImageView) findViewById(R.id.wechat_qr_img);
        tv_content = (TextView) findViewById(R.id.wechar_qr_content);
        ly_old = (LinearLayout) findViewById(R.id.wechar_old_ly);
    }

    private void initDatas() {
        changeTitle(getString(R.string.WeChat_Sports));
        DialogUtils.setTiltle(getString(R.string.bind));

        if (NetTools.isMecare()) {
            ImmersionBar.with(this)
                    .statusBarDarkFont(true, 0.2f)
                    .navigationBarDarkIcon(true, 0.2f)
                    .navigationBarColor(R.color.transparent)
                    .init();
        } else {
            Tools.setBarColor(WeChatSportActivity.this, findViewById(R.id.view));
        }
        // The button does no connection or network check itself. accredit quietly does nothing
        // when no device address is known.
        btn_banding.setOnClickListener(v -> accredit("https://web-api.example/wechat/iot/device/authorize", ACCREDIT));
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so Android may still run its
                // default long-press handling after the save.
                saveImage();
                return false;
            }
        });
    }

    private void setSpan(TextView tv, String text) {
        // Only the appended rebinding text becomes coloured and clickable. For example, with a
        // 10-character text and a 4-character suffix, both spans cover positions 10 to 14.
        String span = text + getString(R.string.rebinding);
        SpannableString ss = new SpannableString(span);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#0099EE"));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                BleHandler.getInstance(WeChatSportActivity.this);
                if (BleHandler.iscon) {
                    if (Tools.isNetworkAvailable(WeChatSportActivity.this)) {
                        mLoading.show();
                        accredit("https://web-api.example/wechat/iot/device/authorize/refresh", REACCREDIT);
                    } else {
                        Tools.showAlert3(WeChatSportActivity.this, getString(R.string.The_current_network_is_not_available));
                    }
                } else {
                    Tools.showAlert3(WeChatSportActivity.this, getString(R.string.please_connect_the_device));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去掉下划线
            }
        };
        ss.setSpan(foregroundColorSpan, text.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, text.length(), ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(ss);
    }

    /**
     * Runs once on open. The ACCREDITSTATE code makes its result update the button without an
     * alert.
     */
    private void getDefaultData() {
        BleHandler.getInstance(this);
        if (BleHandler.iscon) {
            if (Tools.isNetworkAvailable(this)) {
                accredit("https://web-api.example/wechat/iot/device/authorize/getstatic", ACCREDITSTATE);
            } else {
                Tools.showAlert3(this, getString(R.string.The_current_network_is_not_available));
            }
        } else {
            Tools.showAlert3(this, getString(R.string.please_connect_the_device));
        }
    }

    public static String format(String str) {
        // Removes every character in the class, including ASCII and full-width punctuation and
        // '-'. For example, "AA:BB-CC" becomes "AABBCC".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？|-]";
        return str.replaceAll(regEx, "");
    }

    public void accredit(String type, final int what) {
        // When no device or address is known, no request is made and the loading dialog is not
        // shown.
        if (BleHandler.getInstance(this).myDevice != null) {
            if (BleHandler.getInstance(this).myDevice.getAddress() != null) {
                mLoading.show();
                Map<String, String> params = new HashMap<>();
                params.put("mac", BleHandler.getInstance(this).myDevice.getAddress());
                // An empty token is sent if none was ever stored.
                params.put("token", (String) SPUtils.get(_context, "token", ""));
                // The product id depends on which app variant NetTools.isMecare reports.
                params.put("wxProductId", NetTools.isMecare() ? "<WX_PRODUCT_ID_MECARE>" : "<WX_PRODUCT_ID>");
                HttpUtils.getInstance().postMsgAsynHttp(WeChatSportActivity.this, type, params, new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String data) {
                        try {
                            Gson gson = new Gson();
                            // Posting through the handler moves the parsed result to the main
                            // thread. On malformed JSON an empty message is posted, so updateUI
                            // treats that reply as a failed bind.
                            handler.sendMessage(handler.obtainMessage(what, gson.fromJson(data, NetResult.class)));
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(what);
                        }
                    }
                });
            }
        }
    }

    /**
     * Every branch dismisses the loading dialog. A missing result and a nonzero code both reset
     * the button to a clickable "bind".
     */
    private void updateUI(NetResult result, boolean isToast) {
        if (result == null) {
            btn_banding.setText(getString(R.string.bind));
            btn_banding.setClickable(true);
            mLoading.dismiss();
            if (isToast) {
                Tools.showAlert3(WeChatSportActivity.this, getString(R.string.Failure_of_binding));
            }
        } else {
            // Code 0 means bound. The button then reads "binded" and stops taking clicks, so the
            // bind request cannot be repeated until a later failure resets it.
            if (result.code == 0) {
                btn_banding.setText(getString(R.string.binded));
                btn_banding.setClickable(false);
                mLoading.dismiss();
                if (isToast) {
                    Tools.showAlert3(WeChatSportActivity.this, getString(R.string.binding_success));
                }
            } else {
                btn_banding.setText(getString(R.string.bind));
                btn_banding.setClickable(true);
                mLoading.dismiss();
                if (isToast) {
                    Tools.showAlert3(WeChatSportActivity.this, getString(R.string.Failure_of_binding));
                }
            }
        }
    }

    private void createQr(String modelExt) {
        if (modelExt != null && !modelExt.isEmpty()) {
            // The image is 250 dp square converted to pixels. For example, a display density of
            // 2.0 gives 500 × 500 px.
            Bitmap bcmp = QrImageUtil.createQRImage(this, modelExt, null, (int) (250 * getResources().getDisplayMetrics().density), (int) (250 * getResources().getDisplayMetrics().density));
            if (bcmp != null) {
                imageView.setImageBitmap(bcmp);
                tv_content.setVisibility(View.VISIBLE);
                ly_old.setVisibility(View.GONE);
                // The share icon appears only after a QR code has been drawn successfully.
                showRightImage(R.mipmap.fenxiang, new MyOnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.share(WeChatSportActivity.this, getString(R.string.WeChat_Sports));
                    }
                });
            }
        }
    }

    private void saveImage() {
        // Stores the bitmap from Utils.myShot in MediaStore, using the WeChat_Sports string as
        // both title and description. The return value is the new image's URI as a string.
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), Utils.myShot(this), getString(R.string.WeChat_Sports), getString(R.string.WeChat_Sports));
        // insertImage returns null when the image could not be stored
        if (url == null) {
            return;
        }
        // The saved path is shown only when the returned URI resolves to a file path.
        String filePath = Utils.getRealPathFromURI(this, Uri.parse(url));
        if (filePath != null){
            ToastUtil.getInstance(this).getToast( getString(R.string.wechat_save_qr_path) + filePath );
        }
    }
}
