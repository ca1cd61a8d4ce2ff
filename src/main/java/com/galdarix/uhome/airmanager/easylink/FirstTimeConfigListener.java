package com.galdarix.uhome.airmanager.easylink;

/**
 * EasyLink 首次配置监听类,封装了监听到 EasyLink 首次配置成功或失败的消息
 *
 */
public interface FirstTimeConfigListener {

    /**
     * EasyLink的首次配置的事件的枚举
     *
     */
    enum FtcEvent {
        /** 首次配置成功 */
        FTC_SUCCESS,

        /** 首次配置失败 */
        FTC_ERROR,

        /** 首次配置超时 */
        FTC_TIMEOUT
    }

    /**
     * 监听首次配置的消息的回调函数
     *
     * @param event
     *            配置消息(成功,失败,超时)
     * @param e
     *            配置失败时的异常信息
     */
    public void onFirstTimeConfigEvent(FtcEvent event, Exception e);

}
