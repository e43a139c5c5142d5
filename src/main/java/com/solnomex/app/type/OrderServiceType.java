package com.solnomex.app.type;

    /**
     * serviceStatus is an int, so a missing value reads as 0, the no-service code.
     */
    public class OrderServiceType {

        public String createdTime;
        public String description;

        // 0 为无服务号
        // 1 等待处理 2 处理中 3 取消中  4 售后 5 服务取消[未]
        public int serviceStatus;

        public int show;
    }
