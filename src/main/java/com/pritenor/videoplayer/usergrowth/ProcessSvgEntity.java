/*
 * Gson-mapped holder for two SVG URL strings, read from the svg_url and left_svg_url keys and
 * exposed read-only.
 */
package com.pritenor.videoplayer.usergrowth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProcessSvgEntity implements Serializable {
	@SerializedName("svg_url")
	private String svgUrl;
	@SerializedName("left_svg_url")
	private String leftSvgUrl;

	public String getSvgUrl() {
		return svgUrl;
	}

	public String getLeftSvgUrl() {
		return leftSvgUrl;
	}
}
