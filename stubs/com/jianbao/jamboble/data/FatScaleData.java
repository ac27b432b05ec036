/*
 * Stands in for the JamBo BLE SDK's com.jianbao.jamboble.data.FatScaleData: a fat scale's body
 * composition reading, ten fields in this order.
 */
package com.jianbao.jamboble.data;

public class FatScaleData extends BTData {

    private final double weight;
    private final double bodyFat;
    private final double water;
    private final double bmi;
    private final double subcutaneousFat;
    private final int visceralFat;
    private final double skeletalMuscle;
    private final double boneMass;
    private final double protein;
    private final int bmr;

    public FatScaleData(double weight, double bodyFat, double water, double bmi, double subcutaneousFat,
                        int visceralFat, double skeletalMuscle, double boneMass, double protein, int bmr) {
        this.weight = weight;
        this.bodyFat = bodyFat;
        this.water = water;
        this.bmi = bmi;
        this.subcutaneousFat = subcutaneousFat;
        this.visceralFat = visceralFat;
        this.skeletalMuscle = skeletalMuscle;
        this.boneMass = boneMass;
        this.protein = protein;
        this.bmr = bmr;
    }

    @Override
    public String toString() {
        return "FatScaleData{weight=" + weight + ", bodyFat=" + bodyFat + ", water=" + water + ", bmi=" + bmi
                + ", subcutaneousFat=" + subcutaneousFat + ", visceralFat=" + visceralFat
                + ", skeletalMuscle=" + skeletalMuscle + ", boneMass=" + boneMass + ", protein=" + protein
                + ", bmr=" + bmr + "}";
    }
}
