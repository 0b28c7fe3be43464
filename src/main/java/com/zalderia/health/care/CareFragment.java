/*
 * Shows the signed-in user's list of cared-for friends and lets them open, rename, delete or add
 * friends. onResume and pull-to-refresh call getFriendList, which switches between the list, login
 * and error layouts, then posts the stored token and refills dataList from the JSON reply. The
 * adapter is built on that same dataList, so every change to the list needs a notify or setNewData
 * call to show up. Deleting a row takes three steps: a swipe opens a confirmation dialog, a
 * confirm calls deleteFriend, and the server reply removes the row. A remark edit returns through
 * onActivityResult and reloads the list.
 */
package com.zalderia.health.care;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.wevey.selector.dialog.DialogInterface;
import com.wevey.selector.dialog.MDAlertDialog;
import com.zalderia.health.MainActivity;
import com.zalderia.health.R;
import com.zalderia.health.action.MyOnClickListener;
import com.zalderia.health.adapter.HomeFriendListAdapter;
import com.zalderia.health.aidiagnosis.AIResultImageActivity;
import com.zalderia.health.login.LoginActivity;
import com.zalderia.health.model.FriendListBean;
import com.zalderia.health.tools.BleHandler;
import com.zalderia.health.tools.HttpUtils;
import com.zalderia.health.tools.SPUtils;
import com.zalderia.health.tools.Tools;
import com.zalderia.health.ui.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own pull-to-refresh listener, so a pull on refreshLayout ends up in onRefresh below.
 */
public class CareFragment extends Fragment implements OnRefreshListener {

    private SwipeMenuListView careListView;
    /**
     * The adapter holds this same list object, so clearing or filling it here changes what the
     * list view shows after the next notify.
     */
    public List<FriendListBean.DataBean> dataList = new ArrayList<>();
    private HomeFriendListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private NavigationBar bar;

    private LinearLayout lay_login;
    private LinearLayout ly_error;
    private TextView care_tv_num;
    private LinearLayout ly_new_friend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_care,container,false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment may be detached when it resumes, and getActivity is needed for every
        // preference read below.
        if(getActivity()==null){
            return;
        }
        // The list is fetched only while it is empty, so returning to this screen does not reload
        // a list that is already filled; pull-to-refresh forces a reload.
        if (SPUtils.get(getActivity(), "token", "") != null) {
            if (dataList.size() == 0) {
                getFriendList();
            }
        }


