/*
 * Holds shared constants as static fields: integer message and result codes, string keys, server
 * hosts and ports, device type codes, package names with matching launch class names, AP-mode
 * network names, an e-mail domain to login URL table, and a map from server error codes to string
 * resource IDs. The only work done is at class initialization, which builds SERVER_ADDRESS from
 * businessDomain and businessPort and fills errCodeMap. Many fields are public static but not
 * final, so any code can reassign them at run time. Values derived from them are not recomputed
 * afterwards.
 */
package com.galdarix.uhome.airmanager.utils;

import com.galdarix.uhome.airmanager.R;

import java.util.HashMap;

public class Config {

    /**
     * The codes 100 through 111 used by LOGINSUCESS, GETHISTORY_USER_SUCCESS,
     * GETHISTORY_USER_FAIL, the LOGINFAIL variants, REQUEST_FAIL, REQUEST_SUCESS,
     * REQUEST_SESSION_SUCESS and CANCEL_DIALOG are all distinct, with 110 unassigned, so a switch
     * can give each its own case; a new code has to avoid these values.
     */
    public static final int LOGINSUCESS = 101;

    public static final int GETHISTORY_USER_SUCCESS = 100;


    public static final int GETHISTORY_USER_FAIL = 111;

    public static final int LOGINFAIL = 104;
    public static final int LOGINFAIL_NO_USERNAME = 107;
    public static final int LOGINFAIL_PASSWORD_ERROR = 106;
    public static final int LOGINFAIL_permission = 108;
    public static final int REQUEST_FAIL = 103;
    public static final int REQUEST_SUCESS = 105;
    /**
     * The two negative codes, -101 and -102, cannot clash with any positive code here, including
     * SERVER_ERROR at 500.
     */
    public static final int NETWORK_ERROR = -101;     // 网络异常
    public static final int SERVER_ERROR = 500;       // 服务器异常
    public static final int CONNETION_TIMEOUT = -102; // 请求超时
    public static final int REQUEST_SESSION_SUCESS = 109;

    /**
     * Unlike the codes above, this field is not final, so it can be reassigned at run time; the
     * same holds for the key strings and the host and port fields that follow.
     */
    public static String APP_NAME = "HomeAppliance";

    /**
     * It has no initializer, so it starts at 0 like any static int field.
     */
    public static int COUNT;
    public static final int CANCEL_DIALOG = 102;
    /**
     * The download codes run from 100100 to 100103, with DOWNLOADING at 100111, and SINGLEUPDATE
     * and STARTACTIVITY are 123457 and 123456; none of these equals any other int constant in this
     * class.
     */
    public static final int STARTDOWNLOAD = 100100;
    public static final int DOWNLOAD_FINISH = 100101;
    public static final int DOWNLOAD_FAIL = 100102;
    public static final int DOWNLOAD_CONTECT_FAIL = 100103;
    public static final int DOWNLOADING = 100111;
    public static final int SINGLEUPDATE = 123457;
    public static final int STARTACTIVITY = 123456;

    public static String IS_FIRST = "isfirst";
    public static String IS_FIRST_LOGIN = "is_first_login";

    public static final String DATA_RESULT = "data";
    /**
     * Both gateway host fields and the business and register host fields hold the same domain. The
     * gateway pair use port 56802 and the business and register pair use port 80.
     */
    public static String accessWifiGatewayDomain = "iot.vendor.example";
    public static int accessWifiGatewayPort = 56802;
    public static String accessGatewayDomain = "iot.vendor.example";
    //网关
    public static int accessGatewayPort = 56802;
    public static String businessDomain = "iot.vendor.example";
    public static int businessPort = 80;
    public static String registerDomain = "iot.vendor.example";
    //用户注册
    public static int registerPort = 80;
    /**
     * The value is built once during class initialization by joining the scheme, businessDomain, a
     * colon, businessPort (80) and a fixed path, so the result names port 80 explicitly. Assigning
     * new values to businessDomain or businessPort later leaves this string unchanged, so it has
     * to be reassigned as well.
     */
    public static String SERVER_ADDRESS = "http://" + businessDomain + ":" + businessPort + "/hsjuhome/webservice";

    public static String IS_REMEBER_PASSWORD = "isRememberPassword";

    public static String USERNAME = "username";
    public static String PASSWORD = "password";
    public static String IS_LOGOUT = "islogout";
    public static int COUNTTIMER = 60;
    public static final String REGISTER = "register";

