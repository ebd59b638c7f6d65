/*
 * Holds one timeline post as a bean with an integer id from IntegerEntity. It carries the text,
 * title, location label and coordinates, a time value and the posting Member. It also keeps a
 * public flag and the names or paths of its image files. No field is checked or derived from
 * another here.
 */
package cn.com.ixdato.travel.modules.timeline;

import cn.com.ixdato.travel.modules.more.Member;
import com.syledex.core.android.lang.entity.IntegerEntity;

/**
 * 动态
 */
public class Timeline extends IntegerEntity {

	private static final long serialVersionUID = 1L;

	private String content;

	/**
	 * Latitude and longitude are doubles here, unlike the long latitude and longitude of
	 * MapMarker.
	 */
	private double lat;

	private double lng;

	/**
	 * A bare long; this class does not fix its unit or epoch.
	 */
	private long time;

	/**
	 * The posting member, held by reference; it is null until set.
	 */
	private Member member;

	/**
	 * False by default, as for any boolean field, until set.
	 */
	private boolean publicPublish;

	/**
	 * The thumbnail and image fields hold names while imagePath holds a path; nothing here joins a
	 * name to a host or a directory.
	 */
	private String thumbnailName;

	private String imageName;

	private String title;

	private String location;

	private String imagePath;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public Member getMember() {
		return member;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public boolean isPublicPublish() {
		return publicPublish;
	}

	public void setPublicPublish(boolean publicPublish) {
		this.publicPublish = publicPublish;
	}

	public String getThumbnailName() {
		return thumbnailName;
	}

	public void setThumbnailName(String thumbnailName) {
		this.thumbnailName = thumbnailName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
