// Stand-in for the WeChat open SDK pay request (PayReq, here under the ProGuard name the app
// imports). A plain holder of the fields Client/PayClient sets from the server's order; nothing
// sends it, so a payment is never made (billing only).
package com.tencent.b.b.g;

public class a_2 {
    public String c;    // appId
    public String d;    // partnerId
    public String e;    // prepayId
    public String f;    // nonceStr
    public String g;    // timeStamp
    public String h;    // packageValue
    public String i;    // sign
    public String j;    // extData
}
