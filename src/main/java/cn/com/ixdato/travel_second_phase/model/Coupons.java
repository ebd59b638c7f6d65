package cn.com.ixdato.travel_second_phase.model;

/**
 * Used for both coupons and exchange vouchers; price is the face value.
 */
public class Coupons {
    public String id;  //优惠券/兑换券id
    public String name;  //优惠券/兑换券名称
    public double price;  //优惠券/兑换券面值
    public String state;  //优惠券/兑换券使用状态
    public String createTime;  //创建时间
}
