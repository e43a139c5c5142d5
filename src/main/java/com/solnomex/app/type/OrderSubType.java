/*
 * Holds the serial and id of a placed order; it is Serializable, so it can travel in an Intent.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class OrderSubType implements Serializable {
    public String orderSn;
    public String orderId;
}
