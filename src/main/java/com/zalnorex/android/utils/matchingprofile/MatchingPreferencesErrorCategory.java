/*
 * Lists the kinds of error a matching-preferences request can report; toString returns the message
 * text each constant was built with, not its name.
 */
package com.zalnorex.android.utils.matchingprofile;

public enum MatchingPreferencesErrorCategory {
    NO_INTERNET("The request could not be completed. Please check that you are connected to the internet"),
    JOB_TITLE(""),
    LOCATION(""),
    COMPENSATION(""),
    DISCIPLINES(""),
    INDUSTRIES("");


    private final String text;

    private MatchingPreferencesErrorCategory(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
