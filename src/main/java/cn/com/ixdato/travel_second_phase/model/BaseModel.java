/*
 * Single-item counterpart of the list response: status code, failure text and one data value of
 * type T, with success meaning code 0.
 */
package cn.com.ixdato.travel_second_phase.model;

import java.io.Serializable;

/**
 * 网络请求model基类
 */
public class BaseModel<T> implements Serializable {

	private static final long serialVersionUID = 3676969309433142938L;

	/**
	 * Left at -1 when never set, so isSuccess then returns false.
	 */
	private int resCode = -1;// 网络状态码.
	private String resMsg;//网络返回错误信息
	private String resultDescription;//网络返回错误信息

	private T data;

	public int getresCode() {
		return resCode;
	}

	public void setresCode(int resCode) {
		this.resCode = resCode;
	}

	public String getfailMsg() {
		// Falls back to resultDescription when resMsg is null.
		if (this.resMsg == null) {
			this.resMsg = this.resultDescription; 
		}
		
		return resMsg;
	}

	public void setfailMsg(String failMsg) {
		this.resMsg = failMsg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	/**
	 * 判断数据是否获取成功（状态码为 0）
	 */
	public boolean isSuccess() {
		return resCode == 0;
	}

}
