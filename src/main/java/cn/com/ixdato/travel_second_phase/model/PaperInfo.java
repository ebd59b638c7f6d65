package cn.com.ixdato.travel_second_phase.model;

/**
 * 纸质优惠券
 */
public class PaperInfo {
    /**
     * Unlike Coupons, the face value here is an int.
     */
    public String id;  //纸质优惠券id
    public String name;  //纸质优惠券名称
    public int number;  //纸质优惠券面值
}
