/*
 * An address stored with its coordinates. Order keeps one as its pickup address and a list of them
 * as its destinations.
 */
package com.cynorio.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "Address")
public class Address extends Model {

    @Column(name = "Address")
    public String address;
    @Column(name = "Lat")
    public double lat;
    @Column(name = "Lng")
    public double lng;

    public Address() {
    }

    public Address(String address, double lat, double lng) {
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }
}
