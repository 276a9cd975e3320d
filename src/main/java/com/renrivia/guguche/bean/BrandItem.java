package com.renrivia.guguche.bean;

/**
 * A brand row of the letter-indexed brand list. It is a SelectItemBean whose vehiclekey holds the
 * brand id; note the argument order (name, id) is the reverse of SelectItemBean(vehiclekey, name).
 */
public class BrandItem extends SelectItemBean {

    public BrandItem(String name, String id) {
        super(id, name);
    }

    public String getId() {
        return getVehiclekey();
    }
}
