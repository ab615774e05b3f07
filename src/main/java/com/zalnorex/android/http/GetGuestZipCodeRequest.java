/*
 * Same zip code request as GetZipCodeRequest, but hasDbOperation is false, so execute commits
 * nothing locally.
 */
package com.zalnorex.android.http;

import android.content.Context;

public class GetGuestZipCodeRequest extends GetZipCodeRequest {

    public GetGuestZipCodeRequest(Context context, String zipCode) {
        super(context, zipCode);
    }

    @Override
    protected boolean hasDbOperation() {
        return false;
    }
}
