package com.pritenor.video.common.data.table;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The item JSON that databases of older versions stored in the "value" column of history,
 * favourite and offline rows; read only while upgrading those tables.
 */
public class DisplayItem implements Serializable {
    public String title;
    public String sub_title;
    public Media media;
    public Settings settings;
    public Images images;
    public Target target;

    public static class Media implements Serializable {
        public String id;
        public String name;
        public String category;
        public String poster;
        public float score;
        public int episode_number;
        public List<Episode> items;

        public static class Episode implements Serializable {
            public String id;
            public String name;
            public String date;
            public int episode;
            public int index;
        }
    }

    /**
     * Free key-value settings of the item, such as "ref" and "play_id".
     */
    public static class Settings extends HashMap<String, String> {
        public String getPlay_id() {
            return get("play_id");
        }
    }

    public static class Images implements Serializable {
        public Image poster;
    }

    public static class Image implements Serializable {
        public String url;
    }

    public static class Target implements Serializable {
        public String url;
        public String entity;
    }
}
