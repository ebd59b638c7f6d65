/*
 * Implements the check-in calls as HTTP posts through the base service, each with its own map of
 * form parameters and a JSON response handler. Some calls read their result from fields that the
 * handler fills during sendPostRequest. Others return what getDetail, getDetailWithoutCache or
 * query return from the handler's parse. The private handler classes turn JSON objects into
 * entities, and the cabin handler reuses the segment and seat handlers for its nested nodes. Each
 * field is set only when validateNode accepts its key, so an absent key leaves the entity's
 * default value.
 */
package cn.com.ixdato.travel.modules.checkin.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.checkin.CheckinResult;
import cn.com.ixdato.travel.modules.checkin.FlightCabin;
import cn.com.ixdato.travel.modules.checkin.Group;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.Seat;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;
import com.syledex.core.android.rpc.v2.StringEntityJsonResponseHandler;
import com.syledex.core.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinServiceImpl extends TravelBaseService implements
		CheckinService {

	public String openCheckinSession() {
		// The URL is read from the handler after sendPostRequest returns; if the response has no
		// validation_url, the method returns null.
		OpenSessionResponseHandler handler = new OpenSessionResponseHandler();
		this.sendPostRequest("/api/checkin/index.shtml", null, handler);
		LogUtils.d("test", "validate url:" + handler.getValidationUrl());
		return handler.getValidationUrl();
	}

	public List<TicketFlightSegment> login(Passager passager,
			boolean forCancel, String validationCode) {

		Map<String, String> param = new HashMap<String, String>();
		param.put("name", passager.getName());
		param.put("idType", String.valueOf(passager.getIdType()));
		param.put("idNumber", passager.getIdNumber());
		param.put("phone", passager.getPhoneNum());
		// The flag is sent as the text "true" or "false".
		param.put("cancelOperation", String.valueOf(forCancel));

		// The code is sent only when it is non-empty, so a first login without a code omits the
		// key entirely.
		if (StringUtils.isNotEmpty(validationCode))
			param.put("validationCode", validationCode);

		TicketFlightSegmentResponseHandler handler = new TicketFlightSegmentResponseHandler();
		this.sendPostRequest("/api/checkin/login.shtml", param, handler);
		return handler.getParsedItems();
	}

	public FlightCabin fetchFlightCabin(String segmentId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("segmentId", segmentId);
		// Unlike getCheckinDetail, this goes through getDetail; the handler's parse turns the
		// response into a FlightCabin.
		return this.getDetail("/api/checkin/seats.shtml", param,
				new FlightCabinResponseHandler());
	}

	public String checkin(String seatId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("seatId", seatId);
		BoardingUrlResponseHandler handler = new BoardingUrlResponseHandler();
		this.sendPostRequest("/api/checkin/checkin.shtml", param, handler);
		// Returns null when the response lacks the boarding pass key that
		// BoardingUrlResponseHandler reads.
		return handler.getBoardingUrl();
	}

	public void performCancelCheckin(String segmentId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("segmentId", segmentId);
		// The plain JsonResponseHandler parses the reply, and nothing from it is returned.
		this.sendPostRequest("/api/checkin/cancel.shtml", param,
				new JsonResponseHandler());
	}

	public String getAgreementUrl() {
		Map<String, String> param = new HashMap<String, String>();
		// The agreement requested depends on the city id held by the helper.
		param.put("cityId", String.valueOf(this.helper.getCityId()));
		CheckinAgreementResponseHandler handler = new CheckinAgreementResponseHandler();
		this.sendPostRequest("/api/checkin/agreement.shtml", param, handler);
		return handler.getProtocalUrl();
	}

	@Override
	public DataSet<CheckinResult> queryCheckin(QueryParam queryParam) {

		Map<String, String> param = new HashMap<String, String>();
		// The page number comes from the query's paging, so page 2 sends page=2 along with the
		// device uuid.
		param.put("page",
				String.valueOf(queryParam.getPaging().getCurrentPage()));
		param.put("uuid", helper.getUuid());

		DataSet<CheckinResult> result = new DataSet<CheckinResult>();
		CheckinResultResponseHandler handler = new CheckinResultResponseHandler();
		// query must run before getPaging is read, because the handler gets its paging from the
		// response that query parses.
		result.setData(this.query("/api/checkin/query.shtml", param, handler));
		result.setPaging(handler.getPaging());
		return result;
	}

	@Override
	public CheckinResult getCheckinDetail(int id) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));
		return this.getDetailWithoutCache("/api/checkin/detail.shtml", param,
				new CheckinResultResponseHandler());
	}

	/**
	 * Keeps the validation URL from the session response for openCheckinSession to return.
	 */
	private class OpenSessionResponseHandler extends JsonResponseHandler {

		private String validationUrl;

		public String getValidationUrl() {
			return validationUrl;
		}

		public void setValidationUrl(String validationUrl) {
			this.validationUrl = validationUrl;
		}

		@Override
		protected void parseRecord(JSONObject json) throws Exception {
			// The base record parsing runs first, and then the validation URL is read from the
			// same object.
			super.parseRecord(json);
			if (this.validateNode(json, "validation_url"))
				setValidationUrl(json.getString("validation_url"));

		}

	}

	/**
	 * Maps one segment object to a TicketFlightSegment; login uses it for the whole list, and
	 * FlightCabinResponseHandler uses it for a single nested segment.
	 */
	private class TicketFlightSegmentResponseHandler extends
			StringEntityJsonResponseHandler<TicketFlightSegment> {

		@Override
		protected TicketFlightSegment parse(JSONObject json) throws Exception {
			TicketFlightSegment ticketFlightSegment = new TicketFlightSegment();
			if (this.validateNode(json, "booking_number"))
				ticketFlightSegment.setBookingNum(json
						.getString("booking_number"));

			if (this.validateNode(json, "cabin_class"))
				ticketFlightSegment
						.setCabinClass(json.getString("cabin_class"));

			if (this.validateNode(json, "destination"))
				ticketFlightSegment.setDestination(json.getString("destination"));

			if (this.validateNode(json, "origin"))
				ticketFlightSegment.setOrigin(json.getString("origin"));

			// Read as a JSON boolean, unlike the other segment fields, which are read as strings.
			if (this.validateNode(json, "enabled"))
				ticketFlightSegment.setEnabled(json.getBoolean("enabled"));

			if (this.validateNode(json, "flight"))
				ticketFlightSegment.setFlightNum(json.getString("flight"));

			if (this.validateNode(json, "take_off_time"))
				ticketFlightSegment.setTakeOffTime(json.getString("take_off_time"));

			if (this.validateNode(json, "seat"))
				ticketFlightSegment.setSeat(json.getString("seat"));

			if (this.validateNode(json, "ticket"))
				ticketFlightSegment.setTicketNum(json.getString("ticket"));

			return ticketFlightSegment;
		}

	}

	private class FlightCabinResponseHandler extends
			IntegerEntityJsonResponseHandler<FlightCabin> {

		@Override
		protected FlightCabin parse(JSONObject json) throws Exception {
			FlightCabin flightCabin = new FlightCabin();
			// The nested segment is parsed by a new TicketFlightSegmentResponseHandler, so it gets
			// exactly the fields and key rules of a login segment.
			if (this.validateNode(json, "segment")) {
				JSONObject segmentNode = json.getJSONObject("segment");
				TicketFlightSegmentResponseHandler ticketFlightSegmentResponseHandler = new TicketFlightSegmentResponseHandler();
				flightCabin
						.setSegment(ticketFlightSegmentResponseHandler
								.parse(segmentNode));
			}

			if (this.validateNode(json, "cabin")) {
				JSONObject cabinNode = json.getJSONObject("cabin");

				if (this.validateNode(cabinNode, "aisles"))
					flightCabin.setAisleNum(cabinNode.getInt("aisles"));

				if (this.validateNode(cabinNode, "emergency_channels")) {
					JSONArray emergencyChannelsNode = cabinNode
							.getJSONArray("emergency_channels");
					// Each channel entry is read as a string and appended in array order.
					for (int i = 0; i < emergencyChannelsNode.length(); i++) {
						flightCabin.addEmergencyChannels(emergencyChannelsNode
								.getString(i));
					}
				}
				if (this.validateNode(cabinNode, "groups")) {
					JSONArray groupArray = cabinNode.getJSONArray("groups");
					for (int i = 0; i < groupArray.length(); i++) {
						JSONObject groupObj = groupArray.getJSONObject(i);
						Group group = new Group();
						// The group is added before its fields are filled; it is filled afterwards
						// through the same reference, so an empty groups entry still adds a blank
						// Group.
						flightCabin.addGroup(group);

						if (this.validateNode(groupObj, "aisle"))
							group.setAisle(groupObj.getBoolean("aisle"));

						if (this.validateNode(groupObj, "cells")) {
							JSONArray seatArray = groupObj.getJSONArray("cells");
							// One seat handler is created per group and reused for every cell;
							// seats are added in array order.
							SeatResponseHandler seatResponseHandler = new SeatResponseHandler();
							for (int j = 0; j < seatArray.length(); j++)
								group.addSeat(seatResponseHandler.parse(seatArray
										.getJSONObject(j)));

						}

						if (this.validateNode(groupObj, "code"))
							group.setCode(groupObj.getString("code"));

					}
				}

			}
			return flightCabin;
		}
	}

	/**
	 * Maps one cabin cell to a Seat; its positions and id are kept as strings, and disabled is
	 * read as a boolean.
	 */
	private class SeatResponseHandler extends
			StringEntityJsonResponseHandler<Seat> {

		@Override
		protected Seat parse(JSONObject json) throws Exception {
			Seat seat = new Seat();

			if (this.validateNode(json, "disabled"))
				seat.setDisabled(json.getBoolean("disabled"));

			if (this.validateNode(json, "position_x"))
				seat.setPointX(json.getString("position_x"));

			if (this.validateNode(json, "position_y"))
				seat.setPointY(json.getString("position_y"));

			if (this.validateNode(json, "id"))
				seat.setId(json.getString("id"));

			return seat;
		}

	}

	/**
	 * Unlike the other handlers, this one is public and static, so it can be created without an
	 * instance of CheckinServiceImpl.
	 */
	public static class BoardingUrlResponseHandler extends
			JsonResponseHandler {
		private String boardingUrl;

		public String getBoardingUrl() {
			return boardingUrl;
		}

		public void setBoardingUrl(String boardingUrl) {
			this.boardingUrl = boardingUrl;
		}

		@Override
		protected void parseRecord(JSONObject json) throws Exception {
			super.parseRecord(json);

			// The boarding URL is taken from this key; checkin returns null when the key is
			// absent.
			if (this.validateNode(json, "bording_pass_image"))
				this.setBoardingUrl(json.getString("bording_pass_image"));
		}
	}

	private class CheckinResultResponseHandler extends
			IntegerEntityJsonResponseHandler<CheckinResult> {

		/**
		 * Serves both the paged query and the single detail call, so the two produce
		 * CheckinResults with the same fields.
		 */
		@Override
		protected CheckinResult parse(JSONObject json) throws Exception {
			CheckinResult result = new CheckinResult();
			
			if (this.validateNode(json, "name"))
				result.setName(json.getString("name"));
			if (this.validateNode(json, "origin"))
				result.setOrigin(json.getString("origin"));
			if (this.validateNode(json, "destination"))
				result.setDestination(json.getString("destination"));
			if (this.validateNode(json, "take_off_time"))
				result.setTakeOffTime(json.getString("take_off_time"));
			if (this.validateNode(json, "status"))
				result.setStatus(json.getInt("status"));
			// The creation time is read as a long, and status is read as an int.
			if (this.validateNode(json, "create_time"))
				result.setCreatTime(json.getLong("create_time"));
			if (this.validateNode(json, "flight"))
				result.setFlightNum(json.getString("flight"));
			if (this.validateNode(json, "id_number"))
				result.setIdNum(json.getString("id_number"));
			if (this.validateNode(json, "phone"))
				result.setPhone(json.getString("phone"));
			if (this.validateNode(json, "seat"))
				result.setSeat(json.getString("seat"));
			if (this.validateNode(json, "cabin_class"))
				result.setCabinClass(json.getString("cabin_class"));
			if (this.validateNode(json, "boarding_pass_image"))
				result.setBoardingImageUrl(json.getString("boarding_pass_image"));
			if (this.validateNode(json, "ticket"))
				result.setTicketNum(json.getString("ticket"));

			return result;
		}
	}

	private class CheckinAgreementResponseHandler extends
			JsonResponseHandler {

		/**
		 * Holds the checkin_agreement_html value that getAgreementUrl returns; it stays null when
		 * that key is absent.
		 */
		private String protocalUrl;

		public String getProtocalUrl() {
			return protocalUrl;
		}

		private void setProtocalUrl(String protocalUrl) {
			this.protocalUrl = protocalUrl;
		}

		@Override
		protected void parseRecord(JSONObject json) throws Exception {
			super.parseRecord(json);
			if (this.validateNode(json, "checkin_agreement_html"))
				this.setProtocalUrl(json.getString("checkin_agreement_html"));
		}
	}
}