    public static final String URL_FORGET_PASSWORD =
            "http://m.vendor.example/ids/mobile/find-pwd-loginName.jsp";
    public static String DEVICENAME = "devicename";

    public static final String URL_BIND_DEVICE_HELP = "http://m.vendor.example/cn/";

    public static String AFTERSALEINFO = "afterSaleInfo";
    /**
     * ERROR_SESSION_VOID is final and ERROR_OK is not, though each holds a string equal to its own
     * field name.
     */
    public static final String ERROR_SESSION_VOID = "ERROR_SESSION_VOID";
    public static String ERROR_OK = "ERROR_OK";


    // 注册 类型: 空调，注册路由器
    public static final String AP = "AP";
    public static final String AC = "AC";

    /**
     * Device type codes are eight-character zero-padded strings and must be compared as strings:
     * "00000002" does not equal "2".
     */
    public static final String TYPE_AIR_MANAGER = "00000020";
    // 空调设备类型
    public static final String TYPE_SPLIT_AIR_CONDITIONER = "00000002";
    public static final String TYPE_CABINET_AIR_CONDITIONER = "00000003";

    public static String ACCESSKEY = "accessKey";
    public static String ACCESSKEY_VALUE = "YOUR_ACCESS_KEY";

    // 冰箱设备型号
    public static final String TYPE_ICE_BOX = "00000001";
    // 酒柜设备型号
    public static final String TYPE_GRADEVIN = "00000008";
    // 洗衣机设备型号
    public static final String TYPE_JIABOHUI_WASHING = "00000005";
    // 电热水器设备型号
    public static final String TYPE_ELECTRIC_WATER_HEATER = "00000006";
    // 燃气热水器设备型号
    public static final String TYPE_GAS_WATER_HEATER = "00000024";


    public static final String ID_NAME_ICE_GRADEVIN_BOX =
            "101c120024000810010300618001860000000000000000000000000000000000";

    // 大厅APP包名
    public static final String PACKAGE_NAME_LOBBY = "com.galdarix.uhome.appliance";
    // 酒柜
    public static final String PACKAGE_NAME_GRADEVIN = "com.galdarix.uhome.cellar";
    // 洗衣机
    public static final String PACKAGE_NAME_WASHING = "com.galdarix.uhome.washingmachine";
    // 燃气热水器
    public static final String PACKAGE_NAME_GAS_WATER_HEATER = "com.galdarix.uhome.gaswaterheater";
    // 电热水器
    public static final String PACKAGE_NAME_ELECTRIC_WATER_HEATER =
            "com.galdarix.uhome.waterheater";
    // 空调
    public static final String PACKAGE_NAME_AIR_CONDITIONER = "com.galdarix.uhome.airconditioner";
    // 冰箱
    public static final String PACKAGE_NAME_ICE_BOX = "com.galdarix.uhome.refrigerator";
    // 冰箱、酒柜
    public static final String PACKAGE_NAME_ICE_GRADEVIN_BOX = "com.galdarix.uhome.grandcru";

    // 应用包名列表
    public static final String[] HAIER_PACKAGES_LIST = new String[] {PACKAGE_NAME_LOBBY,
            PACKAGE_NAME_GRADEVIN, PACKAGE_NAME_WASHING, PACKAGE_NAME_GAS_WATER_HEATER,
            PACKAGE_NAME_ELECTRIC_WATER_HEATER, PACKAGE_NAME_AIR_CONDITIONER,
            PACKAGE_NAME_ICE_BOX};

    // 酒柜
    public static final String LAUNCH_CLASS_GRADEVIN = "com.galdarix.uhome.cellar.activity.cooler.CoolerActivityGroup";
    // 洗衣机
    public static final String LAUNCH_CLASS_WASHING = "com.galdarix.uhome.washingmachine.app.wash.activity.MainActivity";
    // 燃气热水器
    public static final String LAUNCH_CLASS_GAS_WATER_HEATER = "com.galdarix.uhome.gaswaterheater.activity.GasHeaterActivity";
    // 电热水器
    public static final String LAUNCH_CLASS_ELECTRIC_WATER_HEATER =
            "com.galdarix.uhome.waterheater.app.DianreMainActivity";
    // 空调
    public static final String LAUNCH_CLASS_AIR_CONDITIONER = "com.galdarix.uhome.airconditioner" +
            ".activity.MainActivity";
    // 冰箱
    public static final String LAUNCH_CLASS_ICE_BOX = "com.galdarix.uhome.refrigerator." +
            "fridgeclient.MainActivity";
    // 冰箱、酒柜
    public static final String LAUNCH_CLASS_ICE_GRADEVIN_BOX = "com.galdarix.uhome.grandcru.activity" +
            ".cooler.CoolerActivityGroup";

