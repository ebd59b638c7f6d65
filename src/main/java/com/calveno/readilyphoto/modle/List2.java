/*
 * List2 holds one page of List2Item results; the page number and the total page count are strings.
 */
package com.calveno.readilyphoto.modle;

import java.util.ArrayList;

public class List2 {

	public ArrayList<List2Item> result;
	public String page;
	public String totalpage;

}
