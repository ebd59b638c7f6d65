/*
 * Serializable base for entities whose Integer id may be null, as the no-argument constructor
 * leaves it.
 */
package com.syledex.core.android.lang.entity;

import java.io.Serializable;

/**
 * An entity identified by an Integer id.
 */
public class IntegerEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;

	public IntegerEntity() {
	}

	public IntegerEntity(Integer id) {
		this.id = id;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
}
