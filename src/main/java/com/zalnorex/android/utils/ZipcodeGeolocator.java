/*
 * Runs a guest zip code request on the caller's thread and reports only whether it succeeded:
 * false when a PermanentException or TransientException is thrown, true otherwise.
 */
package com.zalnorex.android.utils;

import android.content.Context;

import co.touchlab.android.superbus.PermanentException;
import co.touchlab.android.superbus.TransientException;

import com.zalnorex.android.http.GetGuestZipCodeRequest;

public class ZipcodeGeolocator {

    private Context context;

    public ZipcodeGeolocator(Context context) {
        this.context = context;
    }

    public Boolean geolocateZipcode(String zipcode) {
        Boolean success = true;

        try {
            new GetGuestZipCodeRequest(context, zipcode).execute();
        } catch (PermanentException | TransientException e) {
            success = false;
        }

        return success;
    }
}
