/*
 * Stores one saved record as a LitePal entity. By extending DataSupport, each private field with a
 * getter and setter becomes a column of this class's table, and the inherited save and query
 * methods write and read rows. All values are plain strings or ints, so the class does no checking
 * or converting of its own.
 */
package com.renrivia.guguche.bean;

import org.litepal.crud.DataSupport;

public class Estimate extends DataSupport {
    /**
     * LitePal manages this field as the row's primary key and fills it in when the record is
     * saved, so setting it by hand can make it point at a different row.
     */
    private int id;
    private String vehiclekey;
    private String reg_date;
    /**
     * An int like evalu_source and top, so a record that never had it set stores 0 rather than
     * null.
     */
    private int miles;
    private String evalu_result1;
    private String evalu_result2;
    private int evalu_source;
    private String reg_zone;
    private String create_time;

    /**
     * Java does not care where a field is declared, so this getter works even though request_url
     * is declared further down. It is stored as a column like every other field.
     */
    public String getRequest_url() {
        return request_url;
    }

    public void setRequest_url(String request_url) {
        this.request_url = request_url;
    }

    private String request_url;
    private String selectedName;
    private String provinceName;
    /**
     * Stored as a plain int column with a default of 0. Nothing in this class sorts or filters by
     * it.
     */
    private int top;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReg_zone() {
        return reg_zone;
    }

    public void setReg_zone(String reg_zone) {
        this.reg_zone = reg_zone;
    }


    public String getVehiclekey() {
        return vehiclekey;
    }

    public void setVehiclekey(String vehiclekey) {
        this.vehiclekey = vehiclekey;
    }

    public String getEvalu_result1() {
        return evalu_result1;
    }

    public void setEvalu_result1(String evalu_result1) {
        this.evalu_result1 = evalu_result1;
    }

    public String getEvalu_result2() {
        return evalu_result2;
    }

    public void setEvalu_result2(String evalu_result2) {
        this.evalu_result2 = evalu_result2;
    }

    public int getEvalu_source() {
        return evalu_source;
    }

    public void setEvalu_source(int evalu_source) {
        this.evalu_source = evalu_source;
    }

    public int getMiles() {
        return miles;
    }

    public void setMiles(int miles) {
        this.miles = miles;
    }

    public String getReg_date() {
        return reg_date;
    }

    public void setReg_date(String reg_date) {
        this.reg_date = reg_date;
    }

    public String getSelectedName() {
        return selectedName;
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }
}
