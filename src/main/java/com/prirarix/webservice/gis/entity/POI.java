/*
 * Serializable data holder for a point of interest on a floor: position, names, contact and text
 * fields, classification, a display level and a set of SVG-related shape values. The two full
 * constructors fill different subsets, one carrying FloorID and the other the shape values, so
 * callers that need both must supply the rest through setters. toString reports the identity, text
 * and size fields but leaves out the Vb values and TransMatrix.
 */
package com.prirarix.webservice.gis.entity;

import java.io.Serializable;

/**
 * POI实体类 用于保存从楼层实体类获取的POI信息
 */
public class POI implements Serializable {
    //  "POIID": , "X": , "Y": , "FloorID": , "FloorName":"", "Name": "", "NameSpelling": "",  "Address": "",
    //  "PhoneNum": "",  "URL": "", "News": "","Type": "", "Category": "", "Displevel": ,  "ShapeType": ""，
    //  "Points": "","VbX":,"VbY":,"VbW":,"VbH":,"SvgW":,"SvgH":,"TransMatrix":
    private static final long serialVersionUID = 1L;
    /**
     * Printed first by toString, and nothing here enforces uniqueness.
     */
    private int POIID;
    /**
     * X and Y are plain floats, and no range is enforced on them.
     */
    private float X;
    private float Y;
    private String FloorName;
    private String Name;
    private String NameSpelling;
    private String Address;
    private String PhoneNum;
    /**
     * URL and News are free text with no format check.
     */
    private String URL;
    private String News;
    private String Type;
    private String Category;
    /**
     * Ties the POI to a Floor's FloorID; only the first full constructor and setFloorID assign it,
     * so the second constructor leaves it at zero.
     */
    private int FloorID;
    /**
     * Both full constructors reset this to zero, and only setDisplevel gives it another value.
     */
    private int Displevel;
    /**
     * Integer sizes, while the Vb fields below are floats; all of them stay zero unless the second
     * full constructor or their setters assign them.
     */
    private int SvgW;
    private int SvgH;
    private String ShapeType;
    /**
     * Kept as one raw string, with no parsing in this class, and the same holds for TransMatrix.
     */
    private String Points; //points info
    private float VbX;
    private float VbY;
    private float VbW;
    private float VbH;
    private String TransMatrix;

    /**
     * Sets every field to zero or null explicitly, the same values Java would assign anyway, so a
     * bare POI has no name, floor or shape.
     */
    public POI() {
        POIID = 0;
        X = 0;
        Y = 0;
        FloorName = null;
        Name = null;
        NameSpelling = null;
        Address = null;
        PhoneNum = null;
        URL = null;
        News = null;
        Type = null;
        Category = null;
        FloorID = 0;
        Displevel = 0;
        SvgW = 0;
        SvgH = 0;
        ShapeType = null;
        Points = null;
        VbX = 0;
        VbY = 0;
        VbW = 0;
        VbH = 0;
        TransMatrix = null;
    }

    /**
     * Leaves SvgW, SvgH, ShapeType, Points, the Vb fields and TransMatrix at their defaults of
     * zero or null.
     */
    public POI(int pOIId, float x, float y, String floorName, String name,
               String nameSpelling, String address, String phoneNum, String uRL,
               String news, String type, String category, int floorID) {
        super();
        POIID = pOIId;
        X = x;
        Y = y;
        FloorName = floorName;
        Name = name;
        NameSpelling = nameSpelling;
        Address = address;
        PhoneNum = phoneNum;
        URL = uRL;
        News = news;
        Type = type;
        Category = category;
        FloorID = floorID;
        Displevel = 0;
    }

    /**
     * Takes no floorID, so FloorID stays zero; call setFloorID when the floor matters.
     */
    public POI(int pOIId, float x, float y, String floorName, String name,
               String nameSpelling, String address, String phoneNum, String uRL,
               String news, String type, String category, int svgw, int svgh, String shapetype, String points, float vbx,
               float vby, float vbw, float vbh, String transmatrix) {
        super();
        POIID = pOIId;
        X = x;
        Y = y;
        FloorName = floorName;
        Name = name;
        NameSpelling = nameSpelling;
        Address = address;
        PhoneNum = phoneNum;
        URL = uRL;
        News = news;
        Type = type;
        Category = category;
        Displevel = 0;
        SvgW = svgw;
        SvgH = svgh;
        ShapeType = shapetype;
        Points = points;
        VbX = vbx;
        VbY = vby;
        VbW = vbw;
        VbH = vbh;
        TransMatrix = transmatrix;

    }

