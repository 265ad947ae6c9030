/*
 * Response entity for a play-link request: the video's id, vid, category and type, a list of
 * ServerPlayInfo entries, and a guides flag.
 */
package com.pritenor.video.common.model;

import com.pritenor.video.common.net.ResponseEntity;

import java.util.ArrayList;

/**
 * 播放链接
 */
public class PlaySource extends ResponseEntity {

    private static final long serialVersionUID = 1L;

    public String id;
    public String vid;
    public String category;
    public String video_type;

    public int video_type_new;
    public ArrayList<ServerPlayInfo> play_info;

    public boolean has_guides;  // 是否有提示信息

}
