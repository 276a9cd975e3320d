/*
 * Holds a mutable pair of doubles, x and y, whose toString joins them with a comma, so 1.5 and 2.0
 * print as "1.5,2.0".
 */
package com.evvirix.journey.data;

public class GeoPoint {
	private double x;
	private double y;

	public GeoPoint(double x, double y) {
		super();
		this.setX(x);
		this.setY(y);
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}
	
	@Override 
	public String toString(){
		return this.x+","+this.y;
	}
}
