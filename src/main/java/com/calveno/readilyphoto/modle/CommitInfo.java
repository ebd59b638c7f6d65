/*
 * CommitInfo holds the text fields of one submission, and it is Serializable so it can go through
 * Java serialization.
 */
package com.calveno.readilyphoto.modle;

import java.io.Serializable;

public class CommitInfo implements Serializable{
	
	public String createReadTag;
	public String title;
	public String images;
	public String addr;
	public String commitTime;
	public String content;
	public String sendNotes;
	
}
