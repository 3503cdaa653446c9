/*
 * A fixed pair of a district name and its zipcode. Both are stored as given, and either may be
 * null.
 */
package com.mrwujay.cascade.model;

public class DistrictModel {
    private String name;
    private String zipcode;

    public DistrictModel(String name, String zipcode) {
        this.name = name;
        this.zipcode = zipcode;
    }

    public String getName() {
        return name;
    }

    public String getZipcode() {
        return zipcode;
    }
}
