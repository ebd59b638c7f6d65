package cn.com.ixdato.travel_second_phase.model;

/**
 * A shared indoor position: floor id plus latitude and longitude.
 */
public class FriendShare {
    public int floorId;// 楼层 id
    public float laty;// 纬度 lat_y
    public float lngx;// 经度 lng_x
}
