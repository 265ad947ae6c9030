/*
 * Task step that turns raw bytes for a URL, plus a payload, into a parsed result object.
 */
package com.pritenor.video.framework.impl;

public interface IParserToDo extends ITaskToDo {
	Object runParser(String url, byte[] data, Object perform);
}
