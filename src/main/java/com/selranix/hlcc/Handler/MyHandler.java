/*
 * Defines no behaviour of its own, only shared integer codes for Message.what, so senders and
 * Handler subclasses agree on meanings; network codes start at 1, JSBridge codes at 1001.
 */
package com.selranix.hlcc.Handler;

import android.os.Handler;

/**
 * 自定义的Handler
 */
public class MyHandler extends Handler{

    /**
     * 网络消息
     */
    /**
     * 检查更新完毕
     */
    public static final int NET_MSG_ON_VERSION_OVER = 1;
    public static final int NET_GETTUI_NOTICE_CLICK = 2;
    public static final int NET_MSG_USER_LOGIN = 3;



    /**
     * JSBridge消息
     */
    /**
     * 加载完毕
     */
    public static final int JSB_MSG_ON_LOAD_OVER = 1001;
    public static final int JSB_MSG_ON_ALIPAY_OVER = 10001;
    /**
     * 100001 is larger than 16 bits, so when it is reused as an activity request code it is masked
     * with 0xffff, giving 34465.
     */
    public static final int JSB_MSG_ON_FILE_CHOOSER = 100001;
    public static final int JSB_MSG_ON_TELEPHONE = 110001;
    public static final int JSB_MSG_ON_LOCATION = 120001;
    public static final int JSB_MSG_ON_RECEIVEERROR = 130001;



}
