/*
 * Holds one box's id, name, address, image, mobile, owner and branch, with lat and lon kept as
 * strings rather than numbers.
 */
package com.solnomex.app.type;

public class BoxType {
    public String boxId;

    public String lat;

    public String lon;

    public String to_door;

    public String slogan;

    public String boxAddr;

    public String image;

    public String boxName;

    public String mobile;

    public String owner;

    public String ownerAddr;

    public String branchNo;
}
