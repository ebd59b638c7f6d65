/*
 * Holds one slide-menu row's icon and label resource ids, filled in by SlideMenuFragment2 from its
 * parallel arrays.
 */
package cn.com.ixdato.travel.common;

public class SlideMenuItem {

	private int iconResourceId;
	private int textResourceId;

	public int getIconResourceId() {
		return iconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.iconResourceId = iconResourceId;
	}

	public int getTextResourceId() {
		return textResourceId;
	}

	public void setTextResourceId(int textResourceId) {
		this.textResourceId = textResourceId;
	}

}
