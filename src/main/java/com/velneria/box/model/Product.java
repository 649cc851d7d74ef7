/*
 * Simple product record with an id, image, introduction text and price, all Strings. The
 * four-argument constructor takes id first, unlike the field order.
 */
package com.velneria.box.model;

public class Product {
    public String product_image;
    public String product_introduce;
    public String product_price;
    public String id;

    public Product() {
    }

    public Product(String id, String product_image, String product_introduce, String product_price) {
        this.product_image = product_image;
        this.product_introduce = product_introduce;
        this.product_price = product_price;
        this.id = id;
    }
}
