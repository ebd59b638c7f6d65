/*
 * A named shop category with an integer id from IntegerEntity; the name is its only field of its
 * own.
 */
package cn.com.ixdato.travel.modules.shop;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 商铺分类
 */
public class ShopCategory extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
