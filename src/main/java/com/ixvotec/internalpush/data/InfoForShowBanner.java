/*
 * Carries the fields one banner needs for display and converts them to and from a JSON object with
 * matching keys. BannerParseCloudData builds it through the field constructor, and toJson produces
 * the string that Banner.getInfoForShow returns. The string constructor can rebuild an object from
 * such a string. The red-dot flag is kept as the string "1" or "0" so it passes through JSON
 * unchanged.
 */
package com.ixvotec.internalpush.data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoForShowBanner extends InfoForShow {
    private String mIconImagePath;
    private String mTitle;
    private String mSubtitle;
    private String mButtonTxt;
    private int mProType;
    private int mRewardCounts;
    private int mInstallTime;
    /**
     * Holds "1" or "0" from the field constructor, or whatever string the JSON supplied.
     */
    private String mShowRedDot;

    public InfoForShowBanner(long proId, String pkgName, String proName,
                             String iconImg, String title, String subtitle,
                             String buttonTxt, int proType,
                             int rewardCounts, int jumpType, String jumpUrl,
                             boolean showRedDot, String defaultJumpUrl,
                             long priority, int installTime) {
        mProId = proId;
        mPkgName = pkgName;
        mProName = proName;
        mIconImagePath = iconImg;
        mTitle = title;
        mSubtitle = subtitle;
        mButtonTxt = buttonTxt;
        mProType = proType;
        mRewardCounts = rewardCounts;
        mJumpType = jumpType;
        mJumpUrl = jumpUrl;
        // A showRedDot of true gives "1" and false gives "0", which isShowRedDot reads back.
        mShowRedDot = String.valueOf(showRedDot ? 1 : 0);
        mDefaultJumpUrl = defaultJumpUrl;
        mPriority = priority;
        mInstallTime = installTime;
    }

    public InfoForShowBanner(String jsonStr) {
        // Null or empty input leaves every field at its default.
        if (TextUtils.isEmpty(jsonStr)) return;
        try {
            // Keys that are missing or JSON null are skipped and leave the field unchanged.
            // Malformed JSON, or a value of the wrong type such as a non-numeric pro_type, throws
            // JSONException. The catch then stops parsing, so fields read earlier keep their
            // values and later ones stay at their defaults.
            JSONObject obj = new JSONObject(jsonStr);
            if (!obj.isNull("pro_id")) {
                mProId = obj.getLong("pro_id");
            }
            if (!obj.isNull("pkg_name")) {
                mPkgName = obj.getString("pkg_name");
            }

            if (!obj.isNull("pro_name")) {
                mProName = obj.getString("pro_name");
            }

            if (!obj.isNull("icon_image_path")) {
                mIconImagePath = obj.getString("icon_image_path");
            }

            if (!obj.isNull("title")) {
                mTitle = obj.getString("title");
            }

            if (!obj.isNull("subtitle")) {
                mSubtitle = obj.getString("subtitle");
            }

            if (!obj.isNull("button_txt")) {
                mButtonTxt = obj.getString("button_txt");
            }

            if (!obj.isNull("pro_type")) {
                mProType = obj.getInt("pro_type");
            }

            if (!obj.isNull("reward_counts")) {
                mRewardCounts = obj.getInt("reward_counts");
            }

            if (!obj.isNull("jump_type")) {
                mJumpType = obj.getInt("jump_type");
            }

            if (!obj.isNull("jump_url")) {
                mJumpUrl = obj.getString("jump_url");
            }

            if (!obj.isNull("show_red_dot_setting_card")) {
                mShowRedDot = obj.getString("show_red_dot_setting_card");
            }

            if (!obj.isNull("default_jump_url")) {
                mDefaultJumpUrl = obj.getString("default_jump_url");
            }

            if (!obj.isNull("install_time")) {
                mInstallTime = obj.getInt("install_time");
            }

            // Read with optLong, so a missing or non-numeric priority becomes 0 instead of
            // throwing.
            mPriority = obj.optLong("priority");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every field is written, but org.json removes a key whose value is null. Null strings are
     * therefore absent from the output, and the string constructor leaves them null when reading
     * back.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("pro_id", mProId);
            jsonObject.put("pkg_name", mPkgName);
            jsonObject.put("pro_name", mProName);
            jsonObject.put("icon_image_path", mIconImagePath);
            jsonObject.put("title", mTitle);
            jsonObject.put("subtitle", mSubtitle);
            jsonObject.put("button_txt", mButtonTxt);
            jsonObject.put("pro_type", mProType);
            jsonObject.put("reward_counts", mRewardCounts);
            jsonObject.put("jump_type", mJumpType);
            jsonObject.put("jump_url", mJumpUrl);
            jsonObject.put("show_red_dot_setting_card", mShowRedDot);
            jsonObject.put("default_jump_url", mDefaultJumpUrl);
            jsonObject.put("priority", mPriority);
            jsonObject.put("install_time", mInstallTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public String getIconImagePath() {
        return mIconImagePath;
    }

    public void setIconImagePath(String mIconImagePath) {
        this.mIconImagePath = mIconImagePath;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String mSubtitle) {
        this.mSubtitle = mSubtitle;
    }

    public String getButtonTxt() {
        return mButtonTxt;
    }

    public void setButtonTxt(String mButtonTxt) {
        this.mButtonTxt = mButtonTxt;
    }

    public int getProType() {
        return mProType;
    }

    public void setProType(int mProType) {
        this.mProType = mProType;
    }

    public int getRewardCounts() {
        return mRewardCounts;
    }

    public void setRewardCounts(int mRewardCounts) {
        this.mRewardCounts = mRewardCounts;
    }

    /**
     * Compares against "1", so null or any other string means no dot.
     */
    public boolean isShowRedDot() {
        return "1".equals(mShowRedDot);
    }

    public void setShowRedDot(String mShowRedDot) {
        this.mShowRedDot = mShowRedDot;
    }

    public int getmInstallTime() {
        return mInstallTime;
    }

    public void setmInstallTime(int mInstallTime) {
        this.mInstallTime = mInstallTime;
    }
}
