/*
 * Holds the app's fixed network endpoints, a download directory path and a few build-identity
 * answers. Each endpoint constant joins one of the base constants with a path, so account,
 * health-data upload, per-day query, friend, authorization, feedback and weather URLs all follow
 * their base when it changes. SAVEPATH is resolved once, when the class loads, from the
 * application instance. The three flavor methods return fixed values.
 */
package com.zalderia.health.tools;

import android.content.Context;
import android.os.Environment;

import com.zalderia.health.HealthApplication;

public class NetTools {

    /**
     * Base for most endpoints below. LOGIN, for example, is this value followed by /login. No
     * separator is added, so every appended path must begin with a slash.
     */
    public static final String BASEURL ="https://web-api.healthcloud.example/smartam";
    public static final String BASEWEATHERURL ="https://weather-api.healthcloud.example/smartam";
    /**
     * Private base used only by DIALURL and UPLOGDATAURL, whose paths both begin with /app.
     */
    private static final String NEW_BASEURL ="https://open-app.healthcloud.example/smartam";
    /**
     * Private base used only to build OTHERLOGIN.
     */
    private static final String OTHERLOGINURL = "https://oauth-app.healthcloud.example/smartam";

    /**
     * Firmware base returned by getFirmwareurl. Its trailing slash lets a file name be appended
     * directly.
     */
    private static final String FIRMWAREURL = "https://staticpage.healthcloud.example/firmware/";
    private static final String TESTFIRMWAREURL = "https://staticpage.healthcloud.example/test/firmware/";
    public static final String BASESTATICURL= "https://staticpage.healthcloud.example";
    /**
     * BASESTATICURL followed by /app/dial/image/. It keeps a trailing slash so an image name can
     * be appended.
     */
    public static final String DIALCUSTOMIMAGEURL=BASESTATICURL+"/app/dial/image/";

    /**
     * These two are absolute addresses on their own host and are not built from any base constant,
     * so changing the bases leaves them as they are.
     */
    public static final String AILOGIN="https://www.ai-report.example/api/login/thirdLogin";
    public static final String ECGURL="https://www.ai-report.example/api/ecg_report/userEcgReportThirdTest";

    public static final String LOGIN = BASEURL + "/login";
    public static final String OTHERLOGIN = OTHERLOGINURL + "/oauth/login";
    public static final String REGISTER = BASEURL + "/register";
    public static final String DESTROYACCOUNT = BASEURL + "/deleteUserByUsername";
    public static final String UPDATEUSERINFO = BASEURL + "/updateUserInfo";
    public static final String UPMAC = BASEURL + "/upmac";
    public static final String CHECKBYDEVIDURL = BASEURL + "/checkBydevId";
    public static final String SELECTMAC = BASEURL + "/selectmac";
    public static final String CHANGEPWD = BASEURL + "/password";

    public static final String UPSPORT = BASEURL + "/upsport";
    public static final String UPSLEEP = BASEURL + "/upsleep";
    public static final String UPHEART = BASEURL + "/upheart";
    public static final String UPBLOOD = BASEURL + "/upblood";
    public static final String UPBLOODSUGAR = BASEURL + "/upBloodSugar";//上传血糖
    public static final String UPBLOODOXYGEN = BASEURL + "/upBloodOxygen";//上传血氧

    public static final String UPTEMPERATURE = BASEURL + "/upTemperature";//同步温度
    public static final String UPHEARTLINE = BASEURL + "/upheartline";
    public static final String HEARTLINELIST = BASEURL + "/heartlinelist";
    public static final String HEARTLINESINGLE = BASEURL + "/heartlineDay";
    public static final String UPHEARTECGORIGINALDATA = BASEURL + "/upheartEcgOriginalData";

    public static final String UPHRV= BASEURL + "/upHrv";//同步HRV

    public static final String DIALURL = NEW_BASEURL + "/app/selectDialplateByCode";

    public static final String BLVCODE = BASEURL + "/blvcode";

    /**
     * Per-day query endpoints. Each pairs with an upload endpoint above on the same base, such as
     * UPBLOOD with BLOODDAYURL.
     */
    public static final String BLOODDAYURL = BASEURL + "/bloodDay";
    public static final String BLOODSUGARDAYURL = BASEURL + "/bloodSugarDay";
    public static final String BLOODOXYGENDAYURL = BASEURL + "/bloodOxygenDay";
    public static final String HEARTDAYURL = BASEURL + "/heartDay";
    public static final String SPORTDAYURL = BASEURL + "/sportDay";
    public static final String SLEEPDAYURL = BASEURL + "/sleepDay";

    public static final String UPRESPIRATORYRATE = BASEURL + "/upRespiratoryRate";//同步呼吸率
    public static final String HRVDAYURL = BASEURL + "/hrvDay";
    public static final String RESPIRATORYRATEDAYURL = BASEURL + "/respiratoryRateDay";//呼吸率（整天）
    public static final String TEMPERATUREDAYURL = BASEURL + "/temperatureDay";//体温（整天）

    public static final String MODIFY_DEVICENAME = BASEURL + "/updatedevicename";
    public static final String FRIENDAPPLYLISTURL = BASEURL + "/friend/applylist";
    public static final String FRIENDAPPLYURL = BASEURL + "/friend/apply";
    public static final String FRIENDOKURL = BASEURL + "/friend/ok";
    public static final String FRIENDCANCELURL = BASEURL + "/friend/cancel";
    public static final String FRIENDDELETEURL = BASEURL + "/friend/delete";
    public static final String FRIENDLISTURL = BASEURL + "/friend/list";
    public static final String MODIFY_REMARK = BASEURL + "/friend/nickName";

    /**
     * Device authorization group sharing one prefix under BASEURL. REACCREDITURL is ACCREDITURL
     * plus /refresh, and GETSTATICURL is ACCREDITURL plus /getstatic.
     */
    public static final String GETSTATICURL = BASEURL + "/wechat/iot/device/authorize/getstatic";
    public static final String ACCREDITURL = BASEURL + "/wechat/iot/device/authorize";
    public static final String REACCREDITURL = BASEURL + "/wechat/iot/device/authorize/refresh";
    public static final String UPLOGDATAURL  =  NEW_BASEURL + "/app/feedback/upload/functionFeedback";

    public static final String UPLOADAVATARURL = BASEURL + "/avatar";
    /**
     * The only endpoint built on BASEWEATHERURL.
     */
    public static final String GETWEATHERURL = BASEWEATHERURL + "/getWeather";

    /**
     * Returns the absolute path of the app-specific Downloads directory, or null if the lookup
     * throws. getExternalFilesDir can return null when external storage is unavailable, and the
     * NullPointerException from getAbsolutePath is then caught here, so a null result must be
     * expected.
     */
    private static String getPath(Context context) {
        String path = null;
        try {
            path = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Evaluated once during class initialization and never updated. It uses whatever
     * HealthApplication.getInstance() returns when NetTools is first touched, and it is null
     * whenever getPath failed.
     */
    public static final String SAVEPATH = getPath(HealthApplication.getInstance());
    public static final String getFirmwareurl() {
        return FIRMWAREURL;
    }
    /**
     * The flavor checks return constants: isAltecThrive is false, isMecare is true, and
     * getNameFromFlavor is MeCare. Any branch keyed on them always takes the same path.
     */
    public static boolean isAltecThrive() {
        return false;
    }

    public static boolean isMecare() {
        return true;
    }
    public static String getNameFromFlavor() {
        return "MeCare";
    }
}
