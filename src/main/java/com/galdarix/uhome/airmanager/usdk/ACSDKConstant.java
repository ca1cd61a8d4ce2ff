/*
 * Holds the string codes used to name air conditioner attributes and their values, all nested in
 * class AC. Codes starting 20e0 serve as attribute-map keys, such as POWER_OFF_FUNC, MODE and
 * WIND_SPEED_FUNC in ACDeviceAttributeHandler; 30e0 codes are values such as modes, wind speeds
 * and on/off states; the 60e0 group includes the device-reported readings and the query-all code.
 */
package com.galdarix.uhome.airmanager.usdk;

public class ACSDKConstant {

    public static class AC {
        /**
         * Plain int values, unlike every other constant here, which is a String.
         */
        public static final int SAC = 2;
        public static final int PAC = 3;
        public static final String ATTACH_ELEC_HEAT = "20e010"; // 电辅热
        public static final String ATTACH_HEALTHY = "20e012"; // 健康
        public static final String ATTACH_ADD_OXYGEN = "20e013"; // 加氧
        public static final String ATTACH_SELF_CLEAN = "20e011"; // 自洁
        public static final String ATTACH_INFRARED = "20e017"; // 红外
        public static final String ATTACH_INDUCTION = "20e018"; // 感应
        public static final String ATTACH_LOCK = "20e019"; // 童锁
        public static final String ATTACH_WIND_V = "20e01a"; // 上下导风
        public static final String ATTACH_WIND_H = "20e01b"; // 左右导风
        public static final String ATTACH_CLOUD = "20e01c"; // 云风
        public static final String ATTACH_SLEEP_CURVE = "20e01d"; // 睡眠曲线
        public static final String ATTACH_CLEAN_DUST = "20e01e"; // 除尘
        public static final String ATTACH_HUMIDIFIER = "20e015"; // 加湿
        public static final String ATTACH_CUR_TEMP_05 = "20e016"; // 0.5度精显
        public static final String ATTACH_SET_TEMP_05 = "20e014"; // 0.5度精显
        /**
         * Letter case is part of each code: 20e00E here is upper case while 20e01a above is lower,
         * and String.equals does not match a differently cased value.
         */
        public static final String POWER_ON_FUNC = "20e00E";
        public static final String POWER_OFF_FUNC = "20e00F";
        /**
         * Each YES code is identical to its FUNC key and each NO code is null, so compare with
         * YES.equals(value); calling equals on a NO code throws NullPointerException.
         */
        public static final String POWER_OFF_STATE_YES = "20e00F";
        public static final String POWER_OFF_STATE_NO = null;
        public static final String POWER_ON_STATE_YES = "20e00E";
        public static final String POWER_ON_STATE_NO = null;
        public static final String MODE = "20e007";
        public static final String SET_TEMPERATURE_FUNC = "20e002";
        public static final String WIND_SPEED_FUNC = "20e004";
        public static final String HUMIDITY_SETTING = "20e00g";
        
        public static final String ATTACH_STATE_ON = "30e002"; // 开启(待确认)
        public static final String ATTACH_STATE_OFF = "30e001"; // 关闭(待确认)
        public static final String ATTACH_WIND_H_ON = "30e0W8"; // 开启(待确认)
        /**
         * ATTACH_WIND_H_OFF and ATTACH_WIND_V_OFF hold the same string, 30e0W1, so an equality
         * check cannot tell them apart.
         */
        public static final String ATTACH_WIND_H_OFF = "30e0W1"; // 关闭(待确认)
        public static final String ATTACH_WIND_V_ON = "30e0W7"; // 上下导风开
        public static final String ATTACH_WIND_V_OFF = "30e0W1"; // 上下导风关
        public static final String ATTACH_INDUCTION_ON = "30e0P4"; // 感应开
        public static final String ATTACH_INDUCTION_OFF = "30e0P1"; // 感应关
        public static final String ATTACH_RELIEVE_USER_BIND = "60e0ZV"; //解除用户绑定
        public static final String ATTACH_NULL = "60e0ZU"; // 默认

        /** 当前温度的功能，设备上报 */
        public static final String CURRENT_TEMPERATURE_FUNC = "60e003";

        /** 当前湿度的功能，设备上报 */
        public static final String CURRENT_HUMIDITY = "60e00h";

        /** 查询全部属性及其值 */
        public static final String QUERY_ALL_ATTRIBUTE_AND_VAL = "60e0ZZ";
        

        /** 模式部分 */
        public static final String MODE_POWER = "30e0M0"; // 模式的开关机

        /**
         * The six mode values run from 30e0M0 to 30e0M5, each distinct.
         */
        public static final String MODE_WIND = "30e0M4"; // 模式的风

        public static final String MODE_DRY = "30e0M5"; // 模式的干燥

        public static final String MODE_AUTO = "30e0M1"; // 模式的自动

        public static final String MODE_COOL = "30e0M2"; // 模式的制冷

        public static final String MODE_HEAT = "30e0M3"; // 模式的制热

        /** 风速的部分 */
        public static final String WIND_SPEED_AUTO = "30e0W6"; // 风的自动

        /**
         * Wind speed values share the 30e0W prefix with the swing codes: W2, W3, W4 and W6 here
         * against W1, W7 and W8 above, with no overlap between the two groups.
         */
        public static final String WIND_SPEED_SLOW = "30e0W4"; // 风的低速

        public static final String WIND_SPEED_MEDIUM = "30e0W3"; // 风的中速

        public static final String WIND_SPEED_FAST = "30e0W2"; // 风的高速

        /** 群组产品订单 */
        public static final String GROUP_ORDER_NAME = "257";

    }

}
