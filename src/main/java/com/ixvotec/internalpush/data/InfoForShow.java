/*
 * Base holding the fields every promotion item shares; subclasses fill the protected fields (Info
 * does so from cloud JSON), and callers can only read them, since no setters exist.
 */
package com.ixvotec.internalpush.data;

/**
 * The fields every promotion item has, read when it is shown, clicked or reported.
 */
public class InfoForShow {
    protected long mProId;
    protected String mPkgName;
    protected String mProName;
    protected int mJumpType;
    protected String mJumpUrl;
    protected String mDefaultJumpUrl;
    /**
     * Sent as the priority value of reportNeituiApp records.
     */
    protected long mPriority;

    public long getProId() {
        return mProId;
    }

    public String getPkgName() {
        return mPkgName;
    }

    public String getProName() {
        return mProName;
    }

    public int getJumpType() {
        return mJumpType;
    }

    public String getJumpUrl() {
        return mJumpUrl;
    }

    public String getDefaultJumpUrl() {
        return mDefaultJumpUrl;
    }

    public long getPriority() {
        return mPriority;
    }
}
