package com.syledex.core.android.lang.entity;

import java.io.Serializable;

/**
 * An entity identified by a String id.
 */
public class StringEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
