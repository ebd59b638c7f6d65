/*
 * Three-component float vector over Grid points: it builds the difference of two grids, finds
 * their midpoint, and reports a planar heading in degrees. getUnitVector and setModuleSize change
 * the components in place, so calling them in that order gives a vector of length N.
 */
package com.prirarix.indoorsdk.algorithm.entity;

import com.prirarix.indoormap.stuff.Grid;

public class Vector
{
    private float x;
    private float y;
    private float z;

    private Grid mStartP;
    private Grid mEndP;

    private float mModule;

    private float mdirection;
    private float mAngle;

    public Vector(float x, float y, float z)
    {
        super();
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 获得从StartPoint到EndPoint的向量
     */
    public static Vector getVector(Grid startpoit, Grid endpoit)
    {
        Vector v = new Vector(endpoit.x - startpoit.x, endpoit.y - startpoit.y, endpoit.z - startpoit.z);
        return v;
    }

    /**
     * 求解两个点的中点。若首尾两点为空，则返回为空
     */
    public static Grid getMiddlePoint(Grid mStartPoint, Grid mEndPoint)
    {
        if (mStartPoint == null || mEndPoint == null)
        {
            return null;
        }
        // Computed as start plus half the difference; for (0,0,0) and (4,2,0) this gives (2,1,0).
        return new Grid((mEndPoint.getX() - mStartPoint.getX()) / 2 + mStartPoint.getX(), (mEndPoint.getY() - mStartPoint.getY()) / 2
                + mStartPoint.getY(), (mEndPoint.getZ() - mStartPoint.getZ()) / 2 + mStartPoint.getZ());
    }

    /**
     * 返回一个向量的方向值，以角度来表示
     */
    public float getDirection()
    {
        // Uses only x and y, and the result lies between -180 and 180 degrees. Example: (-1,1)
        // gives atan(-1) = -45, plus 180, so 135; (-1,-1) gives 45 minus 180, so -135.
        if (x >= 0)
        {
            mdirection = (float) Math.atan(y / x);
        } else if (y < 0)
        {
            mdirection = (float) (Math.atan(y / x) - Math.PI);
        } else
        {
            mdirection = (float) (Math.atan(y / x) + Math.PI);
        }
        mdirection = (float) (mdirection / Math.PI * 180);
        return mdirection;
    }

    /**
     * 得到单位向量
     */
    public void getUnitVector()
    {
        double length = Math.pow(x, 2) + Math.pow(y, 2) + Math.pow(z, 2);
        length = Math.sqrt(length);

        // Example: (3,4,0) has length 5 and becomes (0.6,0.8,0).
        this.x = (float) (this.x / length);
        this.y = (float) (this.y / length);
        this.z = (float) (this.z / length);
    }

    public void setModuleSize(float N)
    {
        x *= N;
        y *= N;
        z *= N;
    }

    public float getX()
    {
        return x;
    }

    public void setX(float x)
    {
        this.x = x;
    }

    public float getY()
    {
        return y;
    }

    public void setY(float y)
    {
        this.y = y;
    }

    public float getZ()
    {
        return z;
    }

    public void setZ(float z)
    {
        this.z = z;
    }

}
