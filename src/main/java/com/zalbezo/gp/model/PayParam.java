/*
 * One payment request as eight public string fields, amount included, without checks or defaults.
 */
package com.zalbezo.gp.model;

/**
 * 支付参数
 */
public class PayParam {
    public String serverId;
    public String roleid;
    public String sdkuid;
    public String product;
    public String amount;
    public String googleSku;
    public String cpOrderId;
    public String ctext;
}
