package cn.com.ixdato.travel_second_phase.model;

/**
 * Where a parked vehicle is: park, floor, area and space number.
 */
public class CarShow {
//    车辆显示实体对象
    public String parkName;//停车场名称
    public String  floorName;//楼层名称
    public String  area;//区域名称
    public String  spaceNo;//车位编号
    public String carImage;//车辆图标
}
