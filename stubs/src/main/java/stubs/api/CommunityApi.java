// Stands in for the back end's paths of the second phase's lost-and-found, questionnaire and lucky
// draw screens (found items searched by date, category and place; items registered as lost; alert
// keywords; a paper's questions one a page and the answers given; the prizes, a draw per paper and the
// draws won) and for the problem-report service's airport list, photo upload and uploaded photos. Found items, prizes
// and airports are seeded from stubs/data/api/community.json, the papers' questions from service.json.
// It serves the found items' pictures (/web_img/<txt_img>: the app puts its own host in front) and the
// lost-and-found information pages (claimDetail, by serviceType).
package stubs.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityApi implements ApiServer.ApiModule {

	/** Found items in a page of the claim search. */
	static final int CLAIM_PAGE = 10;

	final List<JsonObject> claims = new ArrayList<JsonObject>();
	final Map<String, JsonObject> prizes = new LinkedHashMap<String, JsonObject>();
	/** Questions of each paper, by paper id. */
	final Map<String, List<String>> papers = new HashMap<String, List<String>>();
	/** Items registered as lost, alert keywords and draws; each row holds its owner. */
	final List<Map<String, Object>> registered = new CopyOnWriteArrayList<Map<String, Object>>();
	final List<Map<String, Object>> keywords = new CopyOnWriteArrayList<Map<String, Object>>();
	final List<Map<String, Object>> draws = new CopyOnWriteArrayList<Map<String, Object>>();
	/** Answers by owner and paper, by question index. */
	final Map<String, Map<String, String>> answers = new ConcurrentHashMap<String, Map<String, String>>();
	/** Uploaded photos by file name. */
	final Map<String, byte[]> photos = new ConcurrentHashMap<String, byte[]>();
	final AtomicInteger ids = new AtomicInteger();

	@Override
	public void register(ApiServer server) {
		JsonObject data;
		try {
			data = server.data("community.json").getAsJsonObject();
			for (JsonElement e : server.data("service.json").getAsJsonObject().getAsJsonArray("papers")) {
				List<String> questions = new ArrayList<String>();
				e.getAsJsonObject().getAsJsonArray("questions").forEach(q -> questions.add(q.getAsString()));
				papers.put(e.getAsJsonObject().get("id").getAsString(), questions);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		data.getAsJsonArray("claims").forEach(e -> claims.add(e.getAsJsonObject()));
		claims.forEach(claim -> server.picture("/web_img/" + claim.get("txt_img").getAsString()));
		server.route("/wap/service/guide/claimDetail.shtml", r -> {
			for (JsonElement notice : data.getAsJsonArray("notices")) {
				if (notice.getAsJsonObject().get("serviceType").getAsString().equals(r.param("serviceType"))) {
					return ApiServer.page(r, notice.getAsJsonObject().get("title").getAsString(), notice.getAsJsonObject().get("summary").getAsString());
				}
			}
			return null;
		});
		data.getAsJsonArray("prizes").forEach(e -> prizes.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject()));

		server.route("/second/claim/loadClaimList.shtml", r -> {
			Date from = date(r.param("startTime"));
			Date to = date(r.param("endTime"));
			String type = r.param("txt_lb ") != null ? r.param("txt_lb ") : r.param("txt_lb");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject claim : claims) {
				Date day = date(claim.get("txt_rq").getAsString());
				if ((from == null || !day.before(from)) && (to == null || !day.after(to))
						&& (type == null || type.equals(claim.get("txt_lb").getAsString()))
						&& (r.param("txt_dd") == null || r.param("txt_dd").equals(claim.get("txt_dd").getAsString()))) {
					found.add(claim);
				}
			}
			int page = Math.max(1, r.intParam("currentPage", 1));
			int start = Math.min(found.size(), (page - 1) * CLAIM_PAGE);
			Map<String, Object> reply = ApiServer.model(true, "", found.subList(start, Math.min(found.size(), start + CLAIM_PAGE)));
			reply.put("pageCount", page);
			reply.put("countPage", (found.size() + CLAIM_PAGE - 1) / CLAIM_PAGE);
			return reply;
		});
		server.route("/h5/claimorlost/saveClaim.shtml", r -> {
			String name = r.param("entity.name");
			if (name == null || name.trim().isEmpty()) {
				return ApiServer.model(false, "请填写物品名称", null);
			}
			Map<String, Object> item = row(owner(r), "D" + ids.incrementAndGet(), name, r.param("entity.createTime"));
			item.put("type", r.param("entity.type"));
			item.put("txt_lb", r.param("entity.stuff"));
			item.put("txt_dd", r.param("entity.address"));
			item.put("color", r.param("entity.color"));
			item.put("createCustomer", r.param("entity.createCustomer"));
			item.put("description", r.param("entity.description"));
			registered.add(0, item);
			return ApiServer.model(true, "登记成功", null);
		});
		server.route("/h5/claimorlost/listjson.shtml", r -> {
			List<Map<String, Object>> mine = mine(registered, owner(r));
			mine.removeIf(item -> r.param("entityQuery.type") != null && !r.param("entityQuery.type").equals(item.get("type")));
			return ApiServer.rows(mine);
		});

		// Alert keywords belong to the device the list names (entityQuery.memberId); the session keeps it.
		server.route("/h5/attention/listjson.shtml", r -> ApiServer.rows(mine(keywords, keywordOwner(r))));
		server.route("/h5/attention/save.shtml", r -> {
			String name = r.param("entity.name");
			if (name == null || name.trim().isEmpty()) {
				return ApiServer.model(false, "请输入关键字", null);
			}
			keywords.add(0, row(keywordOwner(r), String.valueOf(ids.incrementAndGet()), name.trim(),
					new SimpleDateFormat("yyyy-M-d").format(new Date())));
			return ApiServer.model(true, "添加成功", null);
		});
		server.route("/h5/attention/delete.shtml", r -> {
			String owner = keywordOwner(r);
			for (Map<String, Object> keyword : keywords) {
				if (owner.equals(keyword.get("owner")) && keyword.get("txt_bh").equals(r.param("entity.id"))) {
					keywords.remove(keyword);
					return ApiServer.model(true, "删除成功", null);
				}
			}
			return ApiServer.model(false, "未找到要删除的关键字", null);
		});

		server.route("/h5/main/questionInfo2.shtml", r -> {
			List<String> questions = papers.get(r.param("entityQuery.paperId"));
			int page = r.intParam("entityQuery.paging.page", 1);
			List<Object> list = new ArrayList<Object>();
			if (questions != null && page >= 1 && page <= questions.size()) {
				Map<String, Object> question = new LinkedHashMap<String, Object>();
				question.put("id", r.param("entityQuery.paperId") + "-" + page);
				question.put("name", questions.get(page - 1));
				question.put("number", page);
				list.add(question);
			}
			// The question screen reads pageCount as the paper's number of questions.
			Map<String, Object> reply = ApiServer.model(true, "", list);
			reply.put("pageCount", questions == null ? 0 : questions.size());
			reply.put("countPage", questions == null ? 0 : questions.size());
			return reply;
		});
		server.route("/h5/main/saveAnswer.shtml", r -> {
			String paper = r.param("entity.paper.id");
			if (!papers.containsKey(paper)) {
				return ApiServer.model(false, "问卷不存在", null);
			}
			answers.computeIfAbsent(owner(r) + "|" + paper, k -> new ConcurrentHashMap<String, String>())
					.put(String.valueOf(r.intParam("entity.indexNo", 0)), String.valueOf(r.param("entity.name")));
			return ApiServer.model(true, "提交成功", null);
		});

		server.route("/h5/raffle/listjson.shtml", r -> ApiServer.rows(new ArrayList<JsonObject>(prizes.values())));
		server.route("/h5/membertoraffle/saveRaffle.shtml", r -> {
			JsonObject prize = prizes.get(r.param("entity.raffle.id"));
			String paper = r.param("entity.paper.id");
			if (prize == null || !papers.containsKey(paper)) {
				return ApiServer.model(false, prize == null ? "奖品不存在" : "问卷不存在", null);
			}
			String owner = owner(r);
			for (Map<String, Object> draw : draws) {
				if (owner.equals(draw.get("owner")) && paper.equals(draw.get("paper"))) {
					return ApiServer.model(false, "您已参加过本问卷的抽奖", null);
				}
			}
			Map<String, Object> draw = new LinkedHashMap<String, Object>();
			draw.put("owner", owner);
			draw.put("paper", paper);
			draw.put("id", String.valueOf(ids.incrementAndGet()));
			draw.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			draw.put("raffle", prize);
			draws.add(0, draw);
			return ApiServer.model(true, "", prize);
		});
		server.route("/h5/membertoraffle/listjson.shtml", r -> ApiServer.rows(mine(draws, owner(r))));

		server.route(ExternalApi.REPORTS + "/wap/docheck/getArea.html", r -> {
			Map<String, Object> area = new LinkedHashMap<String, Object>();
			area.put("cityList", data.getAsJsonArray("areas"));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("success", true);
			reply.put("message", "");
			reply.put("data", area);
			return reply;
		});
		server.route(ExternalApi.REPORTS + "/wap/docheck/uploadfilejson.html", r -> {
			byte[] photo = r.files.get("uploadfile");
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			String name = photo == null || photo.length == 0 ? null : "photo" + ids.incrementAndGet() + ".jpg";
			if (name != null) {
				photos.put(name, photo);
			}
			reply.put("url", name == null ? "" : ApiServer.host(r) + ExternalApi.REPORTS + "/upload/" + name);
			reply.put("success", name != null);
			return reply;
		});
		server.route(ExternalApi.REPORTS + "/upload/", r -> {
			r.replyType = "image/jpeg";
			return photos.get(r.path.substring(r.path.lastIndexOf('/') + 1));
		});
	}

	/** The member logged in on the session, else the session. */
	static String owner(ApiServer.Request r) {
		JsonObject member = MemberApi.loginMember(r);
		return member != null ? member.get("id").getAsString() : "session:" + r.session.id;
	}

	static String keywordOwner(ApiServer.Request r) {
		String device = r.param("entityQuery.memberId");
		if (device != null && !device.isEmpty()) {
			r.session.attributes.put("device", device);
		}
		Object owner = r.session.attributes.get("device");
		return owner != null ? (String) owner : owner(r);
	}

	/** A row in the form of the lost-and-found list (number, name, date). */
	static Map<String, Object> row(String owner, String number, String name, String date) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("owner", owner);
		row.put("txt_bh", number);
		row.put("txt_mc", name);
		row.put("txt_rq", date);
		return row;
	}

	static List<Map<String, Object>> mine(List<Map<String, Object>> rows, String owner) {
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			if (owner.equals(row.get("owner"))) {
				mine.add(row);
			}
		}
		return mine;
	}

	/** A date as the screens write it (yyyy-M-d), or null. */
	static Date date(String text) {
		try {
			return text == null || text.isEmpty() ? null : new SimpleDateFormat("yyyy-M-d").parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
