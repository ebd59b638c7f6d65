package cn.com.ixdato.travel_second_phase.model;

public class Prize {
    /**
     * A flat prize record; Prizeitem keeps the activity in a Raffle instead.
     */
    public String id;  //id
    public String idcreateTime;  //中奖时间
    public String name;  //名称
    public String description;  //内容
}
