/*
 * List2Item holds one listed record as public fields, and getState maps its numeric state to one
 * of two display labels.
 */
package com.calveno.readilyphoto.modle;

import java.io.Serializable;

public class List2Item implements Serializable {

	public String id;
	public String infoNo;
	public String typeId;
	public String typeName;
	public String levelId;

	public String title;
	public String content;
	public String images;

	public String addr;
	public String area;
	public String event;

	public String limitTime;
	public String leveltime;
	public String timespace;

	public String truetimespace;
	public String commitTime;
	 
	/**
	 * state is a primitive int, so it is 0 until assigned.
	 */
	public int state;
	public String dealReadTag;

	public String dealMan;
	public String beginDealTime;
	public String dealTime;

	public String dealNotes;
	public String dealImage;
	public String truedealtimes;

	public String score;

	public String sendNotes;
	public String checkNotes;

	public String checkMan;
	public String checkImages;

	public String getState() {
		// Integer.valueOf boxes state, but == against the int literal unboxes it again, so this is
		// a plain numeric test; only 5 gives "已处理", and every other value, including the default
		// 0, gives "处理中".
		if (Integer.valueOf(this.state) == 5) {
			return "已处理";
		}
		return "处理中";
	}
}
