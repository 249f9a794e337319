/*
 * Holds the server endpoints as string constants, each built when the class loads by appending a
 * path to one base address, so changing Business_URL moves every endpoint at once. MyApplication
 * reads getGuangGao and HeZuoActivity reads agreementUrl.
 */
package vip.xxpay.wxface.Base;

public class API_Interface {


    /**
     * Base address with no trailing slash; every path below starts with a slash, so concatenation
     * gives exactly one separator, e.g. Business_URL + "/api/auth" for login.
     */
    public static final String Business_URL = "https://www.paygateway.example";


    public static final String Login_URL = Business_URL + "/api/auth";// 登陆


    public static final String getAppVersion=Business_URL + "/api/clientVersion" ;//APP更新版本


    public static final String getGuangGao=Business_URL + "/api/mch/advert" ;//获取广告


    public static final String getQRcodeIMG=Business_URL + "/api/mch_qrcode/view_code_amount" ;//获取二维码图片


    /**
     * Same path as depositMemberPay, so both constants reach one endpoint; editing only one of
     * them would split them.
     */
    public static final String getWxScanPay=Business_URL + "/api/memberPay/bar" ;//余额扫码支付


    public static final String getOrderStatesCheck=Business_URL + "/api/memberPay/queryStatus" ;//订单状态查询


    public static final String getWxProof=Business_URL + "/api/face_pay/get_wxpayface_authinfo" ;//授权码


    public static final String getMemberInfo_ofOpenId=Business_URL + "/api/member/memberInfoAndCoupons" ;//根据openID获得会员信息


    public static final String memberDiscontList=Business_URL + "/api/member/memberGetCouponList" ;//根据uid获取会员优惠券列表（惠圈+支付+核销一体化）


    public static final String MemberBalancePay=Business_URL + "/api/memberPay/balance" ;//余额支付


    public static final String MemberRecharge=Business_URL + "/api/memberPay/recharge" ;//会员充值


    public static final String getOrderTuiKuan=Business_URL + "/api/memberPay/refund" ;//退款


    //储蓄接口

    public static final String getMemberRechargeRule=Business_URL + "/api/member_recharge_rule/list" ;//会员充值规则


    public static final String getMemberQrCodeImg=Business_URL + "/api/member/getCodeImg" ;//会员动态生成二维码


    public static final String depositMemberPay=Business_URL + "/api/memberPay/bar" ;//储值付款


    /**
     * A separate endpoint from getOrderTuiKuan's /api/memberPay/refund; the two are not
     * interchangeable.
     */
    public static final String orderRefund2=Business_URL + "/api/memberPay/refund2" ;//储值会员退单


    public static final String depositReverse=Business_URL + "/api/memberPay/depositReverse" ;//储值系列冲正接口


    public static final String depositConsume=Business_URL + "/api/memberPay/depositConsume" ;//储值系列-消费点单请求接口






    //流水查询
    public static final String getFlowingWaterRecordlist=Business_URL + "/api/trade_order/list" ;//流水记录列表


    public static final String getFlowingWaterOrderDetails=Business_URL + "/api/trade_order/get" ;//流水订单详情


    public static final String getOrderStatisticsData=Business_URL + "/api/trade_order/count" ;//交易统计数据


    public static final String getExchangeDutyRecordList=Business_URL + "/api/handover_history/list" ;//换班记录列表


    public static final String getExchangeDutyDetails=Business_URL + "/api/handover_history/get" ;//换班详情


    /**
     * Handover uses two endpoints under /api/handover, preInfo for statistics and confirm to
     * submit, while the history list and detail sit under /api/handover_history.
     */
    public static final String getExchangeDutyStatisticsData=Business_URL + "/api/handover/preInfo" ;//交班统计


    public static final String getSubmitExchangeDuty=Business_URL + "/api/handover/confirm" ;//提交交班信息


    //打印小票
    public static final String CouldPrinting=Business_URL + "/api/mch_store_printer/pushmsgToPrinter" ;//一键打印小票


    //百度云Token
    public static final String getBaiduToken=Business_URL + "/api/getBaiduToken" ;//依赖接口


    /**
     * The only path outside /api: a web page that HeZuoActivity loads into its web view, not a
     * data call.
     */
    public static final String agreementUrl=Business_URL + "/x_mch/agreement.html" ;//服务协议

}