    /**
     * The INFO_, SWITCH_STATE_ and DELETE_ codes are each six characters long, and nothing in this
     * class splits or parses them.
     */
    public static final String INFO_WASHING_HOUR = "60g00R";
    public static final String INFO_WASHING_MIN = "60g00S";
    public static final String INFO_WATER_HEADER = "60f00A";
    public static final String INFO_AIR_CONDITIONER = "20e002";

    // 空调上下电控制命令
    public static final String SWITCH_STATE_AIR_CONDITIONER = "20e00E";
    public static final String SWITCH_STATE_WASHING = "20g009";
    public static final String SWITCH_STATE_WATER_HEATER = "20f003";

    /**
     * DELETE_TAG_ and DELETE_VALUE_ constants come in five pairs: gradevin, air conditioner, water
     * heater, washing and ice box. The ..._ID strings for dishwasher, roaster, TV and
     * STALCONTAL_ID have no such pair.
     */
    public static final String STALCELLAR_ID = "BlackCrystalCellar";
    public static final String DELETE_VALUE_GRADEVIN = "30o002";
    public static final String DELETE_TAG_GRADEVIN = "60o0ZV";
    public static final String STALAIRCON_ID = "BlackCrystalAirCon";
    public static final String DELETE_VALUE_AIR_CONDITIONER = "30e002";
    public static final String UNIT_DEGREE_CELSIUS = "centigrade";
    public static final String UNIT_FAHRENHEIT_DEGREE = "fahenheit";
    public static final String DELETE_TAG_AIR_CONDITIONER = "60e0ZV";
    public static final String STALEWATER_ID = "BlackCrystalEWater";
    public static final String DELETE_TAG_WATER_HEATER = "60f0ZV";
    public static final String DELETE_VALUE_WATER_HEATER = "30f002";
    public static final String STALRWATER_ID = "BlackCrystalRWater";
    public static final String DELETE_TAG_WASHING = "60g0ZV";
    public static final String DELETE_VALUE_WASHING = "30g002";
    public static final String STALWASH_ID = "BlackCrystalWash";
    /**
     * This value does not begin with the longer prefix shared by the other ..._ID strings, so a
     * prefix test built from those would not match it.
     */
    public static final String STALDISHWASHER_ID = "BCrystalDishWasher";
    public static final String STALROASTER_ID = "BlackCrystalRoaster";
    public static final String STALTV_ID = "BlackCrystalTV";
    public static final String STALICEBOX_ID = "BlackCrystalIceBox";
    public static final String DELETE_TAG_ICE_BOX = "60d0ZV";
    public static final String DELETE_VALUE_ICE_BOX = "30d002";
    public static final String STALCONTAL_ID = "BlackCrystalControl";

    /**
     * EMAIL_KEYS and EMAIL_VALUES are parallel arrays of 22 entries each: the domain suffix at
     * index i goes with the login URL at index i, so index 0 pairs with the first URL. Adding,
     * removing or reordering an entry in one array without the other shifts every later pairing.
     */
    public static final String[] EMAIL_KEYS = new String[] {"@163.com", "@126.com", "@139.com",
            "@21cn.com", "@189.cn", "@263.net", "@188.com", "@2980.com", "@qq.com",
            "@gmail.com", "@yahoo.com.cn", "@hotmail.com", "@sina.com", "@tom.com",
            "@sogou.com", "@eyou.com", "@yeah.net", "@sohu.com", "@foxmail.com", "@wo.com.cn",
            "@outlook.com", "@aliyun.com"};

    /**
     * Several URLs are two literals joined with + across a line break. Each join is still a single
     * element, which keeps this array at 22 entries.
     */
    public static final String[] EMAIL_VALUES = new String[] {"http://mail.163.com/",
            "http://mail.126.com/", "http://mail.10086.cn/", "http://mail.21cn.com/",
            "http://webmail25.189.cn/webmail/", "http://wm2gmail.263.net/",
            "http://www.188.com/", "http://www.2980.com/", "http://mail.qq.com/cn",
            "https://mail.google.com/", "http://mail.cn.yahoo.com/", "http://www" +
            ".hotmail.com/", "http://mail.sina.com.cn/", "http://web.mail.tom" +
            ".com/", "http://mail.sogou.com/", "http://www.eyou.com/",
            "http://www.yeah.net/", "http://mail.sohu.com/", "http://www.foxmail.com/",
            "http://mail.wo.com.cn/mail/login.action", "https://login.live.com/login.srf",
            "https://passport.alipay.com/login/login.htm?fromSite=9&return_url=http%3A%2F%2Fmail" +
            ".aliyun.com%2Funiquelogin.htm"};

