/*
 * Declares the trade-service queries the app uses for guide and transport articles, common phone
 * numbers, location categories, map markers, floors and terminals. The paged queries take a
 * QueryParam, and the rest take an id or nothing.
 */
package cn.com.ixdato.travel.modules.tradeservice.service;

import cn.com.ixdato.travel.model.QueryParam;
import cn.com.ixdato.travel.modules.tradeservice.CommonTel;
import cn.com.ixdato.travel.modules.tradeservice.Floor;
import cn.com.ixdato.travel.modules.tradeservice.LocationCty;
import cn.com.ixdato.travel.modules.tradeservice.MapMarker;
import cn.com.ixdato.travel.modules.tradeservice.Terminal;
import cn.com.ixdato.travel.modules.tradeservice.TradeServiceInfo;

import com.syledex.core.android.lang.entity.DataSet;

import java.util.List;

public interface TradeService {

	/**
	 * The paged queries return a DataSet carrying both the rows and the paging state. The other
	 * queries return plain lists.
	 */
	DataSet<TradeServiceInfo> queryGuide(QueryParam queryParam);

	DataSet<TradeServiceInfo> queryTransport(QueryParam queryParam);

	DataSet<CommonTel> queryCommonTel(QueryParam queryParam);

	List<LocationCty> queryLocationCtys();

	List<MapMarker> queryMapLocations(int floorId);

	List<Floor> queryFloors(int terminalId);

	List<Terminal> queryTerminals();

}
