package com.ixvotec.internalpush.data;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.internalpush.ReportInfocHelper;
import com.ixvotec.internalpush.utils.FilterHelper;
import com.ixvotec.internalpush.utils.SharePreferenceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one section's items and keeps their show status in the preferences.
 */
public abstract class ParseCloudDataBase {
    protected Context mContext;
    protected CopyOnWriteArrayList<Info> mInfoList = new CopyOnWriteArrayList<Info>();
    protected CopyOnWriteArrayList<Info> mAdCansShowList = new CopyOnWriteArrayList<Info>();
    protected CopyOnWriteArrayList<Info> mAdHitTopDataList = new CopyOnWriteArrayList<Info>();
    protected CopyOnWriteArrayList<Info> materialNotDownloadedInfoList = new CopyOnWriteArrayList<Info>();
    /**
     * "proId:code" entries of the items that failed the last second filter pass, joined by "!".
     */
    protected String mErrorCodeStr = "";

    public abstract void startAsynPreLoadImg();

    public abstract boolean canShow(boolean addStatics, boolean needAddStatics);

    public abstract String getInfoForShow(boolean reportShowed);

    public abstract String getSectionName();

    public CopyOnWriteArrayList<Info> getDataList() {
        return mInfoList;
    }

    /**
     * The section value is a JSON array of items. Each item gets its saved status back by pro_id.
     * On a broken item the items parsed before it are kept.
     */
    protected void parseData(String json) {
        CopyOnWriteArrayList<Info> list = new CopyOnWriteArrayList<Info>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject status = loadStatus();
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    Info info = new Info(array.getJSONObject(i));
                    info.setStatus(status.optJSONObject(String.valueOf(info.getProId())));
                    list.add(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mInfoList = list;
    }

    private JSONObject loadStatus() {
        try {
            return new JSONObject(SharePreferenceHelper.getString(getStatusKey(), "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private String getStatusKey() {
        // The section name alone is the "has shown" flag, so the status lives under its own key.
        return "promotion_status_" + getSectionName();
    }

    public void savePromotionStatus(List<Info> list) {
        JSONObject status = new JSONObject();
        try {
            for (Info info : list) {
                if (info != null) status.put(String.valueOf(info.getProId()), info.getStatus());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SharePreferenceHelper.setString(getStatusKey(), status.toString());
    }

    /**
     * @param type 1 shown, 2 clicked, 3 red dot clicked
     */
    public void updateShowedStatus(long proId, int type) {
        for (Info info : mInfoList) {
            if (info == null || info.getProId() != proId) continue;
            if (type == 1) {
                info.setHaveShowedCount(info.getHaveShowedCount() + 1);
                info.setHaveRotationTimes(info.getHaveRotationTimes() + 1);
                info.setHaveDayLimit(info.getHaveDayLimit() + 1);
                SharePreferenceHelper.setBoolean(getSectionName(), true);
            } else if (type == 2) {
                info.setHaveClicked(true);
            } else if (type == 3) {
                info.setHaveShowedCount(info.getHaveShowedCount() + 1);
            }
        }
        savePromotionStatus(mInfoList);
    }

    /**
     * Keeps the item for doReportOfMaterialNotDownload when its icon is what stopped it.
     */
    protected void addMaterialNotDownloadInfo(Info info, int errorCode) {
        if (errorCode == FilterHelper.CODE_ICON_NOT_DOWNLOADED) {
            materialNotDownloadedInfoList.add(info);
        }
    }

    protected void doReportOfMaterialNotDownload(int action) {
        for (Info info : materialNotDownloadedInfoList) {
            ReportInfocHelper.getInst().reportNeituiApp(10, action, info.getPkgName(),
                    info.getProId(), info.getIconImg(), 0, 0, info.getPriority());
        }
    }
}
