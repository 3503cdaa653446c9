/*
 * Builds a province, city and district tree from SAX start-element events. Each province or city
 * element becomes the current parent, and later city or district elements attach to the one opened
 * most recently. Because end tags are not handled, nesting matters only through document order.
 * The finished tree is read with getDataList after parsing.
 */
package com.mrwujay.cascade.service;

import com.mrwujay.cascade.model.CityModel;
import com.mrwujay.cascade.model.DistrictModel;
import com.mrwujay.cascade.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads province_data.xml: &lt;province name&gt; holding &lt;city name&gt; holding
 * &lt;district name zipcode/&gt;.
 */
public class XmlParserHandler extends DefaultHandler {
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    /**
     * Most recent province and city; never cleared, so they stay set after their closing tags.
     */
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Matches on qName, which a parser that is not namespace-aware fills with the plain tag
        // name; other tags are ignored.
        if (qName.equals("province")) {
            province = new ProvinceModel(attributes.getValue("name"));
            provinceList.add(province);
        } else if (qName.equals("city")) {
            city = new CityModel(attributes.getValue("name"));
            // Needs an earlier province element, because province is null until one is seen.
            province.getCityList().add(city);
        } else if (qName.equals("district")) {
            // A missing attribute gives null through Attributes.getValue, and the DistrictModel
            // stores that null.
            city.getDistrictList().add(new DistrictModel(attributes.getValue("name"), attributes.getValue("zipcode")));
        }
    }
}
