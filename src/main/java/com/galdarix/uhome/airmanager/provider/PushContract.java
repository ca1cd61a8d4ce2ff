/*
 * Declares the names that a content provider and its clients share for push data: the authority,
 * content URIs and MIME types, the column names of the alarm-message, alarm-type and push-message
 * tables, and the string values for alarm and push types. Each nested class groups one table's or
 * one value set's constants, and every CONTENT_URI is built by appending a path to AUTHORITY_URI.
 */
package com.galdarix.uhome.airmanager.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 推送数据表
 *
 */
public final class PushContract {

    public static final String AUTHORITY = "push_provider";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * 报警消息表
     */
    public static class PushAlarm implements BaseColumns{

        /**
         * PushAlarm inherits _ID and _COUNT from BaseColumns in addition to the columns declared
         * here.
         */
        public final static String TABLE_NAME = "push_alarm";
        /**
         * Following the vnd.android.cursor convention, the dir type describes a result of many
         * rows and the item type a single row; both use the push_alarm subtype.
         */
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/push_alarm";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/push_alarm";
        public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);
        /**
         * 设备名称
         */
        public final static String DEVICE_NAME = "device_name";
        /**
         * 报警时间
         */
        public final static String OCCURRENCE_TIME = "occurrence_time";
        /**
         * 推送消息Id
         */
        public final static String TYPE_ID = "type_id";
        /**
         * 报警设备Mac地址
         */
        public final static String ALARM_MAC_ID = "alarm_mac_id"; 
        /**
         * 报警id
         */
        public final static String ALARM_ID = "alarm_id";
        /**
         * 报警类型
         */
        public final static String ALARM_TYPE = "alarm_type";
        /**
         * 报警码
         */
        public final static String ALARM_CODE = "alarm_code";
        /**
         * 推送内容
         */
        public final static String CONTENT = "content";
        /**
         * 表头标题
         */
        public final static String TITLE = "title";
        /**
         * 是否阅读
         */
        public final static String AS_READ = "as_read";
        
    }
    
    /**
     * 报警消息类型表
     */
    public static class Alarm{
        
    	/**
    	 * Unlike the other tables, Alarm uses push as its URI path rather than its table name
    	 * alarm_table. It does not implement BaseColumns, so no _ID constant comes with it.
    	 */
    	public final static String TABLE_NAME = "alarm_table";
        /** 内容. */
        public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "push");

        /** MIME. */
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/push";

        /** MIME. */
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/push";
        /** 报警类型详细Id */
        public final static String TYPE_ID = "type_id";
        /** 报警类型名称 */
        public final static String TYPE_NAME = "type_name";
        /** 报警类型（警示：warning | 不正常：unusual | 区域内：alert） */
        public final static String ALARM_TYPE = "alarm_type";
        /** 设备别名图标 */
        public final static String DEV_ICON = "dev_icon";
        /** 报警码 */
        public final static String ALARM_CODE = "alarm_code";
        /** 报警名称 */
        public final static String ALARM_NAME = "alarm_name";
        /** 报警描述 */
        public final static String ALARM_DESCRIPTION = "alarm_description";
        /** 报警描述（英文） */
        public final static String ALARM_DESCRIPTION_EN = "alarm_description_en";
        /** 解决建议 */
        public final static String ALARM_SUGGEST = "alarm_suggest";
        /** 解决建议（英文） */
        public final static String ALARM_SUGGEST_EN = "alarm_suggest_en";
        /** 是否需要售后介入 */
        public final static String ALARM_AFTER_SALE = "alarm_after_sale";
        /** 报警Id */
        public final static String ALARM_ID = "alarm_id";
        /** 详细报警字体颜色 */
        public final static String ALARM_DETAIL_COLOR = "alarm_detail_color";
        /** 弹框显示时间 */
        public final static String DIALOG_HIDE_TIME = "dialog_hide_time";
        /** 弹框是否强制退出 */
        public final static String DIALOG_IS_FORCE = "dialog_is_force";
        /** 声音播放强制退出 */
        public final static String SOUND_IS_FORCE = "sound_is_force";
        /** 声音播放次数 */
        public final static String SOUND_TIMES = "sound_times";
        /** 声音播放类型 */
        public final static String SOUND_TYPE = "sound_type";
        /** 报警弹框类型 */
        public final static String STYLE_TARGET = "style_target";
        /** 弹框的背景颜色 */
        public final static String BUTTON_COLOR = "button_color";
        /** 弹框的提示文本 */
        public final static String BUTTON_TEXT = "button_text";
        /** 弹框的文本颜色 */
        public final static String BUTTON_TEXT_COLOR = "button_text_color";
        /** 按钮点击事件类 */
        public final static String BUTTON_POP_CLASS = "button_pop_class";

    }

    /**
     * These strings are the values listed in the Alarm.ALARM_TYPE comment; the constant named
     * EXCEPTION holds the stored value unusual.
     */
    public static class AlarmType {
        public final static String WARNING = "warning";
        public final static String EXCEPTION = "unusual";
        public final static String ALERT = "alert";
    }

    /**
     * Plain value strings naming kinds of push message, not column names.
     */
    public static class PushType {
        public final static String INVISIBLE = "invisible";
        public final static String REMIND = "remind";
        public final static String SUBSCRIPTION = "subscription";
        public final static String MARKETING = "marketing";

    }

    /**
     * 推送消息详细表头
     */
    public static class PushInformation implements BaseColumns{

        /**
         * Implements BaseColumns, so _ID and _COUNT are available alongside these push_msg
         * columns.
         */
        public final static String TABLE_NAME = "push_msg";
        /**
         * The MIME subtype is push_push_msg, which differs from the table name, while CONTENT_URI
         * does use the table name as its path.
         */
        public final static String CONTENT_TYPE = "vnd.android.cursor.dir/push_push_msg";
        public final static String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/push_push_msg";
        public final static Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, TABLE_NAME);

        /**
         * 消息ID
         */
        public final static String MESSAGE_ID = "message_id";
        /**
         * 消息来源
         */
        public final static String MESSAGE_FROM = "message_from";
        /**
         * 消息接收日期
         */
        public final static String MESSAGE_DATE = "message_date";
        /**
         * 消息作者
         */
        public final static String MESSAGE_AUTHOR = "message_author";
        /**
         * 消息类型
         */
        public final static String MESSAGE_TYPE = "message_type";
        /**
         * 是否阅读
         */
        public final static String AS_READ = "as_read";
        /**
         * 消息内容
         */
        public final static String CONTENT_TEXT = "content_text";

        /** 通知标题  */
        public final static String TITLE_TEXT = "title_text";
        /**
         * TIMES, HIDE_TIME, DIALOG_IS_FORCE and SOUND_IS_FORCE are column names; the last two have
         * the same strings as the Alarm columns of the same name.
         */
        public final static String TIMES = "times";
        public final static String HIDE_TIME = "hide_time";
        public final static String DIALOG_IS_FORCE = "dialog_is_force";
        public final static String SOUND_IS_FORCE = "sound_is_force";
        public final static String TYPE = "type";

        /**
         * LOCAL, REMOTE and ERROR are value strings rather than column names.
         */
        public final static String LOCAL = "local";
        public final static String REMOTE = "remote";
        public final static String ERROR = "error";

        /**
         * Column name for error details, declared apart from the value strings above.
         */
        public final static String ERROR_INFO = "error_info";
    }

}