    /**
     * 获取Displevel
     *
     * @return the displevel
     */
    public int getDisplevel() {
        return Displevel;
    }

    /**
     * 设置displevel
     *
     * @param displevel the displevel to set
     */
    public void setDisplevel(int displevel) {
        Displevel = displevel;
    }

    /**
     * 获取FloorID
     *
     * @return the floorID
     */
    public int getFloorID() {
        return FloorID;
    }

    /**
     * 设置FloorID
     *
     * @param floorID the floorID to set
     */
    public void setFloorID(int floorID) {
        FloorID = floorID;
    }

    public int getPOIID() {
        return POIID;
    }

    public void setPOIID(int pOIID) {
        POIID = pOIID;
    }

    public float getX() {
        return X;
    }

    public void setX(float x) {
        X = x;
    }

    public float getY() {
        return Y;
    }

    public void setY(float y) {
        Y = y;
    }

    public String getFloorName() {
        return FloorName;
    }

    public void setFloorName(String floorName) {
        FloorName = floorName;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNameSpelling() {
        return NameSpelling;
    }

    public void setNameSpelling(String nameSpelling) {
        NameSpelling = nameSpelling;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getPhoneNum() {
        return PhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        PhoneNum = phoneNum;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getNews() {
        return News;
    }

    public void setNews(String news) {
        News = news;
    }

    /**
     * 获取Type
     *
     * @return the type
     */
    public String getType() {
        return Type;
    }

    /**
     * 设置type
     *
     * @param type the type to set
     */
    public void setType(String type) {
        Type = type;
    }

    /**
     * 获取Category
     *
     * @return the category
     */
    public String getCategory() {
        return Category;
    }

    /**
     * 设置category
     *
     * @param category the category to set
     */
    public void setCategory(String category) {
        Category = category;
    }

    public int getSvgW() {
        return SvgW;
    }

    public void setSvgW(int svgW) {
        SvgW = svgW;
    }

    public int getSvgH() {
        return SvgH;
    }

    public void setSvgH(int svgH) {
        SvgH = svgH;
    }

    public String getShapeType() {
        return ShapeType;
    }

    public void setShapeType(String shapeType) {
        ShapeType = shapeType;
    }

    public String getPoints() {
        return Points;
    }

    public void setPoints(String points) {
        Points = points;
    }

    public float getVbX() {
        return VbX;
    }

    public void setVbX(float vbX) {
        VbX = vbX;
    }

    public float getVbY() {
        return VbY;
    }

    public void setVbY(float vbY) {
        VbY = vbY;
    }

    public float getVbW() {
        return VbW;
    }

    public void setVbW(float vbW) {
        VbW = vbW;
    }

    public float getVbH() {
        return VbH;
    }

    public void setVbH(float vbH) {
        VbH = vbH;
    }

    public String getTransMatrix() {
        return TransMatrix;
    }

    public void setTransMatrix(String transMatrix) {
        TransMatrix = transMatrix;
    }

    /**
     * A default POI prints as "POI [POIID=0, X=0.0, Y=0.0, FloorName=null, ...]", with floats in
     * Java's decimal form and null strings shown as "null".
     */
    @Override
    public String toString() {
        return "POI [POIID=" + POIID + ", X=" + X + ", Y=" + Y
                + ", FloorName=" + FloorName + ", Name=" + Name
                + ", NameSpelling=" + NameSpelling + ", Address=" + Address
                + ", PhoneNum=" + PhoneNum + ", URL=" + URL + ", News=" + News
                + ", Type=" + Type + ", Category=" + Category + ", FloorID="
                + FloorID + ", Displevel=" + Displevel + ", SvgW=" + SvgW
                + ", SvgH=" + SvgH + ", ShapeType=" + ShapeType + ", Points="
                + Points + "]";
    }

}
