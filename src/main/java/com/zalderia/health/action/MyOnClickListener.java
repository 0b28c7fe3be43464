package com.zalderia.health.action;

import android.view.View;

/**
 * Click listener of the title bar buttons (BaseActivity.show*, NavigationBar).
 */
public interface MyOnClickListener extends View.OnClickListener {
}
