/*
 * Holds one product and its pricing strategies, and converts between those objects and JSON text.
 * create writes a Product and a strategy list into a JSON tree whose keys match the snake_case
 * field names, lets Gson bind that tree into a new instance, and keeps the tree's text in
 * jsonString. buildProductStrategies writes the current product and strategies the same way, but
 * leaves jsonString alone, so the two texts differ once an ext entry is added after create.
 * clientInfo is a separate key–value object that neither JSON path writes or reads.
 */
package com.midavia.apps.boss.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

public class ProductStrategies {

    /**
     * Set only through setJson, which create calls with the JSON it built.
     */
    private String jsonString;

    private Product product;

    private List<Strategies> strategies;

    /**
     * Starts empty. Because create's JSON has no clientInfo key, Gson does not overwrite it.
     */
    private JsonObject clientInfo = new JsonObject();




    /**
     * Fields are filled by Gson from keys of the same name, such as "product_id" into product_id.
     * The JsonArray and JsonObject fields are exposed only as JSON text.
     */
    public static class Product {

        private String desc;
        private long price;
        private String name;
        private int duration;
        private String cp;
        private int product_id;
        private String cp_data;
        private String cp_callback_url;
        private int product_type;
        /**
         * Holds arbitrary string entries, read and written through addExtEntry and getExtEntry.
         */
        private JsonObject ext;
        private JsonArray bonus_product;
        private JsonArray package_product;
        private JsonArray bonus_strategy;

        public void addExtEntry(String key,String value){
            ext.addProperty(key,value);
        }

        /**
         * Returns null when the key is absent, so callers must check before use.
         */
        public String getExtEntry(String key){
            if(ext.get(key)!=null){
                return ext.get(key).getAsString();
            }
            return null;
        }




        public String getDesc() {
            return desc;
        }

        public long getPrice() {
            return price;
        }

        public String getName() {
            return name;
        }


        /**
         * Returns the text form of ext, which buildProductJsonString parses back into an object.
         */
        public String getExt() {
            return ext.toString();
        }

        public int getDuration() {
            return duration;
        }


        public String getCp() {
            return cp;
        }


        public int getProductId() {
            return product_id;
        }


        public String getCpData() {
            return cp_data;
        }


        public String getCpCallbackUrl() {
            return cp_callback_url;
        }


        public int getProductType() {
            return product_type;
        }

        /**
         * These three getters return array text that buildProductJsonString parses back with
         * getAsJsonArray, so they must yield JSON array text.
         */
        public String getBonusProduct() {
            return bonus_product.toString();
        }

        public String getPackageProduct() {
            return package_product.toString();
        }

        public String getBonusStrategy() {
            return bonus_strategy.toString();
        }
    }


    /**
     * Bound by Gson from keys matching the snake_case field names, as written by
     * buildStrategiesJsonString.
     */
    public static class Strategies {

        private JsonObject ext;
        private long price;
        /**
         * A double, so fractional counts such as 1.5 survive the round trip.
         */
        private double count;
        private int strategy_id;
        private int strategy_version;
        private String strategy_name;
        private boolean is_user_asset;
        private String product_desc;
        private String strategy_desc;


        public void addExtEntry(String key,String value){
            ext.addProperty(key,value);
        }

        public String getExtEntry(String key){
            if(ext.get(key)!=null){
                return ext.get(key).getAsString();
            }
            return null;
        }

        public String getProductDesc() {
            return product_desc;
        }

        public String getStrategyDesc() {
            return strategy_desc;
        }

        public long getPrice() {
            return price;
        }

        public String getExt() {
            return ext.toString();
        }

        public double getCount() {
            return count;
        }

        public int getStrategyId() {
            return strategy_id;
        }

        public int getStrategyVersion() {
            return strategy_version;
        }

        public String getStrategyName() {
            return strategy_name;
        }

        public boolean isIsUserAsset() {
            return is_user_asset;
        }
    }

    public Product getProduct() {
        return product;
    }

    public List<Strategies> getStrategies() {
        return strategies;
    }


    /**
     * Package-private, so only code in this package can replace the stored text.
     */
    void setJson(String json){
        this.jsonString = json;
    }

