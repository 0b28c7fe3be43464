/*
 * Shows a title-less tip dialog from the dialog_bmdtip layout, sized to most of the screen;
 * tapping txtOk closes it and stores true under the preference key "bmdtip".
 */
package com.zalderia.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalderia.health.R;
import com.zalderia.health.tools.MySharedPf;

public class TipsDialog extends Dialog {
    private Context context;
    public TipsDialog(Context context) {
        super(context);
        // Requested in the constructor so it comes before the setContentView call that onCreate
        // makes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_bmdtip, null);

        view.findViewById(R.id.txtOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The flag is written after dismiss, so it is only recorded when the OK view is
                // tapped.
                MySharedPf.getInstance(getContext()).setBoolean("bmdtip",true);
            }
        });

        setContentView(view);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕长宽
        // The size is set after setContentView, as fractions of the screen: a 1080x1920 display
        // gives a 972x1632 window.
        params.width = (int) (d.widthPixels * 0.9);
        params.height = (int) (d.heightPixels * 0.85);
        window.setAttributes(params);
    }
}
