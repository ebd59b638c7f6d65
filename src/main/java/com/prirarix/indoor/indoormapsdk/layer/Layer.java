/*
 * Wraps one drawable map item, which is a bitmap, an SVG rendered to a Picture, or a text string,
 * and records where it sits. Each content setter sets layerType, a start point, a mid point and
 * OccupyZone, the rectangle used for hit tests. It does so in one of two modes: anchored with x,y
 * as the top-left corner (or the text baseline start), or centered on x,y. setLocation,
 * setMidLocation and zoomSize later move or resize OccupyZone while keeping its size or its
 * center, so content must be set before them. setRotate pivots about whatever mid point exists
 * when it is called.
 */
package com.prirarix.indoor.indoormapsdk.layer;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import com.larvalabs.svgandroid.SVG;
import com.prirarix.indoor.indoormapsdk.common.Draw_Priority;
import com.prirarix.indoor.indoormapsdk.common.LayerType;

/**
 * 图形图层类，封装特定图形内容，包括Bitmap图片，SVG矢量图以及Text文本
 */
public class Layer {

	/**
	 * Only priority is set here; content, layerType and drawAttr stay null until one of the
	 * content setters runs.
	 */
	public Layer(Draw_Priority inprior) {
		priority = inprior;
	}

	/**
	 * 获取占地区域
	 * 
	 * @return
	 */
	public RectF getOccupyZone() {
		return OccupyZone;
	}

	/**
	 * 获取绘制优先级
	 * 
	 * @return
	 */
	public Draw_Priority getPriority() {
		return priority;
	}

	/**
	 * 设置绘制优先级
	 * 
	 * @param priority
	 */
	public void setPriority(Draw_Priority priority) {
		this.priority = priority;
	}

	private Draw_Priority priority;

	/**
	 * 获取Bitmap图片数据
	 * 
	 * @return
	 */
	public Bitmap getBmpContent() {
		return bmpContent;
	}

	/**
	 * 设置Bitmap图片以及相应属性
	 * 
	 * @param bmpContent
	 *            图片
	 * @param x
	 *            绘制坐标x
	 * @param y
	 *            绘制坐标y
	 * @param paint
	 *            绘图属性属性类
	 */
	public void setBmpContent(Bitmap bmpContent, float x, float y, Paint paint) {
		this.bmpContent = bmpContent;
		layerType = LayerType.BITMAP;
		drawAttr = paint;
		start_x = x;
		start_y = y;
		// Integer division halves the size, so an odd width of 31 adds 15. A 40x20 bitmap at
		// (100,200) gets mid (120,210) and zone (100,200,140,220).
		mid_x = x + bmpContent.getWidth() / 2;
		mid_y = y + bmpContent.getHeight() / 2;
		OccupyZone.set(x, y, x + bmpContent.getWidth(), y + bmpContent.getHeight());
	}

	public void setBmpContentMid(Bitmap bmpContent, float x, float y, Paint paint) {
		this.bmpContent = bmpContent;
		layerType = LayerType.BITMAP;
		drawAttr = paint;
		// Centers the bitmap on x,y: a 40x20 bitmap at (100,200) starts at (80,190).
		start_x = x - bmpContent.getWidth() / 2;
		start_y = y - bmpContent.getHeight() / 2;
		mid_x = x;
		mid_y = y;
		OccupyZone.set(start_x, start_y, start_x + bmpContent.getWidth(), start_y + bmpContent.getHeight());
	}

	/**
	 * 线路图标中心点
	 */
	public void setLineBmpContentMid(Bitmap bmpContent, float x, float y, Paint paint) {
		this.bmpContent = bmpContent;
		layerType = LayerType.BITMAP;
		drawAttr = paint;
		// Centers horizontally only, with the bitmap's top edge at y, so mid_y equals that top
		// edge rather than the bitmap's vertical middle.
		start_x = x - bmpContent.getWidth() / 2;
		start_y = y;
		mid_x = x;
		mid_y = y;
		OccupyZone.set(start_x, start_y, start_x + bmpContent.getWidth(), start_y + bmpContent.getHeight());
	}

	/**
	 * 搜索图层点的中心坐标
	 * 
	 * @param bmpContent
	 * @param x
	 * @param y
	 * @param paint
	 */
	public void setSearchBmpContentMid(Bitmap bmpContent, float x, float y, Paint paint) {
		this.bmpContent = bmpContent;
		layerType = LayerType.BITMAP;
		drawAttr = paint;
		start_x = x - bmpContent.getWidth() / 2;
		start_y = y - bmpContent.getHeight() / 2;
		mid_x = x;
		mid_y = y;
		// The zone is twice the bitmap height tall: a 40x20 bitmap centered at (100,200) gets zone
		// (80,190,120,230), one extra bitmap height below the image.
		OccupyZone.set(start_x, start_y, start_x + bmpContent.getWidth(), start_y + bmpContent.getHeight() * 2);
	}

