package com.mrwujay.cascade.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A province (short name without 省) and its cities.
 */
public class ProvinceModel {
    private String name;
    private List<CityModel> cityList = new ArrayList<CityModel>();

    public ProvinceModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    // The text shown in the province grid: the name itself.
    public String getProviceColor() {
        return name;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
