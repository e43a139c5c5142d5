/*
 * Holds one box as shown in a list or map: contact, owner, branch, city code and pickup flag;
 * position is in double lat and lon, and distances is a whole number.
 */
package com.solnomex.app.type;

import java.io.Serializable;

public class CloudViewType implements Serializable {
    public String image;

    public String mobile;

    public int distances;

    public String slogan;

    public String boxId;

    public String boxName;

    public String owner;

    public String branchNo;

    //0:不能上门取衣 1：能上门取衣
    public String canShangMen;

    // 城市转换代码
    public String cityZip;

    public String boxAddr;

    public String adminId;

    public String ownerAddr;

    /**
     * Here lat and lon are doubles, while BoxType keeps them as strings.
     */
    public double lat;

    public double lon;
}
