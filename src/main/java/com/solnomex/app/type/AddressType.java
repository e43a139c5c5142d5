/*
 * Holds one address entry's ids, receiver, address text, mobile and default flag; it is
 * Serializable, so it can travel in an Intent or a Bundle.
 */
package com.solnomex.app.type;

import java.io.Serializable;

// 地址
public class AddressType implements Serializable {
    public String memId;

    public String addrId;

    public String receiver;

    public String address;

    public String mobile;

    public int defAddr;

    public String name;
}
