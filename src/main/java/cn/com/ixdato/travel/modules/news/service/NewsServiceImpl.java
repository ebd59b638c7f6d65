/*
 * Fetches news and bulletin lists and details for the helper's current city through the base
 * service's query and getDetailWithoutCache calls. Both list methods and both detail methods share
 * one JSON handler. That handler turns each JSON object into a News. After a list query, the
 * paging carried by the handler is attached to the returned DataSet. A null list from query yields
 * a null DataSet.
 */
package cn.com.ixdato.travel.modules.news.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.news.News;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsServiceImpl extends TravelBaseService implements NewsService {

	@Override
	public DataSet<News> queryNews(QueryParam queryParam) {
		DataSet<News> data = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		// A request for page 1 resets the paging to 20 rows and zero pages and records, and calls
		// deleteCurrentCache. This happens before the paging params are appended, so every
		// first-page request asks for 20 per page.
		if (queryParam.getPaging().getCurrentPage() == 1) {
		    queryParam.getPaging().setPageSize(20);
            queryParam.getPaging().setPages(0);
            queryParam.getPaging().setRecords(0);
            deleteCurrentCache();
		}
		appendPagingParam(param, queryParam.getPaging());
		NewsJsonResponseHandler handler = new NewsJsonResponseHandler();
		List<News> list = query("/api/news/query.shtml", param, handler);
		if (list != null) {
			data = new DataSet<News>();
			data.setData(list);
			// If the response's paging reports page 1, its currentPage and pageSize are both set
			// to 0 before the paging is handed to the caller. So a first page arrives as page 0
			// with size 0.
			if (handler.getPaging().getCurrentPage() == 1) {
			    handler.getPaging().setCurrentPage(0);
			    handler.getPaging().setPageSize(0);
			}
			data.setPaging(handler.getPaging());
		}
		return data;
	}
	
	/**
	 * Used for both news and bulletins. Each field is set only when validateNode passes, so absent
	 * fields keep the News defaults. publish_date is read as epoch milliseconds and stored as a
	 * formatted date string.
	 */
	private class NewsJsonResponseHandler extends IntegerEntityJsonResponseHandler<News>{

		@Override
		protected News parse(JSONObject jsonObject) throws Exception {
			News news = new News();
			if (validateNode(jsonObject, "publish_date")) {
				String publishDate = DateTimeFormat.formatDate(new Date(jsonObject.getLong("publish_date")));
				LogUtils.d("test", "publishdate:" + publishDate);
				news.setPublishDate(publishDate);
			}
			if (validateNode(jsonObject, "summary")) {
				news.setSummary(jsonObject.getString("summary"));
			}
			if (validateNode(jsonObject, "title")) {
				news.setTitle(jsonObject.getString("title"));
			}
			if (validateNode(jsonObject, "html")) {
				news.setContent(jsonObject.getString("html"));
			}
			return news;
		}
	}

	@Override
	public News getNewsDetail(int newsId) {
		News news = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(newsId));
		NewsJsonResponseHandler handler = new NewsJsonResponseHandler();
		// The id goes out as the only parameter, and this call does not use the cached path.
		news = getDetailWithoutCache("/api/news/detail.shtml", param, handler);
		return news;
	}

	@Override
	public DataSet<News> queryBroadCast(QueryParam queryParam) {
		DataSet<News> data = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("cityId", String.valueOf(helper.getCityId()));
		
		// Clears the cache on every call and sends only the city id. No paging params are
		// appended, unlike queryNews.
		deleteCurrentCache();
		
		NewsJsonResponseHandler handler = new NewsJsonResponseHandler();
		List<News> list = query("/api/bulletin/query.shtml", param, handler);
		if (list != null) {
			data = new DataSet<News>();
			data.setData(list);
			data.setPaging(handler.getPaging());
		}
		return data;
	}

	@Override
	public News getBroadcastDetail(int newsId) {
		News news = null;
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(newsId));
		NewsJsonResponseHandler handler = new NewsJsonResponseHandler();
		news = getDetailWithoutCache("/api/bulletin/detail.shtml", param, handler);
		return news;
	}

}
