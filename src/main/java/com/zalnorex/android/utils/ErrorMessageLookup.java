/*
 * Maps error code strings to the app's string resources whose names equal the codes, looked up in
 * the com.zalnorex.android package. A lookup that fails falls back to a generic message.
 */
package com.zalnorex.android.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class ErrorMessageLookup {

    public static String[] lookupErrorMessagesForErrorCodes(Context context, String[] errorCodes){

        // The output array has the same length and order as the input, so an empty input gives an
        // empty array.
        String[] errorMessages = new String[errorCodes.length];

        if(errorCodes.length >0){
            for(int i = 0; i < errorCodes.length; i++){
                try{
                    // getIdentifier returns 0 when no resource has that name. getText(0) then
                    // throws, and the catch below supplies the fallback for that entry only.
                    int id = context.getResources().getIdentifier(errorCodes[i],"string","com.zalnorex.android");
                    // getText returns a CharSequence. A styled resource would fail this cast and
                    // also fall back to the generic message.
                    errorMessages[i] = (String) context.getResources().getText(id);
                } catch (Exception e){
                    Crashlytics.logException(e);
                    errorMessages[i] = "An error occurred.";
                }
            }
        }

        return errorMessages;

    }

    /**
     * Works like the array version for a single code, for example a code with no matching resource
     * returns "An error occurred.".
     */
    public static String lookupErrorMessageForErrorCode(Context context, String errorCode){

        String errorMessage = "";

        try{
            int id = context.getResources().getIdentifier(errorCode,"string","com.zalnorex.android");
            errorMessage = (String) context.getResources().getText(id);
        } catch (Exception e){
            Crashlytics.logException(e);
            errorMessage = "An error occurred.";
        }

        return errorMessage;

    }
}
