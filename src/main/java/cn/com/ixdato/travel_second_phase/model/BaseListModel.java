/*
 * Holds one paged list response: status code, failure text, list items and page counters.
 * isSuccess treats code 0 as success, while isSuccess2 reads a separate Boolean flag.
 */
package cn.com.ixdato.travel_second_phase.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 列表请求model基类
 */
public class BaseListModel<T> implements Serializable{
	

	private int resCode = -1;// 网络状态码.
	private String resMsg;//网络返回错误信息
	private String resultDescription;//网络返回错误信息

	private ArrayList<T> data;

	private Boolean isSuccess; // 判读网络请求是否成功.

	public int pageCount; // 当前页数
	public int countPage; // 总页数

	public int getresCode() {
		return resCode;
	}

	public void setresCode(int resCode) {
		this.resCode = resCode;
	}

	/**
	 * When resMsg is null, resultDescription is cached into it, so either source is returned. If
	 * both are null, the result is null.
	 */
	public String getfailMsg() {
		if (this.resMsg == null) {
			this.resMsg = this.resultDescription; 
		}
		
		return resMsg;
	}

	public void setfailMsg(String failMsg) {
		this.resMsg = failMsg;
	}

	public ArrayList<T> getData() {
		return data;
	}

	public void setData(ArrayList<T> data) {
		this.data = data;
	}

	private static final long serialVersionUID = 3343545611391559197L;

	/**
	 * 判断数据是否获取成功（状态码为 0）
	 */
	public boolean isSuccess() {
		return resCode == 0;
	}

	public boolean isSuccess2() {
		// A null flag counts as false.
		return Boolean.TRUE.equals(isSuccess);
	}

}
