package com.renrivia.guguche.bean;

/**
 * A hot brand cell. Its id is an int, unlike BrandItem's String id.
 */
public class HotBrandItem {
    private int id;//品牌id
    private String pic_url;//品牌logo地址
    private String name;//品牌名
    private int orderid;//排序

    public HotBrandItem(int id, String pic_url, String name, int orderid) {
        this.id = id;
        this.pic_url = pic_url;
        this.name = name;
        this.orderid = orderid;
    }

    public int getId() {
        return id;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getName() {
        return name;
    }
}
