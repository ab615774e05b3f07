/*
 * Pairs a search radius value with its display label and supplies the fixed list of choices.
 */
package com.zalnorex.android.fragments.matchingpreferences;

public class TargetLocationRadius {
    private int value;
    private String description;

    public TargetLocationRadius(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // Returning the label means anything that shows the object as text displays, for example,
        // "25 mi".
        return description;
    }

    /**
     * Builds a new array on each call; the last option stores 1000 but is labelled "125 mi+".
     */
    public static TargetLocationRadius[] getRadiusOptions() {
        return new TargetLocationRadius[] {
            new TargetLocationRadius(5, "5 mi"),
            new TargetLocationRadius(10, "10 mi"),
            new TargetLocationRadius(25, "25 mi"),
            new TargetLocationRadius(50, "50 mi"),
            new TargetLocationRadius(75, "75 mi"),
            new TargetLocationRadius(100, "100 mi"),
            new TargetLocationRadius(125, "125 mi"),
            new TargetLocationRadius(1000, "125 mi+")};
    }
}
