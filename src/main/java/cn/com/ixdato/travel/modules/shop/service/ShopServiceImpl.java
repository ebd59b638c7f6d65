/*
 * Builds request parameter maps and sends them to the server through the inherited
 * TravelBaseService query and getDetail methods. Both methods share ShopJsonResponseHandler, so
 * list rows and the detail record are mapped to Shop the same way. The city always comes from the
 * shared helper, not from the caller.
 */
package cn.com.ixdato.travel.modules.shop.service;

import cn.com.ixdato.travel.modules.shop.Shop;
import cn.com.ixdato.travel.modules.shop.ShopQueryParam;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 店铺服务层实现类
 * 
 * 
 */
public class ShopServiceImpl extends TravelBaseService implements ShopService {

	@Override
	public List<Shop> query(ShopQueryParam param) {
		// param must not be null, since its getters are called without a check. cityId is always
		// sent, and each filter is added only when it is set. For example, category 5 with no
		// floor, terminal or paging gives {cityId, param.type="5"}.
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("cityId", String.valueOf(helper.getCityId()));
		if (param.getCategoryId() != null) {
			requestParam.put("param.type",
					String.valueOf(param.getCategoryId()));
		}
		if (param.getFloorId() != null) {
			requestParam.put("param.floorId",
					String.valueOf(param.getFloorId()));
		}
		if (param.getTerminalId() != null) {
			requestParam.put("param.terminalId",
					String.valueOf(param.getTerminalId()));
		}
		// Without paging no page key is sent, so the server chooses the page.
		if (param.getPaging() != null) {
			requestParam.put("page",
					String.valueOf(param.getPaging().getCurrentPage()));
		}

		return super.query("/api/shop/query.shtml", requestParam,
				new ShopJsonResponseHandler());
	}

	@Override
	public Shop getDetail(int id) {
		Map<String, String> requestParam = new HashMap<String, String>();
		requestParam.put("id", String.valueOf(id));
		// The id is sent as a decimal string, so 42 becomes "42".
		return super.getDetail("/api/shop/detail2.shtml", requestParam,
				new ShopJsonResponseHandler());
	}

	/**
	 * 店铺结果解析类
	 * 
	 */
	public class ShopJsonResponseHandler extends
			IntegerEntityJsonResponseHandler<Shop> {

		/**
		 * Each key is copied only when validateNode accepts it. The server keys image_url and
		 * terminal_name feed imgUrl and terminal, so renaming either side breaks the mapping.
		 */
		@Override
		protected Shop parse(JSONObject json) throws Exception {
			Shop shop = new Shop();
			if (super.validateNode(json, "name")) {
				shop.setName(json.getString("name"));
			}
			if (super.validateNode(json, "address")) {
				shop.setAddress(json.getString("address"));
			}
			if (super.validateNode(json, "telephone")) {
				shop.setTelephone(json.getString("telephone"));
			}
			if (super.validateNode(json, "thumbnail")) {
				shop.setThumbnail(json.getString("thumbnail"));
			}
			if (super.validateNode(json, "image_url")) {
				shop.setImgUrl(json.getString("image_url"));
			}
			if (super.validateNode(json, "floor")) {
				shop.setFloor(json.getString("floor"));
			}
			if (super.validateNode(json, "terminal_name")) {
				shop.setTerminal(json.getString("terminal_name"));
			}
			if (super.validateNode(json, "summary")) {
				shop.setSummary(json.getString("summary"));
			}
			return shop;
		}

	}

}
