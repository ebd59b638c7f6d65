/*
 * Posts timeline queries and new entries to the server and turns query responses into a paged
 * result. query picks one of two endpoints, depending on whether the requested member is the
 * logged-in member, and sends only the current page number. It then reads the items and paging
 * that TimelineJsonResponseHandler parsed during the request. save sends the entry's fields as
 * form parameters, plus an optional image file, and does not read the response.
 */
package cn.com.ixdato.travel.modules.timeline.service;

import cn.com.ixdato.travel.modules.timeline.Timeline;
import cn.com.ixdato.travel.modules.timeline.service.handler.TimelineJsonResponseHandler;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;
import com.syledex.core.android.rpc.JsonResponseHandler;
import com.syledex.core.android.rpc.RemoteServiceCall;
import com.syledex.core.android.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TimelineServiceImpl extends TravelBaseService implements
		TimelineService {

	@Override
	public DataSet<Timeline> query(String memberId, Paging paging) {

		// memberId must be non-null whenever a member is logged in, since equals is called on it;
		// with no login the shared endpoint is always used.
		String urlStr = "/api/timeline/query.shtml";
		if (helper.getLoginMember() != null
				&& memberId.equals(helper.getLoginMember().getId())) {
			urlStr = "/api/timeline/query-owner.shtml";
		}

		// The handler is read right after sendPostRequest returns, so this method expects parsing
		// to have finished by then.
		TimelineJsonResponseHandler handler = new TimelineJsonResponseHandler();
		Map<String, String> params = new HashMap<String, String>();
		// Only the page index goes out; the page size and total come back from the server through
		// handler.getPaging().
		params.put("page", String.valueOf(paging.getCurrentPage()));
		params.put("memberId", memberId);
		sendPostRequest(urlStr, params, handler);
		DataSet<Timeline> timelines = new DataSet<Timeline>();
		timelines.setData(handler.getParsedItems());
		timelines.setPaging(handler.getPaging());

		return timelines;
	}

	@Override
	public void save(Timeline timeline) {
		Map<String, RemoteServiceCall.Attachment> files = new HashMap<String, RemoteServiceCall.Attachment>();
		// The "image" attachment is added only for a non-empty path, so an entry without a picture
		// posts with an empty attachment map.
		if (StringUtils.isNotEmpty(timeline.getImagePath()))
			files.put("image", new RemoteServiceCall.Attachment(new File(timeline.getImagePath())));
		Map<String, String> params = new HashMap<String, String>();
		params.put("content", timeline.getContent());
		params.put("lat", String.valueOf(timeline.getLat()));
		params.put("lng", String.valueOf(timeline.getLng()));
		params.put("publicPublish", String.valueOf(timeline.isPublicPublish()));
		// The location is sent under the wire name "address", the same key
		// TimelineJsonResponseHandler reads back into location.
		params.put("address", timeline.getLocation());

		sendPostWithAttachment("/api/timeline/save.shtml", params, files,
				new JsonResponseHandler());
	}
}
