/*
 * Lets the user pick one of six skin-colour swatches and sends the choice to the band. The
 * adapter's select1 holds the chosen row, and unitsave maps it to a one-byte setSkinColor frame
 * queued on MyBleService. When a SkinColorData event reports success, the row is stored under
 * "skincolor", RESULT_OK is returned to the caller, and the screen closes. A nonzero result leaves
 * the screen open with a failure alert.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.SkinSelectAdapter;
import com.zalderia.health.event.SkinColorData;
import com.zalderia.health.service.MyBleService;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.write.ProtocolWriter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//皮肤颜色选择
public class UserSkinSelectActivity extends BaseActivity {
    SkinSelectAdapter skinSelectAdapter;
    ListView listview;
    private MyBleService myBleService;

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
        setContentView(R.layout.activity_skin_select);
        EventBus.getDefault().register(this);
        myBleService = MyBleService.getInstance();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(UserSkinSelectActivity.this, findViewById(R.id.view));
        }
        changeTitle(getString(R.string.skin_color));
        _context = this;
        showBack();
        // Without a connection no frame is queued and only the connect-device alert is shown.
        showRightText(getString(R.string.save), new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                BleHandler.getInstance(UserSkinSelectActivity.this);
                if (BleHandler.iscon) {
                    //调出保存方法
                    unitsave();
                } else {
                    Tools.showAlert3(UserSkinSelectActivity.this, getString(R.string.please_connect_the_device));
                }
            }
        });
        listview = (ListView) findViewById(R.id.listview);
        List<Integer> datas = new ArrayList<>();

        // List order fixes the byte sent. Row 0 (skin_color_01) sends 0 and row 5 (skin_color_06)
        // sends 5, so reordering these lines changes what the device receives.
        datas.add(R.drawable.skin_color_01);
        datas.add(R.drawable.skin_color_02);
        datas.add(R.drawable.skin_color_03);
        datas.add(R.drawable.skin_color_04);
        datas.add(R.drawable.skin_color_05);
        datas.add(R.drawable.skin_color_06);

        skinSelectAdapter = new SkinSelectAdapter(_context, datas);
        listview.setAdapter(skinSelectAdapter);
        listview.setOnItemClickListener(skinSelectAdapter);
    }

    //保存方法
    public void unitsave() {
        // Rows 0 to 5 send their own index as the colour byte. -1 means no row is chosen and only
        // shows a toast. Any other value sends nothing.
        switch (skinSelectAdapter.select1) {
            case 0:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 0));
                break;
            case 1:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 1));
                break;
            case 2:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 2));
                break;
            case 3:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 3));
                break;
            case 4:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 4));
                break;
            case 5:
                myBleService.pushQueue(ProtocolWriter.setSkinColor((byte) 5));
                break;
            case -1:
                Toast.makeText(this, R.string._notset, Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 接收SkinColorData类的消息
     */
    @Subscribe
    public void onSkinColorData(SkinColorData skinColorData) {
        if (skinColorData.getResult() == 0) {
            Tools.showAlert3(UserSkinSelectActivity.this, getString(R.string.save_success));
            // The stored value is the same row index that was sent, saved only after the device
            // confirms it.
            Tools.saveInt("skincolor", skinSelectAdapter.select1, _context);
            // RESULT_OK tells the activity that opened this screen that the skin colour changed
            // before the screen closes.
            setResult(RESULT_OK);
            finish();
        } else {
            Tools.showAlert3(UserSkinSelectActivity.this, getString(R.string.save_failed));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the EventBus registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

}
