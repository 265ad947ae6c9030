package com.pritenor.videoplayer.engine.model;

/**
 * A live TV channel's episode: the channel plus the program on air.
 */
public class TvEpisode extends OnlineEpisode {
    private String mProgramName;

    public String getProgramName() {
        return mProgramName;
    }
}
