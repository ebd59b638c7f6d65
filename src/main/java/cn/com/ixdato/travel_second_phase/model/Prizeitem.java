/*
 * A won prize record: its id, win time and raffle.
 */
package cn.com.ixdato.travel_second_phase.model;

public class Prizeitem {
    public String id;  //id
    public String createTime;  //中奖时间
    public Raffle raffle;// 中奖的活动具体内容
}
