package com.pritenor.video.feature.mine.ui;

/**
 * The delete bar of the Mine edit mode; its callback reports delete and select-all taps.
 */
public class UIActionDeleteView {

    public interface Callback {
        void onActionDeleteClick();

        void onActionSelectAll();

        void onActionUnSelectAll();

        int getAllCount();
    }
}
