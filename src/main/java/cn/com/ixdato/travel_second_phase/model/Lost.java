package cn.com.ixdato.travel_second_phase.model;

/**
 * Summary row for one lost item; every value, including the date, is a string.
 */
public class Lost {
    public String txt_bh;//编号
    public String txt_dd;//地点
    public String txt_lb;//类别
    public String txt_mc;//名称
    public String txt_rq;//日期
    public String txt_img;
}
