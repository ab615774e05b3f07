package com.zalnorex.android.config;

/**
 * Where the app's API lives. The path comes from the system property "zalnorex.api.path"
 * (for example http://127.0.0.1:8080/); by default it points at this machine.
 */
public class EnvironmentConfig {

    public static final String API_PATH_PROPERTY = "zalnorex.api.path";

    private static final String DEFAULT_API_PATH = "http://127.0.0.1:8080/";

    /**
     * Created when the class loads.
     */
    private static final EnvironmentConfig environmentConfig = new EnvironmentConfig();

    public static EnvironmentConfig getEnvironmentConfig() {
        return environmentConfig;
    }

    public String getApiPath() {
        // Read on every call, so a later change to the property applies from the next call. Paths
        // are appended to it as given.
        return System.getProperty(API_PATH_PROPERTY, DEFAULT_API_PATH);
    }

    public String getMixpanelToken() {
        return "YOUR_MIXPANEL_TOKEN";
    }
}
