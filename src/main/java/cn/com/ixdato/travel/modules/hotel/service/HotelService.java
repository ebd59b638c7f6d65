/*
 * Declares the hotel operations: city and hotel lookup, available rooms and their count, and
 * listing, adding, changing and deleting reservations.
 */
package cn.com.ixdato.travel.modules.hotel.service;

import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelCity;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;

import java.util.List;

public interface HotelService {
	List<HotelCity> queryCity();

	List<Hotel> query(int cityId);

	Hotel getHotelSummary(int hotelId);

	Hotel getHotelDetail(int hotelId);

	List<Room> queryAvailableRoom(RoomQueryParam param);

	Room getRoomDetail(String roomCode);

	List<HotelReservation> queryReservations();

	/**
	 * @return 订单号
	 */
	String reserveRoom(HotelReservation reservation);

	/**
	 * The argument is the reservation's numeric id, which the implementation sends as orderId.
	 */
	void deleteReservation(int reservation);

	/**
	 * @return 订单号
	 */
	String modifyReservation(HotelReservation reservation);
	
	/**
	 * The implementation returns 0 when the response carries no count.
	 */
	int queryAvailableRoomCount(RoomQueryParam param);
}
