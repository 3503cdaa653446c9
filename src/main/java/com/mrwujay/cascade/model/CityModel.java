/*
 * A named city with a list of districts that starts empty; callers add to the list returned by
 * getDistrictList, which is not copied.
 */
package com.mrwujay.cascade.model;

import java.util.ArrayList;
import java.util.List;

public class CityModel {
    private String name;
    private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

    public CityModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<DistrictModel> getDistrictList() {
        return districtList;
    }
}
