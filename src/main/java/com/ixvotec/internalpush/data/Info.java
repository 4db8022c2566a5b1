/*
 * Parses one promotion item of a section's cloud JSON. Beside the display fields inherited from
 * InfoForShow, it carries the scheduling limits that FilterHelper reads and four counters of what
 * this device has done with the item. The constructor fills the cloud fields. getStatus and
 * setStatus move only the counters to and from JSON, so ParseCloudDataBase can save them per
 * pro_id while each reload rebuilds the cloud fields. The local icon path is not part of the JSON
 * and stays null until setLocalPathIconImg is called.
 */
package com.ixvotec.internalpush.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One banner item of the cloud data, with the show status kept for it on this device.
 */
public class Info extends InfoForShow {
    /**
     * Remote icon URL; ImagePathUtil names the local file after this string, and the
     * material-not-downloaded report sends it as ext.
     */
    private String mIconImg;
    /**
     * Null until setLocalPathIconImg runs; checkIconImgDownloaded fails while it is empty or its
     * file is absent.
     */
    private String mLocalPathIconImg;
    private String mTitle;
    private String mSubtitle;
    private String mButtonTxt;
    private int mProType;
    private int mRewardCounts;
    /** Hours after the host app's first install before the item may show. */
    private int mInstallTime;
    /** Unix seconds. */
    private long mStartTime;
    private long mEndTime;
    /** Seconds between two shows of the item's kind. */
    private long mInterval;
    /**
     * Show cap that checkShowTimes compares against mHaveRotationTimes; when rotation_times is
     * missing it is 0 and the item never passes.
     */
    private int mRotationTimes;
    /**
     * Compared with mHaveDayLimit by checkDayLimit, and only when mHitTopApp is true.
     */
    private int mDayLimit;
    /**
     * Picks which last-show time checkInterval waits from, and whether the day limit applies at
     * all.
     */
    private boolean mHitTopApp;

    /**
     * Grows on each show (status type 1) and on each red-dot click (type 3).
     */
    private int mHaveShowedCount;
    /**
     * Grows only on shows, so red-dot clicks never use up rotations.
     */
    private int mHaveRotationTimes;
    private int mHaveDayLimit;
    /**
     * Set by a click (type 2); from then on checkIsNotClicked fails with CODE_CLICKED.
     */
    private boolean mHaveClicked;

    /**
     * Throws when pro_id is missing or not a number; every other key is optional.
     */
    public Info(JSONObject obj) throws JSONException {
        mProId = obj.getLong("pro_id");
        // optString gives an empty string, not null, for a missing key, so the text fields and
        // URLs are never null after parsing.
        mPkgName = obj.optString("pkg_name");
        mProName = obj.optString("pro_name");
        mIconImg = obj.optString("icon_img");
        mTitle = obj.optString("title");
        mSubtitle = obj.optString("subtitle");
        mButtonTxt = obj.optString("button_txt");
        // Missing or unparsable numbers read as 0 and booleans as false: a missing end_time then
        // always fails checkTimeValid, and a missing interval means no wait.
        mProType = obj.optInt("pro_type");
        mRewardCounts = obj.optInt("reward_counts");
        mJumpType = obj.optInt("jump_type");
        mJumpUrl = obj.optString("jump_url");
        mDefaultJumpUrl = obj.optString("default_jump_url");
        mPriority = obj.optLong("priority");
        mInstallTime = obj.optInt("install_time");
        mStartTime = obj.optLong("start_time");
        mEndTime = obj.optLong("end_time");
        mInterval = obj.optLong("interval");
        mRotationTimes = obj.optInt("rotation_times");
        mDayLimit = obj.optInt("day_limit");
        mHitTopApp = obj.optBoolean("hit_top_app");
    }

    /**
     * The local status, as savePromotionStatus keeps it.
     */
    JSONObject getStatus() throws JSONException {
        // Only the four counters go in; the cloud fields are rebuilt from the JSON on every parse.
        JSONObject status = new JSONObject();
        status.put("have_showed_count", mHaveShowedCount);
        status.put("have_rotation_times", mHaveRotationTimes);
        status.put("have_day_limit", mHaveDayLimit);
        status.put("have_clicked", mHaveClicked);
        return status;
    }

    /**
     * Gives back a status that getStatus made; null leaves the item as new.
     */
    void setStatus(JSONObject status) {
        if (status == null) return;
        // Keys absent from an older saved status read as 0 or false.
        mHaveShowedCount = status.optInt("have_showed_count");
        mHaveRotationTimes = status.optInt("have_rotation_times");
        mHaveDayLimit = status.optInt("have_day_limit");
        mHaveClicked = status.optBoolean("have_clicked");
    }

    public String getIconImg() {
        return mIconImg;
    }

    public String getLocalPathIconImg() {
        return mLocalPathIconImg;
    }

    public void setLocalPathIconImg(String localPathIconImg) {
        mLocalPathIconImg = localPathIconImg;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getButtonTxt() {
        return mButtonTxt;
    }

    public int getProType() {
        return mProType;
    }

    public int getRewardCounts() {
        return mRewardCounts;
    }

    public int getInstallTime() {
        return mInstallTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getInterval() {
        return mInterval;
    }

    public int getRotationTimes() {
        return mRotationTimes;
    }

    public int getDayLimit() {
        return mDayLimit;
    }

    public boolean isHitTopApp() {
        return mHitTopApp;
    }

    public int getHaveShowedCount() {
        return mHaveShowedCount;
    }

    public void setHaveShowedCount(int haveShowedCount) {
        mHaveShowedCount = haveShowedCount;
    }

    public int getHaveRotationTimes() {
        return mHaveRotationTimes;
    }

    public void setHaveRotationTimes(int haveRotationTimes) {
        mHaveRotationTimes = haveRotationTimes;
    }

    public int getHaveDayLimit() {
        return mHaveDayLimit;
    }

    public void setHaveDayLimit(int haveDayLimit) {
        mHaveDayLimit = haveDayLimit;
    }

    public boolean isHaveClicked() {
        return mHaveClicked;
    }

    public void setHaveClicked(boolean haveClicked) {
        mHaveClicked = haveClicked;
    }
}
