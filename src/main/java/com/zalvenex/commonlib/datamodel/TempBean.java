/*
 * Serializable holder for a single string, which is set in the constructor and can be replaced
 * through the setter.
 */
package com.zalvenex.commonlib.datamodel;

import java.io.Serializable;

public class TempBean implements Serializable {
    private String mapString;

    public TempBean(String mapString) {
        this.mapString = mapString;
    }

    public String getMapString() {
        return mapString;
    }

    public void setMapString(String mapString) {
        this.mapString = mapString;
    }
}
