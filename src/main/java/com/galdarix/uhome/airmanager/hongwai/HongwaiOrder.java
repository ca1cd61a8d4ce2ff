/*
 * Holds one infrared remote command for an appliance as plain public string fields. It also
 * carries the column-name constants used to store these commands, and user-learned codes, in
 * tables. Parsers pass the device identity to a constructor and then assign the command fields
 * directly.
 */
package com.galdarix.uhome.airmanager.hongwai;

public class HongwaiOrder {
    public String healthyState;
    public String devBrand;
    public String devType;
    public String devTypeID;
    public String version;
    public String code;
    public String mode;
    public String power;
    public String temperatureLimit;
    /**
     * 风速
     */
    public String windSpeed;
    public String temperature;
    
    /**
     * Leaves version and every command field null until callers assign them.
     */
    public HongwaiOrder(String devBrand, String devType, String devTypeID){
        this.devBrand = devBrand;
        this.devType = devType;
        this.devTypeID = devTypeID;
    }
    
    public HongwaiOrder(String devBrand, String devType, String devTypeID, String version){
        this.devBrand = devBrand;
        this.devType = devType;
        this.devTypeID = devTypeID;
        this.version = version;
    }

    @Override
    public String toString() {
        // healthyState and temperatureLimit are not included in this text.
        return "HongwaiOrder [devBrand=" + devBrand + ", devType=" + devType + ", devTypeID=" + devTypeID
                + ", version=" + version + ", code=" + code + ", power=" + power + ", mode=" + mode + ", windSpeed="
                + windSpeed + ", temperature="
                + temperature + "]";
    }

    /**
     * Column names for the "hongwai_order" table; each ITEM_ constant matches one HongwaiOrder
     * field of the same meaning.
     */
    public static class Table {
        public static final String NAME = "hongwai_order";
        public static final String ITEM_DEV_BRAND = "dev_brand";
        public static final String ITEM_DEV_TYPE = "dev_type";
        public static final String ITEM_DEV_TYPE_ID = "dev_type_id";
        public static final String ITEM_VERSION = "version";
        public static final String ITEM_CODE = "code";
        public static final String ITEM_POWER = "power";
        public static final String ITEM_MODE = "mode";
        public static final String ITEM_WIND_SPEED = "wind_speed";
        public static final String ITEM_TEMPERATURE = "temperature";
        public static final String ITEM_HEALTHY_STATE = "healthy_state";
        public static final String ITEM_TEMPERATURE_LIMIT = "temperature_limit"; 
        //extra中用于存储其它设备参数
        public static final String ITEM_EXTRA = "extra";
    }
    
    /**
     * Constants for the user-learned code table; UserIRCode implements this interface only to use
     * these names unqualified.
     */
    public interface UserLearnTable {
        String TABLE_NAME = "userLearn";
        String ITEM_MAC = "mac";
        String ITEM_NAME = "name";
        String ITEM_USERID = "userId";
        String ITEM_KEYCODE = "keyCode";
        String ITEM_CODE = "command";
        String ITEM_VERSION = "version";
        String ITEM_DEV_TYPE = "devType";
        // 其它设备参数
        String ITEM_EXTRA = "extra";
    }

    public static class UserIRCode implements UserLearnTable {
        /**
         * Returns a new array on each call with every column, in an order that differs from
         * declaration order (keyCode comes after devType); code that reads values by position must
         * follow this order.
         */
        public static String[] all() {
            return new String[] { ITEM_MAC, ITEM_NAME, ITEM_USERID, ITEM_CODE, ITEM_VERSION,
                    ITEM_DEV_TYPE, ITEM_KEYCODE, ITEM_EXTRA };
        }

        public String mac;
        public String name;
        public String userId;
        /**
         * Holds the value of the "command" column (ITEM_CODE); no column is named irCode.
         */
        public String irCode;
        public String version;
        public String devType;
        public String keycode;
        public String extra;

        @Override
        public String toString() {
            // keycode is not included in this text.
            return "UserIRCode [mac=" + mac + ", name=" + name + ", userId="
                    + userId + ", irCode=" + irCode + ", version=" + version
                    + ", devType=" + devType + ", extra=" + extra + "]";
        }
    }

}
