/*
 * Contract for fetching the promoted-app list, optionally one page at a time.
 */
package cn.com.ixdato.travel.modules.hotapp.service;

import cn.com.ixdato.travel.modules.hotapp.HotApp;

import com.syledex.core.android.lang.entity.Paging;

import java.util.List;

public interface HotAppService {

	public List<HotApp> query(Paging paging);
	
}
