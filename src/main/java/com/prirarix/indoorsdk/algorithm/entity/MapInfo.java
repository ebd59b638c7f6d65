/*
 * Describes one floor map: building name and spelling, map name, size, floor number and count,
 * direction, floor type, and optionally an SVG drawing, a location point and a building id. The
 * first constructor fills the descriptive fields and leaves floorID 0; the second fills only floor
 * number, id, SVG and size, leaving the names null. Identity is the floorID alone, used by both
 * equals and hashCode.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import com.larvalabs.svgandroid.SVG;
import com.prirarix.webservice.gis.entity.PointScale;

public class MapInfo
{

    public String shoppingMallName;
    public String shoppingMallSpelling;
    public int floorID;
    public String mapURL;
    public String mapName;
    public float height;
    public float width;
    public int floorNum;
    public float mapDir;
    public int floorTotleNum;
    public String floorType;
    public PointScale locPoint;
    public SVG svg;
    public int bulidID;

    /**
     * mapDir, floorTotleNum and floorType are set only here; the other constructor leaves them 0
     * or null.
     */
    public MapInfo(String shoppingMallName, String shoppingMallSpelling, String mapName, float height, float width,
            int floorNum, float mapDir, int floorTotleNum, String floorType)
    {
        super();
        this.shoppingMallName = shoppingMallName;
        this.shoppingMallSpelling = shoppingMallSpelling;
        this.mapName = mapName;
        this.height = height;
        this.width = width;
        this.floorNum = floorNum;
        this.mapDir = mapDir;
        this.floorTotleNum = floorTotleNum;
        this.floorType = floorType;
    }

    /**
     * mapName stays null with this constructor, so getBuildingName needs setMapName to be called
     * first.
     */
    public MapInfo(int floorNum, int floorID, SVG svg, float width, float height)
    {
        super();
        this.floorID = floorID;
        this.svg = svg;
        this.floorNum = floorNum;
        this.width = width;
        this.height = height;
    }

    public void setLocPoint(PointScale locPoint)
    {
        this.locPoint = locPoint;
    }

    public PointScale getLocPoint()
    {
        return this.locPoint;
    }

    public SVG getSvg()
    {
        return svg;
    }

    public void setSvg(SVG svg)
    {
        this.svg = svg;
    }

    public String getShoppingMallName()
    {
        return shoppingMallName;
    }

    public String getShoppingMallSpelling()
    {
        return shoppingMallSpelling;
    }

    public String getMapName()
    {
        return this.mapName;
    }

    public float getHeight()
    {
        return this.height;
    }

    public float getWidth()
    {
        return width;
    }

    public int getFloorNum()
    {
        return floorNum;
    }

    public int getFloorId()
    {
        return floorID;
    }

    public float getMapDir()
    {
        return this.mapDir;
    }

    public int getFloorTotleNum()
    {
        return floorTotleNum;
    }

    public void setShoppingMallName(String shoppingMallName)
    {
        this.shoppingMallName = shoppingMallName;
    }

    public void setMapName(String mapName)
    {
        this.mapName = mapName;
    }

    public void setFloorID(int floorID)
    {
        this.floorID = floorID;
    }

    public void setBuildID(int bulidID)
    {
        this.bulidID = bulidID;
    }

    public void setHeight(float height)
    {
        this.height = height;
    }

    public void setWidth(float width)
    {
        this.width = width;
    }

    public void setFloorNum(int floorNum)
    {
        this.floorNum = floorNum;
    }

    public void setMapDir(float mapDir)
    {
        this.mapDir = mapDir;
    }

    public void setFloorTotleNum(int floorTotleNum)
    {
        this.floorTotleNum = floorTotleNum;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MapInfo other = (MapInfo) obj;
        // Only floorID is compared, so two maps with different names but the same floorID are
        // equal, as are all maps from the first constructor whose floorID was never set.
        if (floorID != other.floorID)
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + floorID;
        return result;
    }

    @Override
    public String toString()
    {
        return "MapInfo [shoppingMallSpelling=" + shoppingMallSpelling + "mall name=" + shoppingMallName + ", height=" + height
                + ", width=" + width + ", floorNum=" + floorNum + "]";
    }

    /**
     * 通过地图名字获取建筑名（地图名中第一个"_"之前的部分）。
     */
    public String getBuildingName()
    {
        // Example: taihe_1f gives taihe; a name with no underscore comes back whole, and one
        // starting with an underscore gives the empty string.
        String[] names = mapName.split("_");
        return names[0];
    }

}
