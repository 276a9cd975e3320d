package com.renrivia.guguche.bean;

import java.util.List;

/**
 * Header entry of the province list: the city names shown in the header grid. The list is kept
 * as given, so callers can clear and refill it in place.
 */
public class ProvinceHeaderBean {
    private List<String> cityList;

    public ProvinceHeaderBean(List<String> cityList) {
        this.cityList = cityList;
    }

    public List<String> getCityList() {
        return cityList;
    }
}
