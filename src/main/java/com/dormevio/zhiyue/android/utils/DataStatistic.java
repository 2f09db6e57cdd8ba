package com.dormevio.zhiyue.android.utils;

/**
 * The figures of the current goods visit that the statistics calls carry.
 */
public class DataStatistic {

    /**
     * Public and mutable; each field is null until set.
     */
    public String actionId;
    public String serialNum;
    public String entranceId;
    public String goodId;
}
