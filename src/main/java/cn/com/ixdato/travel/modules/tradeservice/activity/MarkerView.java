/*
 * An ImageView showing a marker icon for one MapMarker, placed at pixel coordinates computed from
 * the marker's point and the map's current scale and scroll. Its offsets put the bottom centre of
 * the icon on the point. It sets AbsoluteLayout parameters, so its position takes effect under an
 * AbsoluteLayout parent.
 */
package cn.com.ixdato.travel.modules.tradeservice.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.com.ixdato.travel.R;
import cn.com.ixdato.travel.modules.tradeservice.MapMarker;

public class MarkerView extends ImageView {

	private MapMarker marker;
	public final float markerOffsetX;
	public final float markerOffsetY;
	
	private int leftPoint;
	private int topPoint;
	
	public MarkerView(Context context, MapMarker marker) {
		super(context);

		this.marker = marker;
		this.setImageResource(R.drawable.ic_map_marker);
		BitmapDrawable bd = (BitmapDrawable)this.getDrawable();
		// Half the bitmap width and its full height, so the icon's bottom centre, not its top-left
		// corner, lands on the marker point.
		markerOffsetX = bd.getBitmap().getWidth() / 2f;
		markerOffsetY = bd.getBitmap().getHeight();
		
	}
	
	public MapMarker getMarker() {
		return marker;
	}
	
	public int getLeftPoint() {
		return leftPoint;
	}
	
	public int getTopPoint() {
		return topPoint;
	}
	
	public void updatePosition(float mapLeft, float mapTop, float xLevel){
		// Scale the point, subtract the map's scroll and the icon offset. With pointX 100, xLevel
		// 2, mapLeft 50 and a 32 px icon (offset 16), leftPoint = 200 - 50 - 16 = 134. intValue
		// truncates toward zero.
		leftPoint = Float.valueOf(marker.getPointX() * xLevel - mapLeft - markerOffsetX).intValue();
		topPoint = Float.valueOf(marker.getPointY() * xLevel - mapTop - markerOffsetY).intValue();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, leftPoint, topPoint);
		setLayoutParams(lp);
	}
	
	public void updatePosition(float leftTile, float topTile, float tileGridLength, byte zoomLevel){
		// The point is scaled by the grid length times 2^zoomLevel. With pointX 0.5, grid 256 and
		// zoom 2, that is 0.5*256*4 = 512 before subtracting leftTile and the offset.
		leftPoint = Double.valueOf(marker.getPointX() * tileGridLength * Math.pow(2, zoomLevel) - leftTile - markerOffsetX).intValue();
		topPoint = Double.valueOf(marker.getPointY() * tileGridLength * Math.pow(2, zoomLevel) - topTile - markerOffsetY).intValue();
		AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, leftPoint, topPoint);
		setLayoutParams(lp);
	}

}
