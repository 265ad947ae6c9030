package com.pritenor.video.core.entity;

import com.pritenor.video.common.data.table.FavouriteEntry;
import com.pritenor.video.common.net.ResponseEntity;

import java.util.ArrayList;

/**
 * The server's answer to "bookmarks": the user's favourites.
 */
public class FavouriteListEntry extends ResponseEntity {
    private ArrayList<FavouriteEntry> data;

    public ArrayList<FavouriteEntry> getData() {
        return data;
    }
}
