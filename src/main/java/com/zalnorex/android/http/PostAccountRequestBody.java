/*
 * Holds the fields of an account sign-up body, filled through setters, and turns them into a
 * JSONObject with toJSON. Every field is written under its own key except the optional mobile
 * phone. A string field left null is absent from the result, because JSONObject.put removes the
 * key for a null value.
 */
package com.zalnorex.android.http;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAccountRequestBody {
    private String firstName;
    private String lastName;
    private String email;
    private String mobilePhone;
    private String password;
    private String currentZipCode;
    private String targetZipCode;
    /**
     * An int cannot be null, so both compensation ids go out as 0 when their setters are never
     * called.
     */
    private int currentCompensationId;
    private int targetCompensationId;
    private String targetJobTitle;
    private String appVersion;

    /**
     * Builds a new object on each call, so setter changes made after one call show up in the next.
     * Example: mobilePhone "  " and an unset targetCompensationId give a body with no mobilePhone
     * key and targetCompensationId 0.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject bodyJSON = new JSONObject();

        bodyJSON.put("email", email);
        // isNotBlank rejects null, empty and whitespace-only numbers, so the key is left out
        // rather than sent empty.
        if (StringUtils.isNotBlank(mobilePhone)) {
            bodyJSON.put("mobilePhone", mobilePhone);
        }
        bodyJSON.put("password", password);
        bodyJSON.put("currentZipCode", currentZipCode);
        bodyJSON.put("targetZipCode", targetZipCode);
        bodyJSON.put("currentCompensationId", currentCompensationId);
        bodyJSON.put("targetCompensationId", targetCompensationId);
        bodyJSON.put("targetJobTitle", targetJobTitle);
        bodyJSON.put("firstName", firstName);
        bodyJSON.put("lastName", lastName);
        // The JSON key differs from the field name, so a body searched for appVersion has no such
        // key.
        bodyJSON.put("iosVersion", appVersion);

        return bodyJSON;
    }

    // Getters and setters

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCurrentZipCode(String currentZipCode) {
        this.currentZipCode = currentZipCode;
    }

    public void setTargetZipCode(String targetZipCode) {
        this.targetZipCode = targetZipCode;
    }

    public void setCurrentCompensationId(int currentCompensationId) {
        this.currentCompensationId = currentCompensationId;
    }

    public void setTargetCompensationId(int targetCompensationId) {
        this.targetCompensationId = targetCompensationId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setTargetJobTitle(String targetJobTitle) {
        this.targetJobTitle = targetJobTitle;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
