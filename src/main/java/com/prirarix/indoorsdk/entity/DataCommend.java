/*
 * A mutable holder for one displayable entry: an image URL, showname, message, floor, far and a
 * PointScale poi, all filled by the constructor and each replaceable through its setter. No field
 * is checked or converted, so null or empty strings are stored and returned exactly as given.
 */
package com.prirarix.indoorsdk.entity;

import com.prirarix.webservice.gis.entity.PointScale;

public class DataCommend {
    private String imageUrl;

    private  String showname;
    private  String message;

    private String floor;
    private String far;
    private PointScale poi;

    /**
     * Argument order matters because five of the six parameters are Strings, so swapped arguments
     * still compile; floor and far are kept as text, not numbers.
     */
    public DataCommend(String imageUrl, String showname, String message, String floor, String far,PointScale poi) {
        this.imageUrl = imageUrl;
        this.showname = showname;
        this.message = message;
        this.floor=floor;
        this.far=far;
        this.poi=poi;

    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getShowname() {
        return showname;
    }

    public void setShowname(String showname) {
        this.showname = showname;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getFar() {
        return far;
    }

    public void setFar(String far) {
        this.far = far;
    }

    public PointScale getPoi() {
        return poi;
    }

    public void setPoi(PointScale poi) {
        this.poi = poi;
    }
}
