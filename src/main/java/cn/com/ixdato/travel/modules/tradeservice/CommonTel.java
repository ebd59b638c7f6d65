/*
 * A named entry that collects any number of phone numbers, added one at a time to a list that
 * starts empty.
 */
package cn.com.ixdato.travel.modules.tradeservice;

import com.syledex.core.android.lang.entity.IntegerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用电话
 */
public class CommonTel extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Created with the object, so addTel never meets null; getTelList returns this same list, so
	 * changes made through it show here too.
	 */
	private List<String> telList = new ArrayList<String>();

	public void addTel(String tel) {
		telList.add(tel);
	}

	public List<String> getTelList() {
		return telList;
	}
}
