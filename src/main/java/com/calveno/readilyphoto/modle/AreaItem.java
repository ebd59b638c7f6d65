/*
 * AreaItem pairs a city name with a list of airport entries, each holding a name and an id.
 */
package com.calveno.readilyphoto.modle;

import java.util.ArrayList;

public class AreaItem {

	public String cityname;
	public ArrayList<airport> airport;

}
