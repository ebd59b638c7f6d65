/*
 * CommitInfoItem is a field-only Serializable record with no logic.
 */
package com.calveno.readilyphoto.modle;

import java.io.Serializable;

public class CommitInfoItem implements Serializable{

	public String content;
	public String image;
	public String title;

	public String id;
	public String typeId;
	public String description;

	public String distributer;
	public String distriUserId;

	public String people;
	public String peopleId;
	public String tel;

	public String addr;
	public String paperLevel;
	public String paperType;

	/**
	 * The Double fields are boxed, so they stay null when unset; displayOrder is a primitive and
	 * defaults to 0.
	 */
	public Double timespace;
	public Double truetimespace;
	public String levelId;

	public int displayOrder;
	public String state;
	public String sendTag;

	public String dealId;
	public String dealMan;
	public String checkId;
	public String checkMan;

	public String accessToken;
	public String sendNotes;

}
