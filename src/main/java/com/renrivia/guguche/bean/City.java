/*
 * Immutable city entry holding a display name, its pinyin spelling and an id, all set once in the
 * constructor and only read afterwards.
 */
package com.renrivia.guguche.bean;

public class City {
    private String name;//城市名
    private String pinyin;//城市名的拼音
    private String id;

    public City(String name, String pinyin, String id) {
        this.name = name;
        this.pinyin = pinyin;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getId() {
        return id;
    }
}
