/*
 * Wraps a server response whose success flag may be absent. isSuccess treats a missing flag as
 * failure, and getfailMsg falls back from resMsg to resultDescription.
 */
package cn.com.ixdato.travel_second_phase.model;

import java.io.Serializable;

/**
 * 网络请求model（以 isSuccess 表示成功）
 */
public class BaseModel2<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private Boolean isSuccess;
	private String resMsg;//网络返回错误信息
	private String resultDescription;//网络返回错误信息

	private T data;

	public boolean isSuccess() {
		// A response without isSuccess leaves the field null, which is read here as false.
		return isSuccess != null && isSuccess;
	}

	/**
	 * resMsg 为空时返回 resultDescription
	 */
	public String getfailMsg() {
		return resMsg != null ? resMsg : resultDescription;
	}

	public T getData() {
		return data;
	}
}
