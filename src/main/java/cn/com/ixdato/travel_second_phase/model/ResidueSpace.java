/*
 * Free parking space counts for a car park, total and per floor.
 */
package cn.com.ixdato.travel_second_phase.model;

public class ResidueSpace {

    public String parkName; //停车场名称
    public int totalNum; //总剩余车位
    public int freeSpaceNum; //本层剩余车位
}
