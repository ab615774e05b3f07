/*
 * Holds one process-wide flag saying whether a job match fetch is in progress;
 * PostJobMatchesCommand sets and clears it around its request.
 */
package com.zalnorex.android.utils;

public class JobMatchLoadingManager {

    private static Boolean isLoading = false;

    public static Boolean areMatchesLoading(){
        return isLoading;
    }

    public static void setLoading(){
        isLoading = true;
    }

    public static void setFinishedLoading(){
        isLoading = false;
    }
}
