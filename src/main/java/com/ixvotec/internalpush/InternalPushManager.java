package com.ixvotec.internalpush;

import android.content.Context;

public class InternalPushManager {
    /**
     * Set by the section parsers; the icon download writes its files under this context.
     */
    public static Context mContext;
}
