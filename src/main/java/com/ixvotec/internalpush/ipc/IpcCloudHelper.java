/*
 * Singleton that reads the innpush_url value from the cloud config, passing defValue through as
 * the default.
 */
package com.ixvotec.internalpush.ipc;

import com.ijinshan.cloudconfig.common.CommonConfig;

public class IpcCloudHelper {
    private static final IpcCloudHelper sInstance = new IpcCloudHelper();

    public static IpcCloudHelper getInstance() {
        return sInstance;
    }

    public String innpush_getUrl(String defValue) {
        return CommonConfig.getInstanse().getString("innpush_url", defValue);
    }
}
