/*
 * Holds one journey summary passed between the parts that build it and the parts that show it. The
 * constructor sets all six values at once, and the setters allow later changes. Because it does
 * not extend DataSupport, LitePal never stores it.
 */
package com.renrivia.guguche.bean;

public class JourneySumModel {
    private int riskScore;
    /**
     * Duration, distance, points and money are all Strings, so any number formatting or units come
     * from the code that builds the model.
     */
    private String duration;
    private String distanceTravelled;
    private String jnyPoint;
    private String jnyMoney;
    private boolean isExample;

    public JourneySumModel(int riskScore, String duration, String distanceTravelled, String jnyPoint, String jnyMoney, boolean isExample) {
        this.riskScore = riskScore;
        this.duration = duration;
        this.distanceTravelled = distanceTravelled;
        this.jnyPoint = jnyPoint;
        this.jnyMoney = jnyMoney;
        this.isExample = isExample;
    }

    public int getRiskScore() {
        return riskScore;
    }

    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistanceTravelled() {
        return distanceTravelled;
    }

    public void setDistanceTravelled(String distanceTravelled) {
        this.distanceTravelled = distanceTravelled;
    }

    public String getJnyPoint() {
        return jnyPoint;
    }

    public void setJnyPoint(String jnyPoint) {
        this.jnyPoint = jnyPoint;
    }

    public String getJnyMoney() {
        return jnyMoney;
    }

    public void setJnyMoney(String jnyMoney) {
        this.jnyMoney = jnyMoney;
    }

    /**
     * Follows the JavaBean rule for booleans, so the getter keeps the "is" prefix while the setter
     * drops it and is named setExample.
     */
    public boolean isExample() {
        return isExample;
    }

    public void setExample(boolean example) {
        isExample = example;
    }

    @Override
    public String toString() {
        // Prints every field. String values are wrapped in single quotes, so an empty value shows
        // as '' and a null shows as 'null'.
        return "JourneySumModel{" +
                "riskScore=" + riskScore +
                ", duration='" + duration + '\'' +
                ", distanceTravelled='" + distanceTravelled + '\'' +
                ", jnyPoint='" + jnyPoint + '\'' +
                ", jnyMoney='" + jnyMoney + '\'' +
                ", isExample=" + isExample +
                '}';
    }
}