	/**
	 * 获取SVG矢量图形数据
	 * 
	 * @return
	 */
	public SVG getSvgContent() {
		return svgContent;
	}

	/**
	 * 设置SVG矢量图形以及绘制属性
	 * 
	 * @param svgContent
	 *            矢量图形数据
	 * @param x
	 *            绘制坐标x
	 * @param y
	 *            绘制坐标y
	 */
	public void setSvgContent(SVG svgContent, float x, float y) {
		this.svgContent = svgContent;
		// The SVG setters leave drawAttr unchanged, so the layer keeps whatever paint an earlier
		// setter stored.
		picture = svgContent.getPicture();
		layerType = LayerType.VECTOR;
		start_x = x;
		start_y = y;
		mid_x = x + picture.getWidth() / 2;
		mid_y = y + picture.getHeight() / 2;
		OccupyZone.set(x, y, x + picture.getWidth(), y + picture.getHeight());
	}

	public void setSvgContentMid(SVG svgContent, float x, float y) {
		this.svgContent = svgContent;
		picture = svgContent.getPicture();
		layerType = LayerType.VECTOR;
		start_x = x - picture.getWidth() / 2;
		start_y = y - picture.getHeight() / 2;
		mid_x = x;
		mid_y = y;
		OccupyZone.set(start_x, start_y, start_x + picture.getWidth(), start_y + picture.getHeight());
	}

	/**
	 * 获取由SVG生成的Picture
	 * 
	 * @return
	 */
	public Picture getPicture() {
		return picture;
	}

	/**
	 * 获取顺序
	 * 
	 * @return
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * 设置顺序
	 * 
	 * @param order
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * 获取图层类型
	 * 
	 * @return
	 */
	public LayerType getLayerType() {
		return layerType;
	}

	/**
	 * 获取绘图属性
	 * 
	 * @return
	 */
	public Paint getDrawAttr() {
		return drawAttr;
	}

	/**
	 * 获取绘制文字
	 * 
	 * @return
	 */
	public String getDrawString() {
		return drawString;
	}

	/**
	 * 获取当前采样率
	 * 
	 * @return
	 */
	public float getCurrentRate() {
		return currentRate;
	}

	/**
	 * 更改图形内容大小
	 * 
	 * @param rate
	 *            缩放比率
	 */
	public void zoomSize(float rate) {
		// The first resize saves the original zone so resetSize can restore it. The zone is
		// rebuilt around mid_x and mid_y from the saved size, so calls do not compound: a 100-wide
		// zone becomes 50 at rate 0.5, then 80 at rate 0.8.
		if (currentRate != rate) {
			// This runs only when rate differs from currentRate, which starts at 0.5, so a first
			// call with 0.5 saves nothing and leaves the zone as it is.
			if (defaultSize == -1)// 默认未更改过大小
			{
				defaultSize = 1;
				defaultOccupyRectF.set(OccupyZone);
			}
			currentRate = rate;

			float deltaX = defaultOccupyRectF.width() / 2 * currentRate;
			float deltaY = defaultOccupyRectF.height() / 2 * currentRate;
			// The zone is centered on the current mid point, so a layer moved after its first zoom
			// is resized around its new position.
			OccupyZone.set(mid_x - deltaX, mid_y - deltaY, mid_x + deltaX, mid_y + deltaY);
		}
	}

	/**
	 * 重置大小
	 */
	public void resetSize() {
		// Does nothing if the layer was never zoomed. Otherwise it restores the saved zone and
		// clears the flag, so the next zoomSize saves the zone afresh.
		if (defaultSize != -1) {
			OccupyZone.set(defaultOccupyRectF);
			defaultSize = -1;
			currentRate = 0.5f;
		}
	}

	/**
	 * 设置绘图文字及属性
	 * 
	 * @param drawString
	 *            文字内容
	 * @param x
	 *            绘制坐标x
	 * @param y
	 *            绘制坐标y
	 * @param paint
	 *            绘图属性
	 */
	public void setDrawString(String drawString, float x, float y, Paint paint) {
		this.drawString = drawString;
		layerType = LayerType.TEXT;
		// A null paint falls back to the shared static defaultPaint.
		if (paint == null) {
			paint = defaultPaint;
		}
		drawAttr = paint;
		start_x = x;
		start_y = y;
		// Treats x,y as the text baseline start. A 60px-wide string at size 28 drawn at (10,100)
		// gets zone (10,72,70,100) and mid (40,86).
		mid_x = x + paint.measureText(drawString) / 2;
		mid_y = y - paint.getTextSize() / 2;
		OccupyZone.set(x, y - paint.getTextSize(), x + paint.measureText(drawString), y);
	}

