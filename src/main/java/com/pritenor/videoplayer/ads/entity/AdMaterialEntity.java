/*
 * Response holding a list of ad materials; each item has an id, a url and a material_type that is
 * matched against the TYPE_ string constants.
 */
package com.pritenor.videoplayer.ads.entity;

public class AdMaterialEntity extends ListResponseEntity<AdMaterialEntity.Item> {

    public static final String TYPE_IMG = "1";

    public static final String TYPE_GIF = "2";

    public static final String TYPE_VIDEO = "3";

    public static final String TYPE_AUDIO = "4";


    public static class Item {

        public String id;

        public String material_type;

        public String url;

    }
}
