/*
 * Shows the saved workout records in a list and opens RunActivity when a sport button is tapped.
 * onCreateView inflates the layout and binds the shared ls list to a TwoAdapter, which also
 * handles item taps. A long press asks for confirmation and then deletes the record. About 100 ms
 * after the view is built, a background thread posts getValue to the UI thread, and getValue
 * reloads ls from Tools.getRunList. A delete removes the stored record, drops it from ls,
 * refreshes the adapter and saves the rest of the list. showView chooses between the multi-sport
 * button row and the single run button, but only while BleHandler reports a connection.
 */
package com.zalderia.health.running;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.R;
import com.zalderia.health.adapter.TwoAdapter;
import com.zalderia.health.model.RunInfo;
import com.zalderia.health.product.ProductUtil;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.NavigationBar;

import java.util.ArrayList;
import java.util.List;

public class RunFragment extends Fragment {

    /**
     * Backing list owned by this fragment and handed to the adapter by reference. getValue and the
     * delete handler change it in place so the adapter keeps seeing the same object.
     */
    List<RunInfo> ls = new ArrayList<>();
    TwoAdapter twoAdapter;
    View view;
    Button btn_run;
    LinearLayout runfbtn;


    /**
     * Position of the last long-pressed row. The dialog's delete button reads it when pressed, not
     * when the dialog opens.
     */
    int delIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_two, container, false);
        NavigationBar bar = (NavigationBar) view.findViewById(R.id.navigationbar);
        bar.setTitle(getString(R.string.movement));
        ListView listview = (ListView) view.findViewById(R.id.listview);
        // The adapter is built over ls itself, so notifyDataSetChanged after any change to ls is
        // enough to redraw the list.
        twoAdapter = new TwoAdapter(getContext(), ls);
        listview.setAdapter(twoAdapter);
        listview.setOnItemClickListener(twoAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                delIndex = position;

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
                                // Runs before ls.remove because it needs the record's listUuid
                                // from ls.get(delIndex). Once the row is removed that index points
                                // at a different record or is out of range.
                                Tools.delRunMsg(ls.get(delIndex).listUuid, getContext());
                                ls.remove(delIndex);
                                twoAdapter.notifyDataSetChanged();
                                // Writes the shortened list back so the stored run list matches
                                // what is on screen.
                                Tools.saveRunList(ls, getContext());
                                dialog.dismiss();
                            }
                        })
                        .build()
                        .show();
                // Returning true consumes the long press, so the adapter's ordinary item click
                // does not also fire.
                return true;
            }
        });

        // The load is deferred: a worker thread waits about 100 ms, then posts getValue to the UI
        // thread, because getValue touches views and the adapter. An interrupted sleep is ignored
        // and the load still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                Activity activity = getActivity();
                // The fragment may have been detached during the wait, and getActivity then
                // returns null, so the load is skipped.
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getValue();
                    }
                });
            }
        }).start();

        ImageView imageView1 = (ImageView) view.findViewById(R.id.walkBtn);
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RunActivity.class);
                // The four sport buttons differ only in the sportType extra they pass, here 0, 1,
                // 3 and 4 in order.
                intent.putExtra("sportType", 0);
                startActivity(intent);
            }
        });

        ImageView imageView2 = (ImageView) view.findViewById(R.id.runBtn);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RunActivity.class);
                intent.putExtra("sportType", 1);
                startActivity(intent);
            }
        });

        ImageView imageView3 = (ImageView) view.findViewById(R.id.rideBtn);
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RunActivity.class);
                intent.putExtra("sportType", 3);
                startActivity(intent);
            }
        });

        ImageView imageView4 = (ImageView) view.findViewById(R.id.fitnessBtn);
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), RunActivity.class);
                intent.putExtra("sportType", 4);
                startActivity(intent);
            }
        });

        btn_run = (Button) view.findViewById(R.id.btn_runBtn);
        btn_run.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sends no sportType extra, so RunActivity falls back to whatever
                // default it reads.
                Intent intent = new Intent(getContext(), RunActivity.class);
                startActivity(intent);
            }
        });

        runfbtn = (LinearLayout) view.findViewById(R.id.runfbtn);

        // Called only after btn_run and runfbtn are looked up, because showView dereferences both.
        showView();

        return view;
    }


    /**
     * Refreshes button visibility first, then replaces the contents of ls with the stored list and
     * redraws.
     */
    public void getValue() {
        showView();
        ls.clear();
        ls.addAll(Tools.getRunList(getContext()));

        twoAdapter.notifyDataSetChanged();

    }

    public void showView() {
        // When no device is connected, neither view is changed and both keep their layout-defined
        // visibility.
        if (BleHandler.getInstance(getActivity()).iscon) {
            if (ProductUtil.isShowMoreMovementView(getContext())) {
                runfbtn.setVisibility(View.VISIBLE);
                btn_run.setVisibility(View.GONE);
            } else {
                runfbtn.setVisibility(View.GONE);
                btn_run.setVisibility(View.VISIBLE);
            }
        }
    }
}