	public void setDrawStringMid(String drawString, float x, float y, Paint paint) {
		this.drawString = drawString;
		layerType = LayerType.TEXT;
		if (paint == null) {
			paint = defaultPaint;
		}
		drawAttr = paint;
		// Centers the text on x,y by moving the baseline half a text size down. A 60px-wide string
		// at size 28 centered at (100,100) starts at (70,114) with zone (70,86,130,114).
		start_x = x - paint.measureText(drawString) / 2;
		start_y = y + paint.getTextSize() / 2;
		mid_x = x;
		mid_y = y;
		OccupyZone.set(start_x, start_y - paint.getTextSize(), start_x + paint.measureText(drawString), start_y);
	}

	public float getStart_x() {
		return start_x;
	}

	public float getStart_y() {
		return start_y;
	}

	public float getShow_rate() {
		return show_rate;
	}

	public void setShow_rate(float show_rate) {
		this.show_rate = show_rate;
	}

	public float getRotate() {
		return rotate;
	}

	public float getMid_x() {
		return mid_x;
	}

	public float getMid_y() {
		return mid_y;
	}

	public boolean isScaleWithMap() {
		return scaleWithMap;
	}

	public void setScaleWithMap(boolean scaleWithMap) {
		this.scaleWithMap = scaleWithMap;
	}

	public void setLocation(float x, float y) {
		this.start_x = x;
		this.start_y = y;
		// Keeps the current zone size, including any zoom, and only moves its top-left corner to
		// x,y; the rotation pivot is not updated.
		this.mid_x = x + OccupyZone.width() / 2;
		this.mid_y = y + OccupyZone.height() / 2;
		float width = OccupyZone.width();
		float height = OccupyZone.height();
		OccupyZone.set(start_x, start_y, start_x + width, start_y + height);
	}

	public void setMidLocation(float x, float y) {
		this.mid_x = x;
		this.mid_y = y;
		this.start_x = x - OccupyZone.width() / 2;
		this.start_y = y - OccupyZone.height() / 2;
		// The rotation is reapplied after the mid point changes, so the matrix pivots about the
		// new center.
		setRotate(rotate);
		float width = OccupyZone.width();
		float height = OccupyZone.height();
		OccupyZone.set(start_x, start_y, start_x + width, start_y + height);
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		// Replaces the whole matrix with a single rotation about the mid point as it stands at
		// this call.
		rotateMatrix.setRotate(rotate, mid_x, mid_y);
	}

	public Matrix getRotateMatrix() {
		return rotateMatrix;
	}

	public boolean isVisiable() {
		return visiable;
	}

	public void setVisiable(boolean visiable) {
		this.visiable = visiable;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isInBaseLayer() {
		return inBaseLayer;
	}

	public void setInBaseLayer(boolean inBaseLayer) {
		this.inBaseLayer = inBaseLayer;
	}

	private Bitmap bmpContent;
	private SVG svgContent;
	private Picture picture;
	private Paint drawAttr;// 绘图属性
	private LayerType layerType;// 图层类型
	private int order;// 绘制顺序
	/**
	 * Only stored and returned; nothing in this class reads it.
	 */
	private float show_rate = 0.5f; // 显示比率（显示大小与原始大小的比率）
	private float start_x, start_y;// 绘图起始坐标
	private float mid_x, mid_y;// 绘图中点坐标
	private float rotate = 0;// 图标旋转角度
	private boolean scaleWithMap = false;// 图标比例是否需要跟随地图比例变化大小
	private String drawString;// 文字内容
	private boolean visiable = false; // 是否可见
	private Matrix rotateMatrix = new Matrix();
	/**
	 * A single Paint shared by every layer whose text setter got a null paint; getDrawAttr returns
	 * this same object, so editing it changes all such layers.
	 */
	private static Paint defaultPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int index;// 索引
	private boolean inBaseLayer;// 该图层是否属于地图基层
	private RectF OccupyZone = new RectF();// 占地面积，入侵检测用
	/**
	 * Acts as a flag: -1 until zoomSize first saves defaultOccupyRectF, 1 afterwards, and
	 * resetSize sets it back to -1.
	 */
	private float defaultSize = -1;// -1表示未更改过大小，更改后为1
	private RectF defaultOccupyRectF = new RectF();// 默认占地面积
	private float currentRate = 0.5f;// 当前采样率

	static {
		// Runs once when the class loads, giving default text a 28px size in black with
		// anti-aliasing.
		defaultPaint.setTextSize(28);
		defaultPaint.setColor(Color.BLACK);
	}

	/**
	 * POI设置点击监听
	 */
	private EvenListner.OnLayerClickListener listener;

	public void setOnClickListener(EvenListner.OnLayerClickListener listener) {
		this.listener = listener;
	}

	public EvenListner.OnLayerClickListener getClickListener() {
		return listener;
	}
}
