/*
 * Holds one cart line with product ids, name, image, four prices kept as strings, as in the sample
 * above, and numeric quantity, itemId, volume and wash time; it is Serializable, so it can travel
 * in an Intent.
 */
package com.solnomex.app.type;

import java.io.Serializable;

// "cartList": [{"name":"衣物",
// "price": "20.0",
// "vipPrice": "20.0",
// "marketPrice": "20.0",
// "quantity": 2,
// "productId": "1991",
// "itemId": 93
// }]
public class CartType implements Serializable {
    public String image;

    public String name;

    public String productId;

    public String price;

    public String marketPrice;

    public String memberPrice;

    public String vipPrice;

    public int quantity;

    public int itemId;

    public int volume;
    
    /**
     * Starts at 0 unless something sets it.
     */
    public int status = 0;
    
    public int wash_time;//洗涤时间
    
    public String wash_time_text;
    
    public int category_type;
    
    public boolean select_del;
    
    public boolean flag_shop;
}
