/*
 * Gives every screen subclass one shared title bar and one back path. Each bar method first calls
 * getBar, which caches the NavigationBar from the layout, and then sets up one of the bar's
 * buttons. The system back key and the default left button both go through backAction, so a
 * subclass that overrides backAction changes both at once.
 */
package com.zalderia.health;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.ui.NavigationBar;

/**
 * Base of the app's screens: the title bar (R.id.navigationbar in each layout) and the back action.
 */
public class BaseActivity extends AppCompatActivity {

    public Context _context = this;
    public NavigationBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this;
    }

    /** The bar is looked up lazily, so changeTitle works even if it is the first call to touch it. */
    public void getBar() {
        // This only finds the bar after setContentView has set a layout that holds
        // R.id.navigationbar. Called earlier, or with no such view, bar stays null and the
        // caller's next bar call throws NullPointerException.
        if (bar == null) bar = findViewById(R.id.navigationbar);
    }

    public void changeTitle(String title) {
        getBar();
        bar.setTitle(title);
    }

    public void showBack() {
        getBar();
        bar.showLeftbtn(0);
        bar.setLeftOnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                backAction();
            }
        });
    }

    public void showBack(MyOnClickListener onClick) {
        getBar();
        bar.showLeftbtn(0);
        // The given listener replaces the default one, so a tap no longer reaches backAction
        // unless onClick calls it. The system back key still reaches backAction through
        // onBackPressed.
        bar.setLeftOnClickListener(onClick);
    }

    public void showRightText(String title, MyOnClickListener onClick) {
        getBar();
        bar.setRightText(title);
        bar.setRight1OnClickListener(onClick);
    }

    public void showRightImage(int res, MyOnClickListener onClick) {
        getBar();
        bar.showShareButtonVisualable(true);
        bar.setRightImage(res);
        bar.setRight2OnClickListener(onClick);
    }

    public void setRightEnable(boolean isEnable) {
        getBar();
        bar.setRightEnable(isEnable);
    }

    public void backAction() {
        finish();
    }

    @Override
    public void onBackPressed() {
        backAction();
    }
}
