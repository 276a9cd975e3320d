package com.renrivia.guguche.bean;

/**
 * A car family row: a SelectItemBean whose vehiclekey holds the family id and whose index holds
 * the factory name the family list is grouped by.
 */
public class FamilyItem extends SelectItemBean {

    public FamilyItem(String id, String index, String name) {
        super(id, index, name);
    }

    public String getId() {
        return getVehiclekey();
    }
}
