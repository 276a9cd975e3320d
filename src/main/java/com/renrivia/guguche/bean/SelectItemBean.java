/*
 * Represents one row in a vehicle picker list driven by the IndexBar library. By extending
 * BaseIndexPinyinBean, each item gives the library a name to turn into pinyin, which the library
 * uses to sort rows and group them under index letters. Items marked as top skip that conversion.
 * The constructors each fill a different subset of fields.
 */
package com.renrivia.guguche.bean;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

public class SelectItemBean extends BaseIndexPinyinBean {
	private String name;//车型名称
	private boolean isTop;//是否置于顶部
	private String index;//汽车品牌名
	private String stopYear;//终止年份
	private int saleyear;//上市年份
	private int makeyear;//生产年份
	private String familyArray;//所有的所属品牌的车系
	private String vehilename;//所属品牌的车系
	private String vehiclekey;//车型key
	private String output;//排量
	private String geartype;//变速箱类型
	public String getVehiclekey() {
		return vehiclekey;
	}

	public void setVehiclekey(String vehiclekey) {
		this.vehiclekey = vehiclekey;
	}

	public String getGeartype() {
		return geartype;
	}

	public void setGeartype(String geartype) {
		this.geartype = geartype;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getVehilename() {
		return vehilename;
	}

	public void setVehilename(String vehilename) {
		this.vehilename = vehilename;
	}
	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getSaleyear() {
		return saleyear;
	}

	public void setSaleyear(int saleyear) {
		this.saleyear = saleyear;
	}

	public String getStopYear() {
		return stopYear;
	}

	public void setStopYear(String stopYear) {
		this.stopYear = stopYear;
	}

	public int getMakeyear() {
		return makeyear;
	}

	public void setMakeyear(int makeyear) {
		this.makeyear = makeyear;
	}

	/**
	 * Any field a constructor does not set stays at its default: null for Strings, 0 for the year
	 * ints and false for isTop. familyArray and vehilename are only ever set through their
	 * setters.
	 */
	public SelectItemBean() {
	}

	public SelectItemBean(String name) {
		this.name = name;
	}

	public SelectItemBean(String vehiclekey, String index, String name) {
		this.vehiclekey = vehiclekey;
		this.index = index;
		this.name = name;
	}
	/**
	 * The argument order differs from the three-argument constructor, which takes vehiclekey
	 * before index, so two Strings passed in the wrong order will compile but go into the wrong
	 * fields.
	 */
	public SelectItemBean(String index, String vehiclekey, int saleyear, String stopYear, String name,int makeyear,String geartype,String output) {
		this.index = index;
		this.vehiclekey = vehiclekey;
		this.saleyear =saleyear;
		this.stopYear = stopYear;
		this.name = name;
		this.makeyear = makeyear;
		this.geartype = geartype;
		this.output = output;
	}
	public SelectItemBean(String vehiclekey, String name) {
		this.vehiclekey = vehiclekey;

		this.name = name;
	}

	@Override
	public String getTarget() {
		return name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isTop() {
		return isTop;
	}

	public void setTop(boolean top) {
		isTop = top;
	}

	@Override
	public boolean isNeedToPinyin() {
		return !isTop;
	}

	public String getFamilyArray() {
		return familyArray;
	}

	public void setFamilyArray(String familyArray) {
		this.familyArray = familyArray;
	}
}
