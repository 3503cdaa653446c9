package com.zalvenex.commonlib.datamodel;

/**
 * The logged-in user's cached state, kept as JSON in SettingUtil "user_json". certified: 0 not
 * certified, 1 certified, other under review; entCer and truckCer: 0 or 2 (submitted).
 */
public class LocalUser {
    private int role;
    private String name;
    private String iconUrl;
    private int certified;
    private int entCer;
    private int truckCer;

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getCertified() {
        return certified;
    }

    public void setCertified(int certified) {
        this.certified = certified;
    }

    public int getEntCer() {
        return entCer;
    }

    public void setEntCer(int entCer) {
        this.entCer = entCer;
    }

    public int getTruckCer() {
        return truckCer;
    }

    public void setTruckCer(int truckCer) {
        this.truckCer = truckCer;
    }
}
