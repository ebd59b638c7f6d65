/*
 * Hotel entity with an integer id: name, code, address, phone, image addresses, star level and its
 * text, coordinates, thumbnail, description, promotion, and the arrive and departure Calendars of
 * a stay.
 */
package cn.com.ixdato.travel.modules.hotel;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.Calendar;

/**
 * 酒店
 */
public class Hotel extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	private String code;

	private String address;

	private String tel;

	/**
	 * getImages returns this array itself, so a caller that changes an element changes the hotel.
	 */
	private String[] images;

	/**
	 * Star level has a setter only; starDescription is the text that can be read back.
	 */
	private int starLevel;

	private String starDescription;

	/**
	 * Latitude and longitude are kept as strings, null until set, and are not parsed here.
	 */
	private String lat;

	private String lng;

	/**
	 * Thumbnail and promotion have setters only, so this class never hands them back.
	 */
	private String thumbnail;

	private String description;

	private String promotion;

	/**
	 * The two Calendars are stored by reference; changing one after setting it changes the hotel's
	 * value too.
	 */
	private Calendar arriveCalendar;

	private Calendar departureCalendar;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public void setStarLevel(int starLevel) {
		this.starLevel = starLevel;
	}

	public String getStarDescription() {
		return starDescription;
	}

	public void setStarDescription(String starDescription) {
		this.starDescription = starDescription;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public Calendar getArriveCalendar() {
		return arriveCalendar;
	}

	public void setArriveCalendar(Calendar arriveCalendar) {
		this.arriveCalendar = arriveCalendar;
	}

	public Calendar getDepartureCalendar() {
		return departureCalendar;
	}

	public void setDepartureCalendar(Calendar departureCalendar) {
		this.departureCalendar = departureCalendar;
	}
}
