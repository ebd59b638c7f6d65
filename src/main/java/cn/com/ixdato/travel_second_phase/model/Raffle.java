/*
 * A raffle activity's name and its processing state code.
 */
package cn.com.ixdato.travel_second_phase.model;

public class Raffle {
    public int state;  //处理状态
    public String name;  //活动名称
}
