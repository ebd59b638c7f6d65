/*
 * Area is a plain holder for a list of AreaItem entries, each pairing a city name with its airport
 * entries.
 */
package com.calveno.readilyphoto.modle;

import java.util.ArrayList;

public class Area {

	public ArrayList<AreaItem> cityList;

}
