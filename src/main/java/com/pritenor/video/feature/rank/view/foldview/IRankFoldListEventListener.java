package com.pritenor.video.feature.rank.view.foldview;

/**
 * Receives the rank name and its index in the rank list when a user picks a rank.
 */
public interface IRankFoldListEventListener {
    /**
     * Rank item click event
     *
     * @param rankName rankItem
     * @param position position of list clicked
     */
    void onRankItemClicked(String rankName, int position);
}
