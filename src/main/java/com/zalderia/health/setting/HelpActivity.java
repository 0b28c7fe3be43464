/*
 * Shows a fixed list of eleven help topics and opens the chosen one in AIWebActivity. addBean
 * builds the HelpBean entries, each with a localized title and a page address made from BaseUrl, a
 * topic folder and the language code from R.string.lan. The adapter and the click listener both
 * read the same beans list by position. onCreate runs initView, initData and setListener in that
 * order, since the adapter is attached to the list view found first.
 */
package com.zalderia.health.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gyf.immersionbar.ImmersionBar;
import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;
import com.zalderia.health.adapter.HelpAdapter;
import com.zalderia.health.aidiagnosis.AIWebActivity;
import com.zalderia.health.bean.HelpBean;
import com.zalderia.health.tools.NetTools;
import com.zalderia.health.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {

    private ListView listview;
    private HelpAdapter helpAdapter;
    /**
     * Prefix shared by every help page; each topic appends its own folder and file name.
     */
    private static final String BaseUrl="https://staticpage.vendor.example/app/help/";
    /**
     * Filled once by addBean; list positions map one-to-one to entries, in the order they are
     * added.
     */
    private List<HelpBean> beans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        initView();
        initData();
        setListener();
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
    }

    private void initData() {
        changeTitle(getString(R.string.help_bar));
        showBack();
        if (NetTools.isMecare()) {
            ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).navigationBarDarkIcon(true, 0.2f).init();
        } else {
            Tools.setBarColor(this, findViewById(R.id.view));
        }

        // The list must be built before the adapter is created, since the adapter is given this
        // same list.
        addBean();
        helpAdapter = new HelpAdapter(HelpActivity.this, beans);
        listview.setAdapter(helpAdapter);
    }

    /**
     * 数据源
     */
    private void addBean() {
        // Each address follows the pattern BaseUrl + folder/folder_ + lan + .html; with a lan
        // value of en, the first one ends in register/register_en.html. Every entry gets id 1, so
        // only its position tells it apart.
        beans = new ArrayList<HelpBean>();

        HelpBean registerBean = new HelpBean();
        registerBean.id = 1;
        registerBean.name = getString(R.string.help_about_register);
        registerBean.url = BaseUrl+"register/register_" + getString(R.string.lan) + ".html";
        beans.add(registerBean);

        HelpBean searchBean = new HelpBean();
        searchBean.id = 1;
        searchBean.name = getString(R.string.help_about_search);
        searchBean.url = BaseUrl+"search/search_" + getString(R.string.lan) + ".html";
        beans.add(searchBean);

        HelpBean connectBean = new HelpBean();
        connectBean.id = 1;
        connectBean.name = getString(R.string.help_about_connect);
        connectBean.url = BaseUrl+"connection/connection_" + getString(R.string.lan) + ".html";
        beans.add(connectBean);

        HelpBean killBean = new HelpBean();
        killBean.id = 1;
        killBean.name = getString(R.string.help_about_app_kill);
        killBean.url = BaseUrl+"app_kill/app_kill_" + getString(R.string.lan) + ".html";
        beans.add(killBean);

        HelpBean messageBean = new HelpBean();
        messageBean.id = 1;
        messageBean.name = getString(R.string.help_about_message);
        messageBean.url = BaseUrl+"send_message/send_message_" + getString(R.string.lan) + ".html";
        beans.add(messageBean);

        HelpBean testBean = new HelpBean();
        testBean.id = 1;
        testBean.name = getString(R.string.help_about_test);
        testBean.url = BaseUrl+"test_accurate/test_accurate_" + getString(R.string.lan) + ".html";
        beans.add(testBean);

        HelpBean weatherBean = new HelpBean();
        weatherBean.id = 1;
        weatherBean.name = getString(R.string.help_about_weather);
        weatherBean.url = BaseUrl+"weather/weather_" + getString(R.string.lan) + ".html";
        beans.add(weatherBean);

        HelpBean stepBean = new HelpBean();
        stepBean.id = 1;
        stepBean.name = getString(R.string.help_about_step);
        stepBean.url = BaseUrl+"pedometer/pedometer_" + getString(R.string.lan) + ".html";
        beans.add(stepBean);

        HelpBean powerBean = new HelpBean();
        powerBean.id = 1;
        powerBean.name = getString(R.string.help_about_power);
        powerBean.url = BaseUrl+"power/power_" + getString(R.string.lan) + ".html";
        beans.add(powerBean);

        HelpBean wearBean = new HelpBean();
        wearBean.id = 1;
        wearBean.name = getString(R.string.help_about_wear);
        wearBean.url = BaseUrl+"wear/wear_" + getString(R.string.lan) + ".html";
        beans.add(wearBean);

        HelpBean otherBean = new HelpBean();
        otherBean.id = 1;
        otherBean.name = getString(R.string.help_about_other);
        otherBean.url = BaseUrl+"other/other_" + getString(R.string.lan) + ".html";
        beans.add(otherBean);
    }

    private void setListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(HelpActivity.this,AIWebActivity.class);
                intent.putExtra("title",beans.get(position).name);
                intent.putExtra("url",beans.get(position).url);
                startActivity(intent);
            }
        });
    }
}
