/*
 * Shows the saved run records in a list and keeps the list, the adapter and stored data in step.
 * The list `ls` is shared with `RunningAdapter` and is changed in place, then the adapter is
 * notified. It is first filled by `getValue`, which a background thread posts to the UI thread 100
 * ms after the view is built. A long press opens a confirmation dialog, and confirming deletes the
 * record's stored message, removes the row and saves the shortened list. `showView` chooses which
 * of two run buttons is visible from the Bluetooth connection flag and a stored setting, and the
 * buttons open `RunActivity`.
 */
package com.zalderia.health.sport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.R;
import com.zalderia.health.adapter.RunningAdapter;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.OrderNo;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class SportFragment extends Fragment {
    View view;
    /**
     * The adapter holds this same list instance, so it is only ever cleared, filled or trimmed in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    List<RunInfo> ls = new ArrayList<>();
    RunningAdapter twoAdapter;
    LinearLayout runfbtn;
    Button btn_run;
    /**
     * Position of the row most recently long-pressed; the dialog's delete handler reads this field
     * when the button is tapped, not the position captured when the dialog opened.
     */
    int delIndex=0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_two, container, false);

        NavigationBar navigationBar = view.findViewById(R.id.navigationbar);
        navigationBar.setTitle(getString(R.string.movement));

        ListView listView = view.findViewById(R.id.listview);
        // The adapter is also registered as the item click listener below, so it handles both
        // display and taps.
        twoAdapter = new RunningAdapter(getContext(), ls); //创建Adapter
        listView.setAdapter(twoAdapter); //配置ListView
        listView.setOnItemClickListener(twoAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {

                // Saved in the field because the dialog callback runs later, after this method has
                // returned.
                delIndex=position;
                new MDAlertDialog.Builder(getActivity())
                        .setHeight(0.21f)
                        .setWidth(0.7f)
                        .setTitleVisible(true)
                        .setTitleText(getString(R.string.prompt))
                        .setTitleTextColor(R.color.black_light)
                        .setContentText(getString(R.string.is_sdelete))
                        .setContentTextColor(R.color.black_light)
                        .setLeftButtonText(getString(R.string.cancel))
                        .setLeftButtonTextColor(R.color.gray)
                        .setRightButtonText(getString(R.string.delete))
                        .setRightButtonTextColor(R.color.black_light)
                        .setTitleTextSize(16)
                        .setContentTextSize(14)
                        .setButtonTextSize(14)
                        .setOnclickListener(new DialogInterface.OnLeftAndRightClickListener<MDAlertDialog>() {
                            @Override
                            public void clickLeftButton(MDAlertDialog dialog, View view) {
                                dialog.dismiss();
                            }

                            @Override
                            public void clickRightButton(MDAlertDialog dialog, View view) {

                                // The stored message is deleted by the row's `listUuid` before the
                                // row is removed, because removing it shifts every later index;
                                // the shortened list is then saved so the next `getValue` does not
                                // restore the row.
                                Tools.delRunMsg(ls.get(delIndex).listUuid,getContext());
                                ls.remove(delIndex);
                                twoAdapter.notifyDataSetChanged();
                                Tools.saveRunList(ls,getContext());
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
                return true;
            }
        });

        // Loads the list 100 ms after the view is built, on the UI thread, unless the fragment has
        // been detached by then.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.getStackTrace();
            }
            Activity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {

                // Runs on the UI thread because `getValue` changes views and notifies the adapter.
                getValue();
            });
        }).start();

        // This button passes `sportType` 1 to `RunActivity`, and `btn_run` below starts it with no
        // extra.
        ImageView runBtn = view.findViewById(R.id.runBtn);
        runBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), RunActivity.class);
                intent.putExtra("sportType",1);
                startActivity(intent);
            }
        });
        // Both buttons must be looked up before `showView` runs at the end of this method, since
        // it sets their visibility directly.
        btn_run = view.findViewById(R.id.btn_runBtn);
        runfbtn = view.findViewById(R.id.runfbtn);
        btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getContext(), RunActivity.class);
                startActivity(intent);
            }
        });

        // Sets the buttons once when the view is built; `getValue` sets them again after the
        // delayed load.
        showView();
        return view;
    }

    /**
     * Refreshes the button choice, then replaces the list contents with the stored run list and
     * redraws; if nothing is stored, the list just ends up with whatever `Tools.getRunList`
     * returns.
     */
    public void getValue() {
        showView();
        ls.clear();
        ls.addAll(Tools.getRunList(getContext()));
        twoAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing unless `BleHandler.iscon` is true, leaving the layout's default visibility.
     * `isHasMoreSport` defaults to 1 when unset, so `runfbtn` is shown unless a different value
     * was stored and `ProductUtil.isShowMoreSport` also returns false. In every other case
     * `btn_run` is shown.
     */
    public void showView(){
        BleHandler.getInstance(getActivity());
        if (BleHandler.iscon){
            int isHasMoreSport=(int)SPUtils.get(getContext(), "isHasMoreSport",1);
            if (isHasMoreSport==1 || ProductUtil.isShowMoreSport(getContext())){
                runfbtn.setVisibility(View.VISIBLE);
                btn_run.setVisibility(View.GONE);
            }else {
                runfbtn.setVisibility(View.GONE);
                btn_run.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Chooses between the same two buttons, but from `OrderNo.ishadSport` instead of the
     * connection flag and stored setting.
     */
    private void loadview() {
        if (OrderNo.getInstance().ishadSport(getContext())) {
            runfbtn.setVisibility(View.VISIBLE);
            btn_run.setVisibility(View.GONE);

        } else {
            btn_run.setVisibility(View.VISIBLE);
            runfbtn.setVisibility(View.GONE);

        }
    }
}
