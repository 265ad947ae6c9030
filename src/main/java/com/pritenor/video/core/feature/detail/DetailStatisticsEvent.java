/*
 * String keys for detail-page statistics events: reader show and click, and a source with an empty
 * CP.
 */
package com.pritenor.video.core.feature.detail;

public class DetailStatisticsEvent {

	public static final String VIDEO_READER_SHOW = "video_reader_show";
	public static final String VIDEO_READER_CLICK = "video_reader_click";

	public static final String VIDEO_HAS_EMPTY_CP = "video_has_empty_cp";

}
