package com.zalderia.health.dfu.scanner;

import android.app.Activity;

import com.zalderia.health.setting.SoftUpdateActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic DFU service that runs the firmware upload started by the update screens.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return SoftUpdateActivity.class;
    }
}
