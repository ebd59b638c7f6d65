/*
 * Single shared holder for the hotel booking flow: the room query, chosen hotel and room,
 * reservation, result strings and a selected position.
 */
package cn.com.ixdato.travel.modules.hotel;

import java.util.List;

/**
 * 酒店预订流程中各界面共用的数据
 */
public class HotelModel {

	private RoomQueryParam queryParam;

	private Hotel hotel;

	private Room room;

	private HotelReservation reservation;

	private List<String> results;

	/**
	 * Plain int, 0 until set, with no bound check against the size of results.
	 */
	private int selectedPosition;

	public RoomQueryParam getQueryParam() {
		return queryParam;
	}

	public void setQueryParam(RoomQueryParam queryParam) {
		this.queryParam = queryParam;
	}

	public Hotel getHotel() {
		return hotel;
	}

	public void setHotel(Hotel hotel) {
		this.hotel = hotel;
	}

	public Room getRoom() {
		return room;
	}

	public void setRoom(Room room) {
		this.room = room;
	}

	public HotelReservation getReservation() {
		return reservation;
	}

	public void setReservation(HotelReservation reservation) {
		this.reservation = reservation;
	}

	public List<String> getResults() {
		return results;
	}

	public void setResults(List<String> results) {
		this.results = results;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Created when the class loads, so getInstance never returns null; every caller sees the same
	 * fields, and this class has no reset between bookings.
	 */
	private static HotelModel instance = new HotelModel();

	public static HotelModel getInstance() {
		return instance;
	}
}
