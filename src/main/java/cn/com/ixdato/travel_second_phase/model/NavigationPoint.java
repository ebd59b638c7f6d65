package cn.com.ixdato.travel_second_phase.model;

/**
 * 景点，用于地图上导航
 */
public class NavigationPoint {

    /**
     * Coordinates are floats, so they keep only about seven significant digits.
     */
    public String id; // 景点 id
    public String name;// 景点名称.
    public int floorId;// floor id
    public float laty;// 纬度 lat_y
    public float lngx;// 经度 lng_x
    public String image; // 景点图片
    public boolean tag; // 是绩点或者景点 false 是 景点 ，true 接点
    public int displayOrder; //景点排序，数字越小排名越靠前
    public String voice;//语音讲解
}
