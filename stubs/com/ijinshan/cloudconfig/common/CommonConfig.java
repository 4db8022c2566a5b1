package com.ijinshan.cloudconfig.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Stand-in for the cloud config SDK, which can't be had here. It reads the properties file named
 * by the system property "cloudconfig.file" at each call; no file or no key gives the default.
 */
public class CommonConfig {
    private static final CommonConfig sInstance = new CommonConfig();

    public static CommonConfig getInstanse() {
        return sInstance;
    }

    public String getString(String key, String defValue) {
        String path = System.getProperty("cloudconfig.file");
        if (path == null) return defValue;
        Properties properties = new Properties();
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (IOException e) {
            return defValue;
        }
        return properties.getProperty(key, defValue);
    }
}
