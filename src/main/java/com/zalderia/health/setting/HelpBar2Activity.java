/*
 * Shows a fixed help page explaining how to keep the app running in the background on various
 * phone systems. onCreate inflates the help layout and sets the title and back control through
 * BaseActivity helpers. It then picks one of two long in-memory strings by the device's default
 * language and puts it into a single TextView. No user input, network or saved state is involved;
 * the only decision is the language test, so a Chinese-language device gets the first string and
 * every other device gets the second.
 */
package com.zalderia.health.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.zalderia.health.BaseActivity;
import com.zalderia.health.R;

import java.util.Locale;

/**
 * Holds no state beyond the two help strings, and all work happens in onCreate. Each time the
 * activity is created, the screen is rebuilt with the same text for the current default language.
 */
public class HelpBar2Activity extends BaseActivity {

    /**
     * Chinese-language guide, shown only when the default language code is zh. It is plain prose
     * with \n line breaks, so the TextView renders it as written, with no markup or formatting.
     * Sections for each phone system are divided by lines of asterisks, and each section gives
     * numbered steps under headings for auto-start, power management and locking the app in the
     * recent-apps list. Because the value is a + chain of string literals, Java treats it as one
     * constant expression. The two texts are chosen between and never combined, so an edit here
     * needs the matching edit in the English field.
     */
    private String test_china = "后台运行权限设置\n" +
            "\n" +
            "为什么需要保持MeCare APP在后台运行?\n" +
            "\n" +
            "当使用手环的消息提醒功能时,需要保持MeCare APP在后台运行,若来电、短信、App通知提醒未收到时,请将MeCare APP加入后台运行权限的白名单中。\n" +
            "\n" +
            "注意：\n" +
            "\n" +
            "若手机中安装了第三方的安全类软件,则还需要将MeCare APP加入其应用白名单。\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "华为EMU设置方法:\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开手机管家\n" +
            "2.选择启动管理，点击进入\n" +
            "3.找到MeCare APP，并将开关置为关闭状态;\n" +
            "4.选择批量手动管理，点击进入\n" +
            "5.找到MeCare APP，将自启动、关联启动、后台活动全部勾选。\n" +
            "\n" +
            "若按照以上方法无法设置，请尝试按照如下步骤进行设置\n" +
            "1.打开手机的系统设置\n" +
            "2.选择权限管理，点击进入\n" +
            "3.选择自启动管理，点击进入\n" +
            "4.找到MeCare APP，并打开开关。\n" +
            "\n" +
            "二、去设置电源管理\n" +
            "\n" +
            "1.打开手机的系统设置\n" +
            "2.选择高级设置，点击进入\n" +
            "3.选择电池管理，点击进入;\n" +
            "4.选择受保护应用;\n" +
            "5.找到MeCare APP，并打开开关。\n" +
            "\n" +
            "若EMU版本较新，则无需设置此项。\n" +
            "\n" +
            "三、锁定应用\n" +
            "\n" +
            "1.点击菜单键，进入最近打开的程序页面\n" +
            "2.将MeCare APP下拉，在App卡片上方出现锁定的标志即可。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "小米MU设置方法：\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开安全中心点击授权管理;\n" +
            "2.选择自启动管理;\n" +
            "3.找到MeCare APP，并打开开关。\n" +
            "\n" +
            "二、电源管理\n" +
            "\n" +
            "1.打开系统设置\n" +
            "2.选择电量和性能;\n" +
            "3.选择应用配置\n" +
            "4.找到MeCare APP后点击进入，在后台配置中选择无限制。\n" +
            "\n" +
            "三、锁定应用\n" +
            "\n" +
            "1.点击菜单键，进入最近打开的程序页面;\n" +
            "2.将MeCare APP的卡片下拉，然后点击上方的锁定任务按钮。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "\n" +
            "三星手机设置方法:\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开智能管理器;\n" +
            "2.右滑屏幕,点击自动运行应用程序;\n" +
            "3.找到MeCare APP,并打开开关。\n" +
            "\n" +
            "二、电源管理\n" +
            "\n" +
            "1.打开智能管理器;\n" +
            "2.选择电池,点击进入相应设置页;\n" +
            "3.点击未监视的应用程序,找到MeCare APP并点击进入\n" +
            "4.点击电池,找到并点击优化电池使用量;\n" +
            "5.选择所有应用程序找到MeCare APP,并关闭开关。\n" +
            "\n" +
            "三、锁定应用\n" +
            "\n" +
            "1.点击菜单键,进入最近打开的程序页面\n" +
            "2.点击右上角更多图标选择锁定应用程序;\n" +
            "3.在MeCare APP卡片上,点击锁定图标\n" +
            "4.点击完成按钮即可。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "VIVO Untouch os设置方法:\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开管家,点击软件管理;\n" +
            "2.在软件管理中找到自启动管理;\n" +
            "3在自启动管理中找到MeCare APP,并打开开关。\n" +
            "\n" +
            "二、电源管理\n" +
            "\n" +
            "1.打开管家,点击省电管理;\n" +
            "2.选择后台高耗电;\n" +
            "3.找到MeCare APP,并开启权限。\n" +
            "\n" +
            "三、锁定应用\n" +
            "\n" +
            "1.点击菜单键,进入最近打开的程序页面;\n" +
            "2.将MeCare APP下拉,在App卡片上方出现锁定的标志即可。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "\n" +
            "OPPO ColorS设置方法:\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开手机管家在手机管家中找到权限隐私;\n" +
            "2.在权限隐私中找到自启动管理,点击进入;\n" +
            "3.在程序列表中找到MeCare APP,并打开开关。\n" +
            "\n" +
            "二、电源管理\n" +
            "1.打开系统设置,点击电池;\n" +
            "2.点击耗电保护\n" +
            "3.找到MeCare APP,点击进入,将后台冻结和检测到异常时自动优化2个开关进行关闭\n" +
            "\n" +
            "若按照以上方法无法设置,请尝试按照如下步骤进行设置\n" +
            "1.打开安全中心,在安全中心中找到纯净后\n" +
            "2.在纯净后台中点击添加应用\n" +
            "3.在应用列表中找到并勾选MeCare APP,点击确定键即可。\n" +
            "\n" +
            "三、锁定应用\n" +
            "1.点击菜单键,进入最近打开的程序页面;\n" +
            "2.将MeCare APP下拉,在App卡片上方出现锁定的标志即可。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "锤子 Smartisan os设置方法:\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开手机管理,点击权限管理\n" +
            "2.点击自启动权限管理;\n" +
            "3.找到MeCare APP,点击进入,将允许被系统启动开关开启。\n" +
            "\n" +
            "二、电源管理\n" +
            "\n" +
            "1.打开手机管理,点击省电优化\n" +
            "2.点击应用耗电优化;\n" +
            "3找到MeCare APP,并关闭开关。\n" +
            "\n" +
            "三、锁定应用\n" +
            "\n" +
            "1.双击菜单键,进入最近打开的程序页面;\n" +
            "2.长按MeCare APP卡片,在App卡片下方出现图钉的标志即\n" +
            "\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "\n" +
            "乐视EU设置方法：\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开系统设置,找到隐私授权\n" +
            "2.选择自启动管理;\n" +
            "3.找到MeCare APP,并打开开关。\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "\n" +
            "魅族Fyme设置方法：\n" +
            "\n" +
            "一、自启动管理\n" +
            "\n" +
            "1.打开手机管家;\n" +
            "2.点击权限管理\n" +
            "3.选择后台管理\n" +
            "4.找到并点击MeCare APP将允许后台运行进行勾选。\n" +
            "\n" +
            "二、锁定应用\n" +
            "\n" +
            "1.在桌面左侧上滑,进入最近打开的程序页面;\n" +
            "2.在MeCare APP上长按,在App上方出现锁定的标志即可。\n" +
            "\n" +
            "\n" +
            "\n" +
            "******************************************************************************************\n" +
            "\n" +
            "\n" +
            "\n" +
            "其它手机设置方法：\n" +
            "\n" +
            "1.在最近打开的程序页面中锁定小米运动App\n" +
            "2.在安全中心或手机设置中找到自启动管理,然后找到MeCare ,并打开开关,建议打开全部允许。\n" +
            "3.在安全中心或手机设置中将MeCare APP加入其白名单;\n" +
            "4.若手机中安装了相关的应用休眠工具,如绿色守护、自启管家等应用,则需要将MeCare APP从这些休眠应用列表中删除。\n";
    /**
     * English guide and the fallback for every language other than Chinese, including a root
     * locale whose language code is empty. It follows the same section order as the Chinese field,
     * but uses spaced asterisks as dividers and fewer blank lines. The two texts therefore differ
     * in layout but not in structure. Like the Chinese field, it is a single constant expression.
     * Supporting a third language means adding another field and another branch in onCreate, since
     * only the if/else below selects between these two.
     */
    private String text   = "Settings of backstage running permission \n" +
            "Why do we need to keep MeCare APP running in the backstage? \n" +
            "\n" +
            "When using the message reminder function of the bracelet, you need to keep MeCare APP running in the backstage. If it didn't  receive calls, text messages and App notifications, Please add MeCare APP to the whitelist of backstage operation rights. \n" +
            "\n" +
            "NOTES: \n" +
            "If third-party security software is installed in mobile phones, MeCare APP needs to be added to its application whitelist. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "HUAWEI EMU settings: \n" +
            "First, self start management \n" +
            "1. turn on the cell phone housekeeper. \n" +
            "2. choose start management, click enter \n" +
            "3. locate MeCare APP and switch it to a closed state. \n" +
            "4. choose batch manual management and click enter. \n" +
            "5. find MeCare APP, and select all the self startup, connection initiation and background activities. \n" +
            "\n" +
            "If It can't set up according to the above methods, please try to set up the following steps \n" +
            "1. open the system settings of the phone. \n" +
            "2. choose permission management, click enter \n" +
            "3. choose self start management and click enter. \n" +
            "4. find MeCare APP and turn on the switch. \n" +
            "\n" +
            "Second, to set up power management \n" +
            "1. open the system settings of the phone. \n" +
            "2. select advanced settings and click enter. \n" +
            "3. choose battery management, click enter; \n" +
            "4. select protected applications; \n" +
            "5. find MeCare APP and turn on the switch. \n" +
            "If the EMU version is newer, you needn't set this item. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. click the menu key to enter the recently opened program page. \n" +
            "2. pull down the MeCare APP and sign the lock above the App card. \n" +
            "\n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "Millet MU settings: \n" +
            "First, self start management \n" +
            "1. open the security center and click authorization management. \n" +
            "2. choose self start management. \n" +
            "3. find MeCare APP and turn on the switch. \n" +
            "\n" +
            "Second, power management \n" +
            "1. open the system settings. \n" +
            "2. choose power and performance; \n" +
            "3. select application configuration \n" +
            "4. click on MeCare APP to enter, and choose no restrictions in the backstage configuration. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. click the menu key to enter the recently opened program page. \n" +
            "2. pull down the card of MeCare APP, then click the lock Task button at the top. \n" +
            "\n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "Samsung mobile settings: \n" +
            "First, self start management \n" +
            "1. turn on the intelligent manager. \n" +
            "2. right slide screen, click auto run application; \n" +
            "3. find MeCare APP and turn on the switch. \n" +
            "\n" +
            "\n" +
            "Second, power management \n" +
            "1. turn on the intelligent manager. \n" +
            "2. select battery and click on the corresponding settings page. \n" +
            "3. click on the unmonitored application, locate MeCare APP and click enter. \n" +
            "4. click on the battery and find and click to optimize battery usage. \n" +
            "5. select all applications to find MeCare APP and close the switch. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. click the menu key to enter the recently opened program page. \n" +
            "2. click the more icon on the upper right corner to select the lock application. \n" +
            "3. click the lock icon on the MeCare APP card. \n" +
            "4. click the finish button. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "VIVO Untouch OS settings: \n" +
            "First, self start management \n" +
            "1. open the housekeeper and click software management. \n" +
            "2. find self start management in software management. \n" +
            "3 .find MeCare APP in self start management and turn on the switch. \n" +
            "\n" +
            "Second, power management \n" +
            "1. open the housekeeper and click the power saving management. \n" +
            "2. choose backstage to consume electricity. \n" +
            "3. find MeCare APP and open the permissions. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. click the menu key to enter the recently opened program page. \n" +
            "2. pull down the MeCare APP and sign the lock above the App card. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "OPPO ColorS settings: \n" +
            "First, self start management \n" +
            "1. open cell phone housekeeper to find privacy in mobile phone housekeeper. \n" +
            "2. find self start management in the right privacy, click enter; \n" +
            "3. find MeCare APP in the program list and open the switch. \n" +
            "\n" +
            "Second, power management \n" +
            "1. open the system settings and click the battery. \n" +
            "2. click power consumption protection \n" +
            "3. Find MeCare APP, click Enter, and automatically optimize two switches to turn off when the backgstage freezes and detects anomalies. \n" +
            "\n" +
            "If unable to set up according to the above methods, please try to set up the following steps \n" +
            "1. open the safety center and find it in the safety center. \n" +
            "2. click Add application in clean backstage. \n" +
            "3. find and check MeCare APP in the application list, then click the confirm key. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. click the menu key to enter the recently opened program page. \n" +
            "2. pull down the MeCare APP and sign the lock above the App card. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "The setting method of hammer Smartisan OS: \n" +
            "First, self start management \n" +
            "1. open cell phone management, clicking rights management \n" +
            "2. click on self start permission management; \n" +
            "3. find MeCare APP, click enter, will allow the system startup switch to turn on. \n" +
            "\n" +
            "Second, power management \n" +
            "1. open cell phone management, click power saving optimization \n" +
            "2. click application power consumption optimization; \n" +
            "3. find MeCare APP and turn off the switch. \n" +
            "\n" +
            "Third, lock application \n" +
            "1. double click the menu key to enter the recently opened program page.\n" +
            "2. long press MeCare APP card, the symbol of the pin appears below the App card. \n" +
            "\n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "Music as EU settings: \n" +
            "First, self start management \n" +
            "1. open system settings to find privacy authorization. \n" +
            "2. choose self start management. \n" +
            "3. find MeCare APP and turn on the switch. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "Meizu Fyme settings: \n" +
            "First, self start management \n" +
            "1. open cell phone housekeeper; \n" +
            "2. click permission management \n" +
            "3. choose backstage management \n" +
            "4. finding and clicking MeCare APP will allow backstage operation to be checked. \n" +
            "\n" +
            "Second, lock application \n" +
            "1. slide on the left side of the desktop and enter the recently opened program page. \n" +
            "2. long click on MeCare APP and a locked sign above App. \n" +
            "* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * \n" +
            "Other mobile phone settings: \n" +
            "1. in the recently opened program page, lock millet campaign App \n" +
            "2. Find self-startup management in the security center or mobile settings, then find MeCare, and turn on the switch. It is recommended that all permissions be turned on. \n" +
            "3. add MeCare APP to its white list in the security center or mobile phone settings. \n" +
            "4. If the relevant application dormancy tools are installed in the mobile phone, such as green guardian, self-starter and other applications, MeCare APP needs to be deleted from the list of these dormancy applications. \n";

