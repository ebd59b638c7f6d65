/*
 * Maps one timeline JSON record onto a Timeline, setting each field only when validateNode accepts
 * its key. Absent keys leave the Timeline's defaults in place. Several wire names differ from the
 * setters: create_date becomes time, thumbnail_url becomes thumbnailName, image_url becomes
 * imageName and address becomes location.
 */
package cn.com.ixdato.travel.modules.timeline.service.handler;

import cn.com.ixdato.travel.modules.timeline.Timeline;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import org.json.JSONObject;

public class TimelineJsonResponseHandler extends
		IntegerEntityJsonResponseHandler<Timeline> {

	@Override
	protected Timeline parse(JSONObject jsonObject) throws Exception {
		Timeline timeline = new Timeline();

		if (validateNode(jsonObject, "id"))
			timeline.setId(jsonObject.getInt("id"));
		if (validateNode(jsonObject, "content"))
			timeline.setContent(jsonObject.getString("content"));
		if (validateNode(jsonObject, "lat"))
			timeline.setLat(jsonObject.getDouble("lat"));
		if (validateNode(jsonObject, "lng"))
			timeline.setLng(jsonObject.getDouble("lng"));
		if (validateNode(jsonObject, "create_date"))
			timeline.setTime(jsonObject.getLong("create_date"));
		// The nested member object is parsed by a fresh MemberJsonResponseHandler. Its parsed
		// entity becomes the timeline's member, so member carries only id and name.
		if (validateNode(jsonObject, "member")) {
			MemberJsonResponseHandler handler = new MemberJsonResponseHandler();
			handler.parseRecord(jsonObject.getJSONObject("member"));
			timeline.setMember(handler.getParsedEntity());
		}
		if (validateNode(jsonObject, "public_publish"))
			timeline.setPublicPublish(jsonObject.getBoolean("public_publish"));
		if (validateNode(jsonObject, "thumbnail_url"))
			timeline.setThumbnailName(jsonObject.getString("thumbnail_url"));
		if (validateNode(jsonObject, "image_url"))
			timeline.setImageName(jsonObject.getString("image_url"));
		
		if(validateNode(jsonObject, "title"))
			timeline.setTitle(jsonObject.getString("title"));
		if(validateNode(jsonObject, "address"))
			timeline.setLocation(jsonObject.getString("address"));
		return timeline;
	}

}
