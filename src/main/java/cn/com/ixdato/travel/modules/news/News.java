/*
 * Holds one news or notice item with an integer id from IntegerEntity: a title, a publish date
 * kept as text, a summary and the full content.
 */
package cn.com.ixdato.travel.modules.news;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 新闻、公告
 */
public class News extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * Kept as a string as set; no date parsing or formatting happens here.
	 */
	private String publishDate;

	private String summary;

	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
