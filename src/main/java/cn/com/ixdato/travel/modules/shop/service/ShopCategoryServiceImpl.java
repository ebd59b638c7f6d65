/*
 * Fetches shop categories by passing the category query path, no request parameters and a
 * CategoryJsonResponseHandler to the inherited TravelBaseService.query. The handler turns each
 * JSON object it is given into a ShopCategory.
 */
package cn.com.ixdato.travel.modules.shop.service;

import cn.com.ixdato.travel.modules.shop.ShopCategory;
import cn.com.ixdato.travel.service.TravelBaseService;

import com.syledex.core.android.rpc.v2.IntegerEntityJsonResponseHandler;

import java.util.List;

import org.json.JSONObject;

public class ShopCategoryServiceImpl extends TravelBaseService implements
		ShopCategoryService {

	@Override
	public List<ShopCategory> query() {
		return super.query("/api/shop/type/query.shtml", null,
				new CategoryJsonResponseHandler());
	}

	/**
	 * 分类结果解析类
	 * 
	 */
	public class CategoryJsonResponseHandler extends
			IntegerEntityJsonResponseHandler<ShopCategory> {

		@Override
		protected ShopCategory parse(JSONObject json) throws Exception {
			ShopCategory category = new ShopCategory();

			// Only the name key is read. When validateNode rejects it, the category keeps its
			// default name instead of failing the parse.
			if (super.validateNode(json, "name")) {
				category.setName(json.getString("name"));
			}

			return category;
		}

	}
}
