package cn.com.ixdato.travel_second_phase.model;

public class Wxpay {
    public String  appid ;//   不为空微信公众号id
    public String  token   ;//    不为空支付所需要的token
    public String  resMsg ;//    不为空查询反馈消息
    /**
     * Stays -1 until the server sets a status, as resCode does in BaseModel.
     */
    public int  resCode=-1 ;//   微信结算标识状态

}
