/*
 * Declares the server calls behind the check-in flow: opening a session, logging in to get a
 * passenger's ticket segments, loading a segment's cabin, checking in to a seat or cancelling,
 * fetching the agreement, and querying past check-ins page by page or one by id.
 */
package cn.com.ixdato.travel.modules.checkin.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.checkin.CheckinResult;
import cn.com.ixdato.travel.modules.checkin.FlightCabin;
import cn.com.ixdato.travel.modules.checkin.Passager;
import cn.com.ixdato.travel.modules.checkin.TicketFlightSegment;

import com.syledex.core.android.lang.entity.DataSet;

import java.util.List;

public interface CheckinService {

	public String openCheckinSession();

	public List<TicketFlightSegment> login(Passager passager,
			boolean forCancel, String validationCode);

	public FlightCabin fetchFlightCabin(String segmentId);

	public String checkin(String seatId);

	public void performCancelCheckin(String segmentId);

	public String getAgreementUrl();

	public DataSet<CheckinResult> queryCheckin(QueryParam queryParam);

	public CheckinResult getCheckinDetail(int id);
}
