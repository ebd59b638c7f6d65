/*
 * Paged list shape holding a total count and the row items.
 */
package cn.com.ixdato.travel_second_phase.model;

import java.util.ArrayList;

/**
 * 列表请求model基类
 */
public class BaseListModel2<T> {

	public int total;
	public ArrayList<T> rows;

}
