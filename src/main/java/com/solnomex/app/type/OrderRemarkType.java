/*
 * Holds one order remark with its role, time and a list of image pairs (original and thumbnail).
 */
package com.solnomex.app.type;

import java.util.ArrayList;

public class OrderRemarkType {
    public String comments;

    public int role;

    public String createdTime;

    public ArrayList<OrderImage> images;

    public class OrderImage {
        public String image_org;

        public String image_thumb;
    }
}
