/*
 * Empty marker type shared by the background, download and parser task interfaces.
 */
package com.pritenor.video.framework.impl;

public interface ITaskToDo {
}
