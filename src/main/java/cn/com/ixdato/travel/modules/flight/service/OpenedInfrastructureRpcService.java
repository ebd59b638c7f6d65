package cn.com.ixdato.travel.modules.flight.service;

import cn.com.ixdato.travel.modules.flight.SearchCondition;

import java.util.List;

/**
 * 类描述： 查询开通机场或是航空公司
 */
public interface OpenedInfrastructureRpcService {
	
	/**
	 * 查询开通机场
	 * @param cityId 城市ID
	 * @param keyword  关键字
	 */
	public List<SearchCondition> queryOpenedAirport(int cityId, String keyword);
	
	/**
	 * 查询开通航空公司
	 * @param cityId 城市ID
	 * @param keyword  关键字
	 */
	public List<SearchCondition> queryOpenedAirline(int cityId, String keyword);
}