    public static String SERVER_NAME = "userauth";
    public static String GROUP_TYPE = "group";

    /**
     * Every SSID_ constant below starts with SSID_START_0 or SSID_START_1, so a startsWith test on
     * these two accepts all of them. Such a test also accepts any other network name with the same
     * start.
     */
    public static final String SSID_START_0 = "Haier-";
    public static final String SSID_START_1 = "U-";

    // 空调AP模式SSID
    public static final String SSID_AIR_CONDITIONER_0 = "Haier-uAC";
    public static final String SSID_AIR_CONDITIONER_1 = "U-AC";
    public static final String SSID_AIR_CONDITIONER_2 = "U-XX";
    public static final String SSID_AIR_CONDITIONER_3 = "Haier-uXX";

    // 燃气热水器AP模式SSID
    public static final String SSID_GAS_WATER_HEATER_0 = "Haier-uFHE";
    public static final String SSID_GAS_WATER_HEATER_1 = "Haier-uGWH";
    public static final String SSID_GAS_WATER_HEATER_2 = "U-GWH";
    // 电热水器AP模式SSID
    public static final String SSID_ELECTRIC_WATER_HEATER_0 = "Haier-uHE";
    public static final String SSID_ELECTRIC_WATER_HEATER_1 = "Haier-uEWH";
    public static final String SSID_ELECTRIC_WATER_HEATER_2 = "U-EWH";
    // 洗衣机AP模式SSID
    public static final String SSID_WASHING_0 = "Haier-uWA";
    public static final String SSID_WASHING_1 = "U-WM";
    // 冰箱AP模式SSID
    public static final String SSID_ICE_BOX_0 = "Haier-uFR";
    public static final String SSID_ICE_BOX_1 = "Haier-uRFR";
    public static final String SSID_ICE_BOX_2 = "U-RFR";
    // 酒柜AP模式SSID
    public static final String SSID_GRADEVIN_0 = "Haier-uCell";
    /**
     * Variants of one device kind can differ in letter case as well as in prefix, as this pair
     * does, so a case-sensitive comparison needs each spelling listed.
     */
    public static final String SSID_GRADEVIN_1 = "U-CELL";
    // SSID_U-SH
    public static final String SSID_AIR_MANAGER_HEATER_0 = "U-SH";


    /**
     * These hold 0 and 1 but are not final, so readers get whatever value was last assigned.
     */
    public static int LEAVE_HOME = 0;
    public static int GO_HOME = 1;

    public static int WARNING_FILE_VERSION = 1;
    public static String WARNING_FILE_VERSION_CODE = "warning_file_version";
    public static String FROM_NOFIFICATION = "from_notification";
    public static int INTOFROMNOTIFICATION_OR_DIALOG = 1;

    /**
     * The map is filled by the instance initializer of an anonymous HashMap subclass, which runs
     * the put calls once when Config is initialized. get returns null for an unlisted code such as
     * 22110, and unboxing that null to int throws NullPointerException, so check for null or use
     * containsKey first. final fixes only the reference; put and remove can still change the
     * entries.
     */
    public static final HashMap<Integer, Integer> errCodeMap = new HashMap<Integer, Integer>() {
        {
            put(8, R.string.err_message_network_anomaly);
            put(9, R.string.err_message_network_timeout);
            put(20201, R.string.err_message_get_user_bound_of_devices_list_failed);//设备绑定信息失败，请稍候尝试
            put(22101, R.string.err_message_account_not_exist); //该账号不存在
            put(22106, R.string.err_accoutn_exist_error);//该邮箱已经注册，可直接登录，无需客户端注册
            put(22105, R.string.err_phone_exist_error);//该手机号已经注册，可直接登录，无需客户端注册
            put(22109, R.string.err_accout_pwd_error);
            put(22800, R.string.err_accout_exist_web_error);
            put(22805, R.string.err_active_code_overdue_error);
            // 22805 and 22824 map to the same resource, so both codes show one message.
            put(22824, R.string.err_active_code_overdue_error);
            put(10105, R.string.err_message_account_format_err);//用户名格式错误
            put(22108, R.string.err_login_error);//登录失败，请稍后重试
            put(22820, R.string.err_login_id_pwd_wrong);
        }
    };
}
