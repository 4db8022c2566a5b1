/*
 * Singleton that reads a boolean from the library's preferences file; SharePreferenceHelper.init
 * must have run first.
 */
package com.ixvotec.internalpush.ipc;

import com.ixvotec.internalpush.utils.SharePreferenceHelper;

public class IpcSpHelper {
    private static final IpcSpHelper sInstance = new IpcSpHelper();

    public static IpcSpHelper getInstance() {
        return sInstance;
    }

    public boolean sp_getBooleanValue(String key, boolean defValue) {
        return SharePreferenceHelper.getBoolean(key, defValue);
    }
}
