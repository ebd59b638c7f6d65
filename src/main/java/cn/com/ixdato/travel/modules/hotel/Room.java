/*
 * Room entity with an integer id: area, name, code, discount and list prices, bed and room counts,
 * a full flag, meals, image addresses, per-day amount and availability lists, price text, feature
 * and how many to book.
 */
package cn.com.ixdato.travel.modules.hotel;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.List;

/**
 * 客房
 */
public class Room extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String area;

	private String name;

	private String code;

	/**
	 * Both prices are ints; RoomAdapter formats each through the same hotel_price string.
	 */
	private int discountPrice;

	private int price;

	private int bedNum;

	/**
	 * roomCount is what RoomAdapter shows as rooms left and enables the book button on when above
	 * 0; the full flag is separate and that adapter does not read it.
	 */
	private int roomCount;

	private boolean full;

	private int mealCount;

	private double addMealPrice;

	private String[] images;

	/**
	 * The two per-day lists are stored as given; nothing here checks their lengths against each
	 * other or against the stay.
	 */
	private List<Integer> everydayAmount;

	private List<Integer> dayAvailableCount;

	private String priceInfo;

	private String feature;

	/**
	 * bookNum starts at 1, so a room not yet adjusted books one; the setter accepts any value,
	 * including 0 or negative.
	 */
	private int bookNum = 1;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getDiscountPrice() {
		return discountPrice;
	}

	public void setDiscountPrice(int discountPrice) {
		this.discountPrice = discountPrice;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setBedNum(int bedNum) {
		this.bedNum = bedNum;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(int roomCount) {
		this.roomCount = roomCount;
	}

	public void setFull(boolean full) {
		this.full = full;
	}

	public void setMealCount(int mealCount) {
		this.mealCount = mealCount;
	}

	public void setAddMealPrice(double addMealPrice) {
		this.addMealPrice = addMealPrice;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public List<Integer> getEverydayAmount() {
		return everydayAmount;
	}

	public void setEverydayAmount(List<Integer> everydayAmount) {
		this.everydayAmount = everydayAmount;
	}

	public List<Integer> getDayAvailableCount() {
		return dayAvailableCount;
	}

	public void setDayAvailableCount(List<Integer> dayAvailableCount) {
		this.dayAvailableCount = dayAvailableCount;
	}

	public String getPriceInfo() {
		return priceInfo;
	}

	public void setPriceInfo(String priceInfo) {
		this.priceInfo = priceInfo;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public int getBookNum() {
		return bookNum;
	}

	public void setBookNum(int bookNum) {
		this.bookNum = bookNum;
	}
}
