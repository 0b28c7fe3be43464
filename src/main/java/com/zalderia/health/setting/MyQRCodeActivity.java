package com.zalderia.health.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.CircleImageView;
import com.zalderia.health.zxing.util.QrImageUtil;

/**
 * The user's own QR code: it holds the account name ("phonexxx"), the name friends are added by.
 */
public class MyQRCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.my_qrcode));
        showBack();

        String imagePath = (String) SPUtils.get(this, "imagePath", "");
        if (imagePath == null || "".equals(imagePath.trim())) {
            imagePath = (String) SPUtils.get(this, "headimg", "");
        }
        RequestOptions options = new RequestOptions().error(R.drawable.icon_head).placeholder(R.drawable.icon_head)
                .apply(RequestOptions.circleCropTransform());
        Glide.with(this).applyDefaultRequestOptions(options).load(imagePath).into((CircleImageView) findViewById(R.id.qr_head));

        TextView tvName = findViewById(R.id.qr_name);
        TextView tvHint = findViewById(R.id.qr_hint);
        ImageView imgQr = findViewById(R.id.qr_image);
        String account = Tools.readString("phonexxx", this, "");
        if (!Tools.readLogin(this) || account == null || account.isEmpty()) {
            tvName.setText(getString(R.string.Not_logged_in));
            tvHint.setVisibility(View.GONE);
            imgQr.setVisibility(View.GONE);
            return;
        }
        String nickname = (String) SPUtils.get(this, "nickname", "");
        tvName.setText(nickname == null || nickname.isEmpty() ? account : nickname);
        int size = (int) (250 * getResources().getDisplayMetrics().density);
        Bitmap qr = QrImageUtil.createQRImage(this, account, null, size, size);
        if (qr != null) {
            imgQr.setImageBitmap(qr);
        }
    }
}
