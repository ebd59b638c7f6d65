/*
 * Check-in counter entity with its own integer id from IntegerEntity plus a separate int
 * counterId, a code and a description; only the code can be read back.
 */
package cn.com.ixdato.travel.modules.flight;

import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 值机柜台
 */
public class CheckinCounter extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private int counterId;

	private String code;

	private String description;

	public void setCounterId(int counterId) {
		this.counterId = counterId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
