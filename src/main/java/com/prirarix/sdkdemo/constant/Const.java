package com.prirarix.sdkdemo.constant;

import com.prirarix.webservice.gis.entity.PointScale;

import java.util.ArrayList;

public class Const {
    /**
     * Starts as null; assign a list before anyone iterates it.
     */
    public static ArrayList<PointScale> gPoiScaleList;
    public static String username = "demo_user";
    public static String passoword = "<PASSWORD>";
    public static String mac = "";
}
