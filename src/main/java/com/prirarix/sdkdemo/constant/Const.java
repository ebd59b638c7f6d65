/*
 * Mutable static settings for the demo: login values, a device identifier, positioning and GIS
 * host addresses and ports, and one shared point list.
 */
package com.prirarix.sdkdemo.constant;

import com.prirarix.webservice.gis.entity.PointScale;

import java.util.ArrayList;

public class Const {
    /**
     * Stays null until some code assigns a list.
     */
    public static ArrayList<PointScale> gPoiScaleList;
    public static String username = "demo_user";
    public static String passoword = "<PASSWORD>";
    public static String mac = "";
    /** 定位引擎与 GIS 服务器 */
    public static String lsIp = "10.5.0.227";
    public static int lsPort = 1411;
    public static String gisIp = "203.0.113.10";
    public static String serviceGisIp = "203.0.113.2";
    public static int gisPort = 80;
}