    public String getJsonString() {
        return jsonString;
    }




    /**
     * Adding a key that already exists replaces its value.
     */
    public void addClientInfoEntry(String key,String value){
        clientInfo.addProperty(key,value);
    }

    /**
     * The key must have been added first with addClientInfoEntry.
     */
    public String getClientInfoEntry(String key){
        return clientInfo.get(key).getAsString();
    }

    public String getClientInfoJsonString(){
        return clientInfo.toString();
    }




    /**
     * Example: a Product with product_id 7 is written as "product_id":7 inside "product", and Gson
     * binds it back so the new instance's getProductId returns 7.
     */
    public static ProductStrategies create(Product product,List<Strategies> strategiesList){

        JsonObject object = new JsonObject();
        object.add("product",buildProductJsonString(product));
        object.add("strategies",buildStrategiesJsonString(strategiesList));
        ProductStrategies productStrategies = new Gson().fromJson(object.toString(),ProductStrategies.class);
        // The fallback instance has a null product and a null strategy list, but still receives
        // the JSON text below.
        if(productStrategies == null){
            productStrategies = new ProductStrategies();
        }
        // getAsJsonObject on a JsonObject returns the same object, so this stores the same text as
        // object.toString().
        productStrategies.setJson(object.getAsJsonObject().toString());
        return productStrategies;
    }

    /**
     * A null product gives an empty object, which Gson binds to a Product whose fields are all
     * zero or null.
     */
    private static JsonObject buildProductJsonString(Product product){
        JsonObject object = new JsonObject();
        if(product!=null){
            object.addProperty("price",product.getPrice());
            object.addProperty("name",product.getName());
            object.addProperty("duration",product.getDuration());
            object.addProperty("cp",product.getCp());
            object.addProperty("product_id",product.getProductId());
            object.addProperty("cp_data",product.getCpData());
            object.addProperty("cp_callback_url",product.getCpCallbackUrl());
            object.addProperty("product_type",product.getProductType());
            object.addProperty("desc",product.getDesc());
            // Each text getter's output is parsed back into a tree, so the nested arrays and ext
            // are copied as JSON rather than shared.
            object.add("bonus_product",new JsonParser().parse(product.getBonusProduct()).getAsJsonArray());
            object.add("package_product",new JsonParser().parse(product.getPackageProduct()).getAsJsonArray());
            object.add("bonus_strategy",new JsonParser().parse(product.getBonusStrategy()).getAsJsonArray());
            object.add("ext",new JsonParser().parse(product.getExt()).getAsJsonObject());
        }
        return object;
    }

    /**
     * Field order and key names mirror the Strategies fields so Gson can read the array back.
     */
    private static JsonArray buildStrategiesJsonString(List<Strategies> strategiesList){
        JsonArray array = new JsonArray();
        // A null or empty list both give an empty array, which Gson binds to an empty list.
        if(strategiesList!=null&&strategiesList.size()>0){
            for (Strategies strategy:strategiesList) {
                JsonObject object = new JsonObject();
                object.addProperty("price",strategy.getPrice());
                object.addProperty("count",strategy.getCount());
                object.addProperty("strategy_id",strategy.getStrategyId());
                object.addProperty("strategy_version",strategy.getStrategyVersion());
                object.addProperty("strategy_name",strategy.getStrategyName());
                object.addProperty("is_user_asset",strategy.isIsUserAsset());
                object.addProperty("product_desc",strategy.getProductDesc());
                object.addProperty("strategy_desc",strategy.getStrategyDesc());
                // getExt text is parsed back into an object, and getAsJsonObject requires that
                // text to be a JSON object.
                object.add("ext",new JsonParser().parse(strategy.getExt()).getAsJsonObject());
                array.add(object);
            }

        }
        return array;
    }

    /**
     * Rebuilds JSON from the current fields each call, so changes to ext appear here but not in
     * getJsonString.
     */
    public String buildProductStrategies() {
        JsonObject object = new JsonObject();
        object.add("product",buildProductJsonString(product));
        object.add("strategies",buildStrategiesJsonString(strategies));
        return object.toString();
    }

}
