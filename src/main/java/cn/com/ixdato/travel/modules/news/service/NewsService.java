/*
 * Declares the news and broadcast operations: paged list queries that return a DataSet of News,
 * and single-item lookups by integer id.
 */
package cn.com.ixdato.travel.modules.news.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.news.News;

import com.syledex.core.android.lang.entity.DataSet;

public interface NewsService {

	public DataSet<News> queryNews(QueryParam queryParam);
	
	public News getNewsDetail(int newsId);
	
	public DataSet<News> queryBroadCast(QueryParam queryParam);
	
	public News getBroadcastDetail(int newsId);
}
