// Stand-in for svg-android's SVG (com.larvalabs.svgandroid): the drawing SVGParser recorded.
package com.larvalabs.svgandroid;

import android.graphics.Picture;

public class SVG {

	private final Picture picture;

	SVG(Picture picture) {
		this.picture = picture;
	}

	public Picture getPicture() {
		return picture;
	}
}
