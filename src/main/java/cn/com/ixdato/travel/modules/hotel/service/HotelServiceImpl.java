/*
 * Implements the hotel service by building a string request map for each call and sending it to a
 * fixed path through the inherited query, getDetail or sendPostRequest. A response handler builds
 * the result. The reservation writes and the room count use private handlers that keep what they
 * parse in fields, and the method reads those fields right after the send call returns. Reserving
 * or modifying also stores the returned reservation id on the HotelModel singleton, creating its
 * reservation if none is held.
 */
package cn.com.ixdato.travel.modules.hotel.service;

import cn.com.ixdato.travel.modules.hotel.Hotel;
import cn.com.ixdato.travel.modules.hotel.HotelCity;
import cn.com.ixdato.travel.modules.hotel.HotelModel;
import cn.com.ixdato.travel.modules.hotel.HotelReservation;
import cn.com.ixdato.travel.modules.hotel.Room;
import cn.com.ixdato.travel.modules.hotel.RoomQueryParam;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.rpc.v2.RpcBaseServiceImpl;
import com.syledex.core.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HotelServiceImpl extends TravelBaseService implements HotelService {

    @Override
    public List<HotelCity> queryCity() {
        // The city list takes no parameters, so null is passed where the other calls pass a map.
        return query("/api/hotel/query-city.shtml", null,
                new HotelCityJsonResponseHandler());
    }

    @Override
    public List<Hotel> query(int cityId) {
        Map<String, String> param = new HashMap<String, String>();
        // The id is sent as its decimal string, so cityId 12 becomes "12"; every request value in
        // this class is a string.
        param.put("cityId", String.valueOf(cityId));
        return query("/api/hotel/query-hotel.shtml", param, new HotelJsonResponseHandler());
    }

    @Override
    public Hotel getHotelSummary(int hotelId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("hotelId", String.valueOf(hotelId));
        // Summary and detail differ only in the path; both parse with HotelJsonResponseHandler, so
        // any field the response leaves out stays unset on the Hotel.
        return getDetail("/api/hotel/hotel-profile.shtml", param, new HotelJsonResponseHandler());
    }

    @Override
    public Hotel getHotelDetail(int hotelId) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("hotelId", String.valueOf(hotelId));
        return getDetail("/api/hotel/hotel-detail.shtml", param, new HotelJsonResponseHandler());
    }

    @Override
    public List<Room> queryAvailableRoom(RoomQueryParam param) {
        Map<String, String> requestParam = new HashMap<String, String>();
        // With a null param the request goes out with an empty map; otherwise param's hotel must
        // be non-null, since both its id and its code are read.
        if (param != null) {
            requestParam.put("hotelId", String.valueOf(param.getHotel().getId()));
            requestParam.put("hotelCode", param.getHotel().getCode());
            requestParam.put("arrivalDate", param.getArrivalDate());
            requestParam.put("departureDate", param.getDepartureDate());
        }
        // Unlike the lookups above, this passes an explicit read-cache strategy, READ_CACHE_FIRST,
        // together with the value 10, to the inherited query.
        return query("/api/hotel/query-available-room.shtml", requestParam,
                new RoomJsonResponseHandler(),
                RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_FIRST, 10);
    }

    @Override
    public Room getRoomDetail(String roomCode) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("roomCode", roomCode);
        return getDetail("/api/hotel/room-detail.shtml", param, new RoomJsonResponseHandler());
    }

    @Override
    public List<HotelReservation> queryReservations() {
        Map<String, String> param = new HashMap<String, String>();
        // Reservations are filtered by the current member id from helper and read with
        // READ_CACHE_ONLY_OFFLINE and 10, rather than through the three-argument query.
        param.put("reservationOrder.memberId", helper.getMemberId());
        return query("/api/hotel/query-reservation.shtml", param,
                new ReservationResponseHandler(), RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE, 10);
    }

    @Override
    public String reserveRoom(HotelReservation reservation) {

        Map<String, String> param = new HashMap<String, String>();

        // reservation must have a non-null room and hotel, whose codes identify what is booked;
        // the room also supplies the number of rooms via getBookNum.
        param.put("reservationOrder.room.code", reservation.getRoom().getCode());
        param.put("reservationOrder.arrivalDate", reservation.getArriveDate());
        param.put("reservationOrder.departureDate", reservation.getDepartureDate());
        param.put("reservationOrder.acctName", reservation.getLiver());
        param.put("reservationOrder.contactTel", reservation.getContacterTel());
        // The total is sent as the string the reservation holds, unchanged.
        param.put("reservationOrder.totalAmount", reservation.getTotalPrice());
        param.put("reservationOrder.hotel.code", reservation.getHotel().getCode());

        // Contact name and latest arrival time are optional: each is put only when
        // StringUtils.isNotEmpty accepts it, otherwise the key is left out.
        String contacter = reservation.getContacter();
        if (StringUtils.isNotEmpty(contacter)) {
            param.put("reservationOrder.contact", contacter);
        }

        String lastArrivalTime = reservation.getLastArriveTime();
        if (StringUtils.isNotEmpty(lastArrivalTime)) {
            param.put("reservationOrder.lastArrivalTime", lastArrivalTime);
        }
        param.put("reservationOrder.roomNum", String.valueOf(reservation.getRoom().getBookNum()));
        // The member id ties the new order to the current member, the same value queryReservations
        // filters by.
        param.put("reservationOrder.memberId", helper.getMemberId());

        ReserveRoomResponseHandler handler = new ReserveRoomResponseHandler();

        // parseRecord on this handler fills reserveCode and, if the response carries an id, writes
        // that id into HotelModel's reservation.
        sendPostRequest("/api/hotel/add-reservation.shtml", param, handler);

        // Returns the response's order_no, or null when parseRecord found no order_no, since
        // reserveCode is not set otherwise.
        return handler.getReserveCode();
    }

    @Override
    public void deleteReservation(int reservationOrderId) {
        Map<String, String> param = new HashMap<String, String>();
        // The order is named by its numeric id under orderId, not by its order number string.
        param.put("orderId", String.valueOf(reservationOrderId));

        sendPostRequest("/api/hotel/delete-reservation.shtml", param, new JsonResponseHandler());
    }

    @Override
    public String modifyReservation(HotelReservation reservation) {
        Map<String, String> param = new HashMap<String, String>();

        // Unlike reserveRoom, no room code, hotel code or member id is sent; the order is
        // identified by reservationOrder.orderId instead.
        param.put("reservationOrder.arrivalDate", reservation.getArriveDate());
        param.put("reservationOrder.departureDate", reservation.getDepartureDate());
        param.put("reservationOrder.acctName", reservation.getLiver());
        param.put("reservationOrder.contactTel", reservation.getContacterTel());
        param.put("reservationOrder.totalAmount", reservation.getTotalPrice());

        String contacter = reservation.getContacter();
        if (StringUtils.isNotEmpty(contacter)) {
            param.put("reservationOrder.contact", contacter);
        }

        String lastArrivalTime = reservation.getLastArriveTime();
        if (StringUtils.isNotEmpty(lastArrivalTime)) {
            param.put("reservationOrder.lastArrivalTime", lastArrivalTime);
        }
        // Both counts are sent: roomNum carries getOrginRoomNum and reservationOrder.roomNum
        // carries the room's getBookNum, for example "1" and "2".
        param.put("roomNum", String.valueOf(reservation.getOrginRoomNum()));
        param.put("reservationOrder.roomNum", String.valueOf(reservation.getRoom().getBookNum()));
        param.put("reservationOrder.orderId", String.valueOf(reservation.getId()));

        // The same handler as reserveRoom is reused, so a modify response also updates the id of
        // HotelModel's reservation when the response has an id.
        ReserveRoomResponseHandler handler = new ReserveRoomResponseHandler();

        sendPostRequest("/api/hotel/update-reservation.shtml", param, handler);

        return handler.getReserveCode();
    }

    @Override
    public int queryAvailableRoomCount(RoomQueryParam param) {
        Map<String, String> requestParam = new HashMap<String, String>();
        // A null param sends an empty map; otherwise its hotel and room must both be non-null.
        if (param != null) {
            requestParam.put("hotelCode", String.valueOf(param.getHotel().getCode()));
            requestParam.put("roomCode", param.getRoom().getCode());
            requestParam.put("arrivalDate", param.getArrivalDate());
            requestParam.put("departureDate", param.getDepartureDate());
        }
        RoomCountResponseHandler handler = new RoomCountResponseHandler();
        sendPostRequest("/api/hotel/query-available-room-count.shtml", requestParam, handler);
        // Returns 0 when the response has no available_room_count, because roomCount is never set
        // in that case.
        return handler.getRoomCount();

    }

    /**
     * Parses one reservation record for queryReservations, handing the nested hotel and room
     * objects to the shared handlers and copying the flat fields by key.
     */
    private class ReservationResponseHandler extends IntegerEntityJsonResponseHandler<HotelReservation> {

        @Override
        protected HotelReservation parse(JSONObject reservationObject) throws Exception {
            HotelReservation reservation = new HotelReservation();
            if (this.validateNode(reservationObject, "id")) {
                reservation.setId(reservationObject.getInt("id"));
            }
            if (this.validateNode(reservationObject, "hotel")) {
                JSONObject hotelObject = reservationObject.getJSONObject("hotel");
                HotelJsonResponseHandler hotelResponseHandler = new HotelJsonResponseHandler();
                // Calling the protected parse of another handler works because that class is in
                // the same package; its parse never reads id, so the id is copied here.
                Hotel hotel = hotelResponseHandler.parse(hotelObject);

                if (this.validateNode(hotelObject, "id")) {
                    hotel.setId(hotelObject.getInt("id"));
                }

                reservation.setHotel(hotel);
            }

            if (this.validateNode(reservationObject, "room")) {
                JSONObject roomObject = reservationObject.getJSONObject("room");
                RoomJsonResponseHandler roomJsonResponseHandler = new RoomJsonResponseHandler();
                // As with the hotel, the room handler does not read id, so it is set from
                // roomObject below.
                Room room = roomJsonResponseHandler.parse(roomObject);

                if (this.validateNode(roomObject, "id")) {
                    room.setId(roomObject.getInt("id"));
                }
                reservation.setRoom(room);
            }
            if (this.validateNode(reservationObject, "arrival_date")) {
                reservation.setArriveDate(reservationObject.getString("arrival_date"));
            }
            if (this.validateNode(reservationObject, "departure_date")) {
                reservation.setDepartureDate(reservationObject.getString("departure_date"));
            }
            if (this.validateNode(reservationObject, "first_arrival_time")) {
                reservation.setFirstArriveTime(reservationObject.getString("first_arrival_time"));
            }
            if (this.validateNode(reservationObject, "last_arrival_time")) {
                reservation.setLastArriveTime(reservationObject.getString("last_arrival_time"));
            }
            if (this.validateNode(reservationObject, "acct_status")) {
                // acct_status becomes the order status, and order_no becomes the reservation
                // number, the same value reserveRoom returns for a new order.
                reservation.setOrderStatus(reservationObject.getString("acct_status"));
            }
            if (this.validateNode(reservationObject, "order_no")) {
                reservation.setReservationNum(reservationObject.getString("order_no"));
            }
            if (this.validateNode(reservationObject, "acct_name")) {
                reservation.setLiver(reservationObject.getString("acct_name"));
            }
            if (this.validateNode(reservationObject, "contact")) {
                reservation.setContacter(reservationObject.getString("contact"));
            }
            if (this.validateNode(reservationObject, "contact_tel")) {
                reservation.setContacterTel(reservationObject.getString("contact_tel"));
            }
            if (this.validateNode(reservationObject, "room_num")) {
                reservation.setRoomNum(reservationObject.getInt("room_num"));
            }
            if (this.validateNode(reservationObject, "total_amount")) {
                reservation.setTotalPrice(reservationObject.getString("total_amount"));
            }
            if (this.validateNode(reservationObject, "editable")) {
                reservation.setEditable(reservationObject.getBoolean("editable"));
            }
            if (this.validateNode(reservationObject, "deletable")) {
                reservation.setDeletable(reservationObject.getBoolean("deletable"));
            }
            return reservation;
        }
    }

    /**
     * Collects the order number of an add or update response and shares the reservation id through
     * HotelModel.
     */
    private class ReserveRoomResponseHandler extends JsonResponseHandler {

        private String reserveCode;

        public String getReserveCode() {
            return reserveCode;
        }

        public void setReserveCode(String reserveCode) {
            this.reserveCode = reserveCode;
        }

        @Override
        protected void parseRecord(JSONObject jsonResponse) throws Exception {
            // The base parseRecord runs first, before the fields this handler adds are read.
            super.parseRecord(jsonResponse);
            if (validateNode(jsonResponse, "order_no")) {
                this.setReserveCode(jsonResponse.getString("order_no"));
            }
            if (validateNode(jsonResponse, "id")) {
                HotelReservation reservation = null;
                // If HotelModel holds no reservation yet, a new one is created and stored so the
                // id is kept; otherwise the held one is updated in place, whichever order it came
                // from.
                if (HotelModel.getInstance().getReservation() == null) {
                    reservation = new HotelReservation();
                    HotelModel.getInstance().setReservation(reservation);
                } else {
                    reservation = HotelModel.getInstance().getReservation();
                }
                reservation.setId(jsonResponse.getInt("id"));
            }
        }
    }

    /**
     * Holds the available_room_count of one response; roomCount starts at 0 and stays 0 if the key
     * is absent.
     */
    private class RoomCountResponseHandler extends JsonResponseHandler {

        private int roomCount;

        public int getRoomCount() {
            return roomCount;
        }

        public void setRoomCount(int roomCount) {
            this.roomCount = roomCount;
        }

        @Override
        protected void parseRecord(JSONObject jsonResponse) throws Exception {
            super.parseRecord(jsonResponse);
            if (validateNode(jsonResponse, "available_room_count")) {
                this.setRoomCount(jsonResponse.getInt("available_room_count"));
            }
        }
    }
}
