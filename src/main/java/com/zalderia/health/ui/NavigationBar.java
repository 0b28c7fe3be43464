package com.zalderia.health.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;

/**
 * Title bar of the screens (R.id.navigationbar in their layouts): a back button on the left, the
 * title in the middle, and on the right a text button (right1) and an image button (right2, the
 * share/add button). The buttons stay hidden until a caller shows them.
 */
public class NavigationBar extends RelativeLayout {

    private final ImageView leftBtn;
    private final TextView titleView;
    private final TextView rightText;
    private final ImageView rightImage;

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(context.getColor(R.color.nav_bar_bg));
        }
        setMinimumHeight(dp(48));
        int pad = dp(12);

        leftBtn = new ImageView(context);
        leftBtn.setImageResource(R.drawable.nav_back);
        leftBtn.setPadding(pad, pad, pad, pad);
        leftBtn.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(dp(48), dp(48));
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        addView(leftBtn, lp);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(titleView, lp);

        rightImage = new ImageView(context);
        rightImage.setId(View.generateViewId());
        rightImage.setImageResource(R.drawable.nav_share);
        rightImage.setPadding(pad, pad, pad, pad);
        rightImage.setVisibility(GONE);
        lp = new LayoutParams(dp(48), dp(48));
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(rightImage, lp);

        rightText = new TextView(context);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setPadding(pad, 0, pad, 0);
        rightText.setGravity(Gravity.CENTER);
        rightText.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(LEFT_OF, rightImage.getId());
        // at the right edge while the image is hidden
        lp.alignWithParent = true;
        lp.addRule(CENTER_VERTICAL);
        addView(rightText, lp);
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleColor(int color) {
        titleView.setTextColor(color);
        rightText.setTextColor(color);
    }

    /** Background from a colour string such as "#112233"; a blank or unknown string leaves it as it is. */
    public void setBackgroundColor1(String color) {
        try {
            setBackgroundColor(Color.parseColor(color));
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            // not a colour: keep the current background
        }
    }

    public void setLeftBtnImage(int res) {
        leftBtn.setImageResource(res);
    }

    /** visibility is a View visibility (0 = VISIBLE). */
    public void showLeftbtn(int visibility) {
        leftBtn.setVisibility(visibility);
    }

    public void setLeftOnClickListener(MyOnClickListener listener) {
        leftBtn.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(VISIBLE);
    }

    public void setRight1OnClickListener(MyOnClickListener listener) {
        rightText.setOnClickListener(listener);
    }

    public void setRightEnable(boolean enable) {
        rightText.setEnabled(enable);
        rightText.setAlpha(enable ? 1f : 0.4f);
    }

    public void setRightImage(int res) {
        rightImage.setImageResource(res);
    }

    public void setRight2OnClickListener(MyOnClickListener listener) {
        rightImage.setOnClickListener(listener);
    }

    public void showShareButtonVisualable(boolean show) {
        rightImage.setVisibility(show ? VISIBLE : GONE);
    }
}
