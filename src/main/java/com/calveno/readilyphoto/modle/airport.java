/*
 * airport pairs a display name with an id.
 */
package com.calveno.readilyphoto.modle;

public class airport {

	public String name;

	public String id;

}
