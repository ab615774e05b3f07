package com.zalnorex.android.http;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable holder for a password change: the current password and the new one, set through
 * setters.
 */
public class PutAccountPasswordRequestBody {
    private String originalPassword;
    private String newPassword;

    /**
     * A password never set is left out of the body, since JSONObject.put with null removes the key
     * instead of adding it.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("originalPassword", originalPassword);
        body.put("newPassword", newPassword);
        return body;
    }

    public void setOriginalPassword(String originalPassword) {
        this.originalPassword = originalPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
}
