package com.zalvenex.commonlib.commonui;

/**
 * A place as the screens pass it around and store it as JSON: names, street text and the
 * coordinates as strings.
 */
public class AddressUtil {
    public String province;
    public String city;
    public String district;
    /** Street or place text. */
    public String address;
    public String latitude;
    public String longitude;

    public AddressUtil() {
    }
}
