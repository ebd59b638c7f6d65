/*
 * Holds one position in scaled coordinates, with an optional floor, timestamp and area size. Real
 * coordinates are the scaled values multiplied by the area size. Equality and hashing use only
 * scaleX and scaleY.
 */
package com.prirarix.indoormap.stuff;

/**
 * this class is the point
 *
 */
public class PointScale
{
    public  float scaleX;
    public  float scaleY;
    public  int floor;
    public  long time;
    private float AreaX;
    private float AreaY;
    public PointScale(float scaleX,float scaleY,long time,float areaX,float areaY)
    {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.time   = time;
        AreaX = areaX;
        AreaY = areaY;
    }
    public PointScale(float x,float y,float areawide,float arealong)
    {
        this.scaleX = x;
        this.scaleY = y;
        AreaX = areawide;
        AreaY = arealong;
    }
    /**
     * The area stays 0, so getRealX and getRealY return 0 until setAreaX and setAreaY are called.
     */
    public PointScale(float x,float y)
    {
        this.scaleX = x;
        this.scaleY = y;
    }
    public PointScale()
    {
        this.scaleX = 0f;
        this.scaleY = 0f;
        this.time = 0;
        AreaX = 0f;
        AreaY = 0f;
    }
    /**
     * scaleX 0.5 with AreaX 40 gives a real x of 20.
     */
    public float getRealX(){return this.scaleX*AreaX;}
    public float getRealY(){return this.scaleY*AreaY;}
    /**
     * @param areaX the areaX to set
     */
    public void setAreaX(float areaX) {
        AreaX = areaX;
    }
    /**
     * @param areaY the areaY to set
     */
    public void setAreaY(float areaY) {
        AreaY = areaY;
    }
	/**
	 * Leaves out the area fields.
	 */
	@Override
	public String toString() {
		return "PointScale [scaleX=" + scaleX + ", scaleY=" + scaleY
				+ ", floor=" + floor + ", time=" + time + "]";
	}
	
	@Override
	public boolean equals(Object obj){
		boolean flag = false;
		if(obj == null||this.getClass()!=obj.getClass()){
			return false;
		}
		PointScale other = (PointScale)obj;
		// Uses float ==, so -0f equals 0f, and a NaN coordinate never equals itself.
		if(other.scaleX==this.scaleX&&other.scaleY==this.scaleY){
			flag = true;
		}
		return flag;
	}

	@Override
	public int hashCode(){
		// Turns -0f into 0f, because the two compare equal in equals but have different
		// floatToIntBits values; without this, equal points could hash differently.
		float x = scaleX == 0f ? 0f : scaleX;
		float y = scaleY == 0f ? 0f : scaleY;
		return 31 * Float.floatToIntBits(x) + Float.floatToIntBits(y);
	}
    
}
