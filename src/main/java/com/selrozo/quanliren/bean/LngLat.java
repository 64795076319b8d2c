/*
 * Serializable longitude and latitude pair, both held as strings and exposed only through getters.
 */
package com.selrozo.quanliren.bean;

import java.io.Serializable;

public class LngLat implements Serializable {

    private String longitude;
    private String latitude;

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }
}
