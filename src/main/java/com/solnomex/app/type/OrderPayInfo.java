/*
 * Carries only the sign string that the combo pay screen checks before calling alipay.
 */
package com.solnomex.app.type;

public class OrderPayInfo {
    public String sign;
}
