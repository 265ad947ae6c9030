/*
 * Read-only model of the product list: data is a list of named groups, each with its own products.
 * No key annotations, so the snake_case field and getter names mirror the JSON keys.
 */
package com.pritenor.video.framework.boss.entity;

import com.pritenor.video.common.net.ResponseEntity;
import java.util.List;

/**
 * The products on sale, in groups (VIP, gold VIP); real_price is in fen, cp_data a JSON object as text.
 */
public class VipProductsEntity extends ResponseEntity {
    /**
     * Null when the answer carries no data; callers check before iterating.
     */
    private List<ProductsBean> data;

    public List<ProductsBean> getData() {
        return data;
    }

    public static class ProductsBean {
        private String name;
        private List<ProductBean> products;

        public String getName() {
            return name;
        }

        public List<ProductBean> getProducts() {
            return products;
        }

        public static class ProductBean {
            private String product_id;
            private String product_name;
            /**
             * Text, so callers parse it, e.g. "1990" fen is 19.90.
             */
            private String real_price;
            /**
             * Left as a string; callers must parse it themselves to reach its fields.
             */
            private String cp_data;

            public String getProduct_id() {
                return product_id;
            }

            public String getProduct_name() {
                return product_name;
            }

            public String getReal_price() {
                return real_price;
            }

            public String getCp_data() {
                return cp_data;
            }
        }
    }
}
