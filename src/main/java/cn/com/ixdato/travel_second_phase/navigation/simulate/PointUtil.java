/*
 * Produces simulated positions that walk along a polyline of PointScale vertices, one step per
 * getPoint call. Two fields carry the state between calls: curPathPoint, the index of the current
 * segment's start vertex, and curRandomPoint, the last point returned. reset clears both so the
 * walk restarts at the first vertex. setPathPoints must be called before getPoint. getPoint
 * returns null once the final segment is passed, or at once if the path has fewer than two points.
 */
package cn.com.ixdato.travel_second_phase.navigation.simulate;

import android.util.Log;

import cn.com.ixdato.travel_second_phase.utils.Comment;

import com.syledex.map.core.model.Point;
import com.prirarix.webservice.gis.entity.PointScale;

import java.util.List;
import java.util.Random;

/**
 * 沿路径生成模拟点的工具类
 */
public class PointUtil {
	/**
	 * Tolerance getPoint uses to decide whether the walk has left the current segment's bounding
	 * box or reached its end vertex.
	 */
	private float min = 0.0001f;
	/**
	 * Tighter tolerance randomPoint uses to decide whether an axis needs a step at all.
	 */
	private float min2 = 0.0000001f;
	private int curPathPoint = 0;
	private Point curRandomPoint;
	private List<PointScale> pathPoints;
	
	public void reset(){
		curRandomPoint = null;
		curPathPoint = 0;
	}
	
	
	public Point getPoint(){
		if(curPathPoint < pathPoints.size()-1){
			Point lineStart = new Point(pathPoints.get(curPathPoint).getScaleX(), pathPoints.get(curPathPoint).getScaleY());
			Point lineDest = new Point(pathPoints.get(curPathPoint+1).getScaleX(), pathPoints.get(curPathPoint+1).getScaleY());
			Point startPt, destPt;
			// The first call after reset starts from the current segment's first vertex.
			if(curRandomPoint == null){
				startPt = new Point(pathPoints.get(curPathPoint).getScaleX(), pathPoints.get(curPathPoint).getScaleY());
				destPt = new Point(pathPoints.get(curPathPoint+1).getScaleX(), pathPoints.get(curPathPoint+1).getScaleY());
			}else if(  large( curRandomPoint.x,  pathPoints.get(curPathPoint).getScaleX()) &&  large( curRandomPoint.x, pathPoints.get(curPathPoint+1).getScaleX()) 
					|| small( curRandomPoint.x,  pathPoints.get(curPathPoint).getScaleX()) && small( curRandomPoint.x, pathPoints.get(curPathPoint+1).getScaleX())
					|| large( curRandomPoint.y,  pathPoints.get(curPathPoint).getScaleY()) && large( curRandomPoint.y, pathPoints.get(curPathPoint+1).getScaleY())
					|| small( curRandomPoint.y,  pathPoints.get(curPathPoint).getScaleY()) && small( curRandomPoint.y, pathPoints.get(curPathPoint+1).getScaleY())
					|| equal( curRandomPoint.x,  pathPoints.get(curPathPoint+1).getScaleX()) && equal( curRandomPoint.y, pathPoints.get(curPathPoint+1).getScaleY()) 
					){
				// 当前点已越出本段或到达段终点，转到下一段
				curPathPoint ++;
				// After the last segment there is nothing left to walk; later calls also return
				// null, because the outer check fails until reset.
				if(curPathPoint >= pathPoints.size()-1){
					return null;
				}else{
					startPt = new Point(pathPoints.get(curPathPoint).getScaleX(), pathPoints.get(curPathPoint).getScaleY());
					destPt = new Point(pathPoints.get(curPathPoint+1).getScaleX(), pathPoints.get(curPathPoint+1).getScaleY());
					lineStart = startPt; lineDest = destPt;
				}
			}else{
				// Otherwise the walk keeps stepping from the last point toward the current
				// segment's end vertex.
				startPt = curRandomPoint;
				destPt = lineDest;
			}
			
			// The stepped point and the segment's two endpoints go to Comment.pointminLine, and
			// its return becomes curRandomPoint for the next call.
			Point result = randomPoint(startPt, destPt);
			curRandomPoint = Comment.pointminLine(lineStart, lineDest, result);
			Log.d("iport", "restlt x:"+result.x+", y:"+result.y+"; start x:"+startPt.x+", y:"+startPt.y+"; dest x:"+destPt.x+", y:"+destPt.y+"; rpx:"+curRandomPoint.x+", rpy:"+curRandomPoint.y);
			return curRandomPoint;
		}
		return null;
	}

	/**
	 * large and small mean a and b differ by more than 0.0001 in that direction; equal means they
	 * are within 0.0001.
	 */
	private boolean large(double a, double b){
		return a-b > min;
	}
	private boolean small(double a, double b){
		return a-b < -1*min;
	}
	private boolean equal(double a, double b){
		return Math.abs(a-b) < min;
	}
	private boolean large2(double a, double b){
		return a-b > min2;
	}
	private boolean small2(double a, double b){
		return a-b < -1*min2;
	}
	private boolean equal2(double a, double b){
		return Math.abs(a-b) < min2;
	}
	
	/**
	 * 从起点向终点方向在x、y上各移动固定步长生成下一个点
	 * 
	 * @param start
	 *            起点
	 * @param dest
	 *            终点
	 * @return 生成的点
	 */
	private Point randomPoint(Point start, Point dest) {
		double x, y;
		float maxDistance = 0.01f;
		Random rm = new Random();
		float param = maxDistance;
		// Each axis moves a fixed 0.01 toward dest, not scaled to the direction, so start (0,0)
		// and dest (1,0.5) give (0.01,0.01); an axis within 0.0000001 of dest snaps to it.
		if(equal2(dest.x, start.x)){
			x = dest.x;
		}else if(large2(dest.x, start.x)){
			x = start.x+param;
		}else{
			x = start.x-param;
		}
		if(equal2(dest.y, start.y)){
			y = dest.y;
		}else if(large2(dest.y, start.y)){
			y = start.y+param;
		}else{
			y = start.y-param;
		}
		return new Point(x, y);
	}
	
	
	public List<PointScale> getPathPoints() {
		return pathPoints;
	}
	
	/**
	 * Keeps the caller's list and does not reset the walk, so call reset when switching to a new
	 * path.
	 */
	public void setPathPoints(List<PointScale> pathPoints) {
		this.pathPoints = pathPoints;
		for(int i=0; i<pathPoints.size(); i++){
			Log.d("iport", "x:"+pathPoints.get(i).getScaleX()+"; y:"+pathPoints.get(i).getScaleY());
		}
		
	}

}
