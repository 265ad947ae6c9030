/*
 * Lists the kinds of view, click, ad and video events that can be logged.
 */
package com.pritenor.video.common.logger;

public enum EventAction {
    VIEW, CLICK, ADSTART, ADPAUSE, ADEND, VIDEOSTART,
    VIDEOCOMPLETE, VIDEOGETMONEY, VIDEOLINK;

}
