/*
 * Declares how the app fetches the list of shop categories.
 */
package cn.com.ixdato.travel.modules.shop.service;

import cn.com.ixdato.travel.modules.shop.ShopCategory;

import java.util.List;

public interface ShopCategoryService {

	/**
	 * 获取店铺分类
	 */
	public List<ShopCategory> query();
}
