/*
 * Declares two shop lookups: a filtered list query and a detail fetch by numeric id.
 */
package cn.com.ixdato.travel.modules.shop.service;

import cn.com.ixdato.travel.modules.shop.Shop;
import cn.com.ixdato.travel.modules.shop.ShopQueryParam;

import java.util.List;

public interface ShopService {

	/**
	 * 获取店铺列表
	 */
	public List<Shop> query(ShopQueryParam param);

	/**
	 * 获取店铺详情
	 */
	public Shop getDetail(int id);

}
