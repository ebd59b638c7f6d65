/*
 * Seat entity with a string id, holding its column and row as strings, a disabled flag, a selected
 * flag and an optional display name.
 */
package cn.com.ixdato.travel.modules.checkin;

import com.syledex.core.android.lang.entity.StringEntity;

/**
 * 座位
 */
public class Seat extends StringEntity {

	private static final long serialVersionUID = 1L;

	private boolean disabled;

	private String pointX;

	private String pointY;

	private boolean selected;

	private String name;

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getPointX() {
		return pointX;
	}

	public void setPointX(String pointX) {
		this.pointX = pointX;
	}

	public String getPointY() {
		return pointY;
	}

	public void setPointY(String pointY) {
		this.pointY = pointY;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 未设置名称时为行号加列号
	 */
	public String getName() {
		// Row comes first: pointY "12" with pointX "A" gives "12A"; if both are null as well, Java
		// concatenation yields "nullnull".
		return name != null ? name : pointY + pointX;
	}
}