        // The stored count of pending friend requests drives the badge: 7 shows "7", 150 shows
        // "99+", and 0 hides the badge.
        int f = (int) SPUtils.get(getActivity(), "new_friends", 0);
        if (f != 0) {
            String d = String.valueOf(f);
            care_tv_num.setVisibility(View.VISIBLE);
            if (f > 99) {
                d = "99+";
            }
            care_tv_num.setText(d);
        } else {
            care_tv_num.setVisibility(View.GONE);
        }
    }


    /**
     * Finds the views and wires every click, swipe and adapter callback; it runs once from
     * onCreateView, before any data arrives.
     */
    private void initViews(View view) {
        care_tv_num = (TextView) view.findViewById(R.id.care_tv_num);
        ly_new_friend = (LinearLayout) view.findViewById(R.id.ly_new_friend);
        bar = view.findViewById(R.id.navigationbar);
        bar.setTitle(getString(R.string.care_others));
        bar.showShareButtonVisualable(true);
        bar.setRightImage(R.drawable.add);
        // The extra right-hand button on the navigation bar opens the friend search screen.
        bar.setRight2OnClickListener(new MyOnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchFriendActivity.class);
                startActivity(intent);
            }
        });
        lay_login = (LinearLayout) view.findViewById(R.id.lay_login);
        ly_error = (LinearLayout) view.findViewById(R.id.ly_error);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        TextView tvLogin = view.findViewById(R.id.tv_toLogin);
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出登录
                Tools.saveLogin(false, getContext());
                // The login prompt first marks the user as logged out and drops the BLE
                // connection, then opens the login screen and closes the host activity; the cast
                // requires the host to be MainActivity.
                BleHandler.getInstance(getActivity()).disBle();
                // 登录
                Intent intent = new Intent(getContext(), LoginActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).finish();
            }
        });
        careListView = (SwipeMenuListView) view.findViewById(R.id.care_listView);
        // The adapter shares dataList by reference and does not receive a separate copy of it.
        adapter = new HomeFriendListAdapter(dataList, getActivity());
        careListView.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Called by the swipe list to build each row's menu; its single delete item is 90dp
            // wide, so at a density of 2.0 it is 180 pixels.
            @Override
            public void create(SwipeMenu menu) {
                if(getActivity()==null){
                    return;
                }
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0,
                        0x40, 0)));
                // set item width
                deleteItem
                        .setWidth((int) (getActivity().getResources().getDisplayMetrics().density * 90));
                // set a icon
                deleteItem.setIcon(R.drawable.icon_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        careListView.setMenuCreator(creator);

        // step 2. listener item click event
        careListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                // The swipe only opens a confirmation dialog; nothing is removed until the user
                // confirms.
                deleteItem(position);

                // Returning false lets the swipe list close the open menu after the tap.
                return false;
            }
        });

        careListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows without a friend name are ignored; getFriendList already drops such rows,
                // so this is a second check.
                if (TextUtils.isEmpty(dataList.get(position).friendName)) {
                    return;
                }
                Intent intent2 = new Intent(getActivity(), FriendCareMainActivity.class);
                intent2.putExtra("userId", dataList.get(position).userId);
                intent2.putExtra("phone", dataList.get(position).friendName);
                intent2.putExtra("devId", dataList.get(position).devId);
                startActivity(intent2);
            }
        });

        // Request code 1 links this screen to the reload in onActivityResult once the remark is
        // saved.
        adapter.setOnClickItemRemarkListener((user_id, phone, remark) -> {
            Intent intent = new Intent(getActivity(), ModifyRemarkActivity.class);
            intent.putExtra("userId", user_id);
            intent.putExtra("phone", phone);
            intent.putExtra("remark", remark);
            startActivityForResult(intent, 1);
        });

        adapter.setOnClickItemHeaderListener(imgUrl -> {
            // The image viewer opens only for a non-empty URL that contains "http"; any other
            // avatar value does nothing when tapped.
            if (imgUrl != null && !"".equals(imgUrl) && imgUrl.contains("http")) {
                Intent intent = new Intent(getActivity(), AIResultImageActivity.class);
                intent.putExtra("imageUrl", imgUrl);
                startActivity(intent);
            }
        });


        ly_new_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendApplyListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 删除提醒
     */
    private void deleteItem(int position) {

        // The row captured at swipe time is the one deleted after the user confirms.
        final FriendListBean.DataBean bean = dataList.get(position);
        // Height and width are fractions passed to the dialog builder; the right button confirms
        // the delete and the left button only closes the dialog.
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
                        // The row is found again by indexOf because a refresh may have reordered
                        // or replaced the list while the dialog was open; at -1 nothing is
                        // deleted.
                        int idx = dataList.indexOf(bean);
                        if (idx >= 0) {
                            deleteFriend(idx);
                        }
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are handled, and request code 1 (the remark edit) triggers a full reload
        // so the new remark appears.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    if(getActivity()==null){
                        return;
                    }
                    if (SPUtils.get(getActivity(), "token", "") != null) {
                        getFriendList();
                    }
                    break;
            }
        }
    }

    /**
     * 我的好友列表
     */
    public void getFriendList() {
        if(getActivity()==null){
            return;
        }
        // A logged-out user sees only the login prompt, the add button is hidden, and no request
        // is sent.
        boolean isLogin = Tools.readLogin(getActivity());
        if (isLogin) {
            careListView.setVisibility(View.VISIBLE);
            ly_new_friend.setVisibility(View.VISIBLE);
            lay_login.setVisibility(View.GONE);
            ly_error.setVisibility(View.GONE);
            bar.showShareButtonVisualable(true);
        } else {
            careListView.setVisibility(View.GONE);
            ly_new_friend.setVisibility(View.GONE);
            lay_login.setVisibility(View.VISIBLE);
            ly_error.setVisibility(View.GONE);
            bar.showShareButtonVisualable(false);
            return;
        }
        // The list is emptied before the request, so the screen stays blank while loading and also
        // if parsing later fails.
        dataList.clear();
        adapter.notifyDataSetChanged();
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("token", SPUtils.get(getActivity(), "token", ""));
        HttpUtils.getInstance().postMsgCareHomeAsynHttp(getActivity(), "https://web-api.care-vendor.example/smartam/friend/list", parameters, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                refreshLayout.finishRefresh();
                if (msg != null) {
                    try {
                        // A reply body of exactly "1" switches to the error layout instead of
                        // parsing the body as JSON.
                        if (msg.equals("1")) {
                            careListView.setVisibility(View.GONE);
                            ly_new_friend.setVisibility(View.GONE);
                            lay_login.setVisibility(View.GONE);
                            ly_error.setVisibility(View.VISIBLE);
                            bar.showShareButtonVisualable(false);
                        } else {
                            FriendListBean friendBean = new Gson().fromJson(msg, FriendListBean.class);
                            List<FriendListBean.DataBean> data = friendBean.data;
                            dataList.clear();
                            // Entries with an empty friendName are skipped, so every row in the
                            // list has a name that can be passed on as "phone".
                            for (FriendListBean.DataBean dataBean : data) {
                                if (!TextUtils.isEmpty(dataBean.friendName)) {
                                    dataList.add(dataBean);
                                }
                            }
                            // 通知适配器刷新页面
                            adapter.setNewData(dataList);
                        }
                    } catch (Exception e) {
                        // Any parse error, including a missing data array, is swallowed here and
                        // leaves the list empty.
                        e.printStackTrace();
                    }
                } else {
                    // A null reply is handled like a logged-out state and shows the login prompt.
                    careListView.setVisibility(View.GONE);
                    ly_new_friend.setVisibility(View.GONE);
                    lay_login.setVisibility(View.VISIBLE);
                    ly_error.setVisibility(View.GONE);
                    bar.showShareButtonVisualable(false);
                }
            }
        });

    }


    /**
     * 删除好友
     */
    public void deleteFriend(int postion) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("token", SPUtils.get(getActivity(), "token", ""));
        // The bean is captured here so the callback removes this same row even if positions change
        // before the reply arrives; postion must be a valid index at call time.
        final FriendListBean.DataBean bean = dataList.get(postion);
        parameters.put("friendid", bean.userId + "");
        HttpUtils.getInstance().postMsgAsynHttp(getActivity(), "https://web-api.care-vendor.example/smartam/friend/delete", parameters, new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String msg) {
                // Stops any refresh spinner that is still running, because this callback shares
                // refreshLayout with getFriendList.
                refreshLayout.finishRefresh();
                if (msg != null) {
                    // Removes the row captured when the request was sent. Any non-null body
                    // counts as success.
                    dataList.remove(bean);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh always reloads, unlike onResume, which reloads only when the list is
        // empty.
        if(getActivity()==null){
            return;
        }
        if (SPUtils.get(getActivity(), "token", "") != null) {
            getFriendList();
        }
    }

}