    /**
     * Builds the whole screen in one pass: layout, title, back control, then the localized body
     * text. Nothing is read from savedInstanceState here. The body text is recomputed from the
     * locale on every creation, so there is nothing of its own to restore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the superclass onCreate to run; if it is skipped, the framework throws
        // when the activity starts. It runs first so BaseActivity is set up before any view work
        // in this method.
        super.onCreate(savedInstanceState);
        // Inflates activity_helpbar as the content view. The findViewById lookup below searches
        // this hierarchy, so this call must stay ahead of it or tv_help will not be found.
        setContentView(R.layout.activity_helpbar);
        // The title comes from the help_bar string resource, so Android's resource localization
        // decides its language. It is independent of the language test below, so on some locales
        // the title and body may be in different languages.
        changeTitle(getString(R.string.help_bar));
        // BaseActivity helper called with no arguments; this class itself has no back-navigation
        // handling.
        showBack();
        // The layout must contain a view with id tv_help. If it is missing, the lookup returns
        // null and the setText calls below throw a NullPointerException. The cast narrows the
        // result to TextView so setText can be called; a view of another type under that id would
        // fail here with a ClassCastException.
        TextView tv_help = (TextView) findViewById(R.id.tv_help);

        // Locale.getLanguage returns the ISO 639 language code, normally lowercase, so
        // upper-casing it and comparing with "ZH" matches every Chinese variant regardless of
        // region or script. For example, zh_CN and zh_TW both give "zh" → "ZH" and take the
        // Chinese branch. en_US gives "EN" and ja_JP gives "JA", so both fall to the English
        // branch. Only the language part is compared; the country code plays no role.
        if (Locale.getDefault().getLanguage().toUpperCase().equals("ZH")){
            // Chinese branch: the whole Chinese guide replaces whatever text the layout gave
            // tv_help.
            tv_help.setText(test_china);
        }else {
            // Every other language, including an empty code, gets the English guide in the same
            // view.
            tv_help.setText(text);
        }
    }
}
