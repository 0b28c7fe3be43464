package com.zalderia.health.setting.permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.ListBaseAdapter;
import com.zalderia.health.tools.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限设置: the permissions the app's jobs need, each with its state. A tap on a missing one asks
 * for it; a tap on a granted one (or one the system no longer asks for) opens the app's settings.
 */
public class PermissionActivity extends BaseActivity {
    private static final int REQUEST_PERMISSION = 1101;

    private final List<String[]> rows = new ArrayList<>();
    private PermissionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        changeTitle(getString(R.string.setting_permission));
        showBack();
        // {label, permissions asked for together}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            rows.add(new String[]{getString(R.string.permission_prompt_android12), Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT});
        }
        rows.add(new String[]{getString(R.string.permission_prompt), Manifest.permission.ACCESS_FINE_LOCATION});
        rows.add(new String[]{getString(R.string.permission_camera), Manifest.permission.CAMERA});
        rows.add(new String[]{getString(R.string.permission_contacts), Manifest.permission.READ_CONTACTS});
        rows.add(new String[]{getString(R.string.permission_phone), Manifest.permission.READ_PHONE_STATE});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rows.add(new String[]{getString(R.string.permission_notification), Manifest.permission.POST_NOTIFICATIONS});
        }
        ListView listview = findViewById(R.id.listview);
        adapter = new PermissionAdapter();
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] row = rows.get(position);
                if (granted(row)) {
                    PermissionUtil.gotoPermission(PermissionActivity.this);
                } else {
                    String[] permissions = new String[row.length - 1];
                    System.arraycopy(row, 1, permissions, 0, permissions.length);
                    ActivityCompat.requestPermissions(PermissionActivity.this, permissions, REQUEST_PERMISSION);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from the system settings
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSION) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // denied for good: only the settings page can grant it now
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    PermissionUtil.gotoPermission(this);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private boolean granted(String[] row) {
        for (int i = 1; i < row.length; i++) {
            if (ContextCompat.checkSelfPermission(this, row[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private class PermissionAdapter extends ListBaseAdapter<String[]> {

        PermissionAdapter() {
            super(PermissionActivity.this, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = setRow(convertView, parent);
            String[] row = list.get(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(row[0]);
            ((TextView) convertView.findViewById(R.id.comtxt)).setText(granted(row) ? R.string.permission_granted : R.string.permission_not_granted);
            return convertView;
        }
    }
}
