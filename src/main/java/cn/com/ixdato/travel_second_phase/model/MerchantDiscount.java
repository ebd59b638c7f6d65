/*
 * Describes a merchant coupon or offer, its claim state and display text. The two getters turn
 * stored image paths into full image URLs.
 */
package cn.com.ixdato.travel_second_phase.model;

import cn.com.ixdato.travel.service.Urls;

public class MerchantDiscount {
    public String content;
    public String createTime;
    public String merchantId;
    public String code;
    public String title;
    public String description; //description内容
    public String price; //优惠的价格
    public String name; //优惠券类别
    private String image;
    public String interlinkage;//关联的内容
    public String merchantLogo;
    public String merchantName;
    public int grantMethod;//0：未领取  1：已领取  2：已使用
    public String couponsId;//优惠券的id
    public boolean isDate;//是否可领取
    public String state; //状态
    public int type;
    public String html;

    /**
     * Prefixes Urls.IMG_URL; a null image yields the prefix followed by the text null.
     */
    public String getImg(){
        return Urls.IMG_URL+image;
    }
    public String getLogo(){
        return Urls.IMG_URL+merchantLogo;
    }
}
