/*
 * Declares the two timeline operations: a paged query of one member's timeline entries, and saving
 * a new entry.
 */
package cn.com.ixdato.travel.modules.timeline.service;

import cn.com.ixdato.travel.modules.timeline.Timeline;

import com.syledex.core.android.lang.entity.DataSet;
import com.syledex.core.android.lang.entity.Paging;

public interface TimelineService {
	
	DataSet<Timeline> query(String memberId, Paging paging);

	void save(Timeline timeline);

}
