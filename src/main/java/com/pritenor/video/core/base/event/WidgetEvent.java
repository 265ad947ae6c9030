/*
 * Tags each widget event with one of four kinds, which loggers branch on.
 */
package com.pritenor.video.core.base.event;

public interface WidgetEvent {
    public enum Type {VIEW, CLICK, VIDEO, FEEDBACK}

    Type getType();
}
