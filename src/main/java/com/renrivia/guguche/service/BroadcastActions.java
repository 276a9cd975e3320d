package com.renrivia.guguche.service;

/**
 * 广播Action
 */
public class BroadcastActions {
    //微信支付成功
    public static final String WECHATPAY_SUCCESS="WECHATPAY_SUCCESScom.renrivia.testdemo";
    //微信支付失败
    public static final String WECHATPAY_FAILURE="WECHATPAY_FAILUREcom.renrivia.testdemo";

    //网络断开连接
    public static final String AT_NET_DISSCONNECT="AT_NET_DISSCONNECTcom.renrivia.testdemo";
    //网络连接上
    public static final String AT_NET_CONNECTED="AT_NET_CONNECTEDcom.renrivia.testdemo";

}
