/*
 * Holds the banner section's cloud-configured promotion list and decides which single entry, if
 * any, the banner shows. startAsynPreLoadImg parses the section's cloud JSON and queues icon
 * downloads. canShow runs each entry in mInfoList through a chain of FilterHelper checks and keeps
 * the first that passes in mAdCansShowList. If none passes, it runs a second pass after resetting
 * used-up rotation counts. getInfoForShowNt builds the display object from that entry and, when
 * asked, records the showing and a timestamp that later interval checks read.
 */
package com.ixvotec.internalpush.data;

import android.content.Context;
import android.net.Uri;

import com.ixvotec.base.util.CMLog;
import com.ixvotec.base.util.Configure;
import com.ixvotec.internalpush.Banner;
import com.ixvotec.internalpush.InternalPushManager;
import com.ixvotec.internalpush.ReportInfocHelper;
import com.ixvotec.internalpush.ipc.IpcCloudHelper;
import com.ixvotec.internalpush.ipc.IpcSpHelper;
import com.ixvotec.internalpush.utils.CommonUtil;
import com.ixvotec.internalpush.utils.FilterHelper;
import com.ixvotec.internalpush.utils.SharePreferenceHelper;
import com.ixvotec.internalpush.utils.imgutil.ImagePathUtil;
import com.ijinshan.cloudconfig.common.CommonConfig;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class BannerParseCloudData extends ParseCloudDataBase {
    private static BannerParseCloudData mInstance = null;

    private BannerParseCloudData(Context context) {
        // Keeps the application context rather than the caller's, publishes it to
        // InternalPushManager and registers this object with ImagePathUtil.
        mContext = context.getApplicationContext();
        SharePreferenceHelper.init(context);
        InternalPushManager.mContext = mContext;
        ImagePathUtil.getInstance().addImgPathObject(this);
    }


    public static BannerParseCloudData getInstance(Context context) {
        // The first call creates the instance; the context given on any later call is ignored.
        if (mInstance == null) {
            mInstance = new BannerParseCloudData(context);
        }
        return mInstance;
    }

    @Override
    public CopyOnWriteArrayList<Info> getDataList() {
        // Before returning the base list, sets each entry's local icon path to the path
        // ImagePathUtil derives for its icon URL. It then reports the cloud config version, with 1
        // when the section's stored flag is set and 2 otherwise. canShow calls this for these side
        // effects.
        for (Info info : mInfoList) {
            String img = info.getIconImg();
            info.setLocalPathIconImg(ImagePathUtil.getImgLocalPath(mContext, getSectionName(), img));
        }

        boolean sp_hasShowed = IpcSpHelper.getInstance().sp_getBooleanValue(getSectionName(), false);
        String cloudVersion = CommonConfig.getInstanse().getString("local_version", "none");
        CMLog.d("cloudVersion =" + cloudVersion);
        if (sp_hasShowed) {
            ReportInfocHelper.getInst().reportMagicInfoc(cloudVersion, 1, "banner", "");
        } else {
            ReportInfocHelper.getInst().reportMagicInfoc(cloudVersion, 2, "banner", "");
        }

        return super.getDataList();
    }

    /**
     * 开始异步加载图标
     */
    @Override
    public void startAsynPreLoadImg() {
        // Clears the previous selection and filter results before reparsing, so nothing chosen
        // from the old list survives.
        mCurInfo = null;
        mCurInfoHaveShowedOnce = false;
        mAdCansShowList.clear();
        mAdHitTopDataList.clear();
        materialNotDownloadedInfoList.clear();
        String cloudData = ImagePathUtil.getInstance().getCloudData(Configure.getCloudFunctionType(), getSectionName());
        CMLog.d("internal_push", "bannerParseCloudData.startAsynPreLoadImg banner card json:" + cloudData);
        CMLog.d("获取seting页魔方数据--------------------" + (cloudData != null ? cloudData.length() : 0));
        parseData(cloudData);

        // Only icons of entries whose time has not expired are queued for download; isLeastOne
        // records whether any entry is currently within its valid time.
        boolean isLeastOne = false;
        ArrayList<String> imgList = new ArrayList<String>();
        for (Info info : mInfoList) {
            if (info != null) {
                if (FilterHelper.checkTimeNotExpired(info)) {
                    imgList.add(info.getIconImg());

                } else {
                    CMLog.d("internal_push",
                            "bannerParseCloudData.startAsynPreLoadImg ProID:" + info.getProId() + "  已经过期，不下载资源素材");
                }
            }
            if (info != null) {
                if (FilterHelper.checkTimeValid(info)) {
                    isLeastOne = true;
                }
            }
        }

        if (!mInfoList.isEmpty()) {

            // With at least one time-valid entry the report uses action 21 and empty text;
            // otherwise it uses action 22 with the URL-encoded value from innpush_getUrl. An empty
            // list sends no report.
            int action = isLeastOne ? 21 : 22;
            String urlEx = isLeastOne ? "" : Uri.encode(IpcCloudHelper.getInstance()
                    .innpush_getUrl(""));
            ReportInfocHelper.getInst().reportNeituiApp(10, action, "", 0, urlEx, 0, 0, 0L);
        }

        ImagePathUtil.getInstance().runLoadImageList(getSectionName(), imgList, null);
    }

    /**
     * 当可以展示的数据列表为空时，重置轮播时机，再用过滤器过滤一次
     */
    private boolean resetHaveRotationTimesAndCheckAgain(boolean addStatics) {
        // Only entries whose used rotation count has reached their limit go back to 0. The list is
        // saved before filtering, so the reset persists even if nothing passes.
        for (Info info : mInfoList) {
            if (info != null &&
                    info.getHaveRotationTimes() >= info.getRotationTimes()) {
                info.setHaveRotationTimes(0);
            }
        }
        savePromotionStatus(mInfoList);

        // Times of the last hit-top showing and the last normal showing, stored per section; 0
        // when never stored.
        long timeLimitOpenScreen = SharePreferenceHelper.getLong("last_show_open_screen_time" + getSectionName(), 0);
        long timeLimitHitTopTime = SharePreferenceHelper.getLong("last_show_hit_top_time" + getSectionName(), 0);

        boolean canShow = false;

        int size = mInfoList.size();
        StringBuilder errorCodeSb = new StringBuilder();
        for (int i = 0; i < size; i++) {
            Info info = mInfoList.get(i);
            if (info == null) continue;
            // Resetting the shared error code per entry makes it reflect only that entry's checks;
            // the && chain stops at the first failing check and leaves that check's code.
            FilterHelper.s_error_code_check = FilterHelper.CODE_PASS;
            if (FilterHelper.checkIsNotInstalled(mContext, info)
                    && FilterHelper.checkTimeValid(info)
                    && FilterHelper.checkInterval(info, timeLimitOpenScreen, timeLimitHitTopTime)
                    && FilterHelper.checkShowTimes(info)
                    && FilterHelper.checkIsNotClicked(info)
                    && FilterHelper.checkIconImgDownloaded(info)
                    && FilterHelper.checkDayLimit(info)
                    && FilterHelper.checkInstallTime(info, mContext)) {
                canShow = true;
                mAdCansShowList.add(info);
                CMLog.d("internal_push",
                        "bannerParseCloudData.canShow()  name:" + info.getProName() + "  pro_id:" + info.getProId()
                                + "  filter rusult:" + FilterHelper.getErrorCodeStr(FilterHelper.s_error_code_check)
                                + "   是否爆款:" + info.isHitTopApp()

                );
                // The first passing entry wins, so list order decides priority and at most one
                // entry is added.
                break;
            } else {
                // Builds proId:code pairs joined by '!'; failing entries 5 with code 3 and then 7
                // with code 4 give "5:3!7:4". The separator depends on i, so a null first entry
                // leaves a leading '!'.
                if (i != 0) {
                    errorCodeSb.append("!");
                }
                errorCodeSb.append(String.valueOf(info.getProId()));
                errorCodeSb.append(":");
                errorCodeSb.append(String.valueOf(FilterHelper.s_error_code_check));
                addMaterialNotDownloadInfo(info, FilterHelper.s_error_code_check);
            }
            CMLog.d("internal_push",
                    "bannerParseCloudData.canShow()  name:" + info.getProName() + "  pro_id:" + info.getProId()
                            + "  filter rusult:" + FilterHelper.getErrorCodeStr(FilterHelper.s_error_code_check)
                            + "   是否爆款:" + info.isHitTopApp()

            );
        }

        CMLog.d("internal_push",
                "bannerParseCloudData.resetHaveRotationTimesAndCheckAgain()  canShow:"
                        + canShow
                        + "   mInfoList.size():" + mInfoList.size());

        // Read by reportCannotShow; canShow's first pass does not build this string, so it changes
        // only when this fallback pass runs.
        mErrorCodeStr = errorCodeSb.toString();
        if (addStatics && !canShow) {
            doReportOfMaterialNotDownload(3);
        }

        return canShow;
    }

    /**
     * Sends the error string from the last fallback pass together with the scene stored by
     * Banner.canShow.
     */
    public void reportCannotShow() {
        ReportInfocHelper.getInst().reportNeituiApp(10, 4, "",
                0, mErrorCodeStr, Banner.getInst().getScence(),
                0, 0);
    }

    /**
     * 是否能显示
     *
     * @return true/false
     */
    @Override
    public boolean canShow(boolean addStatics, boolean needAddStatics) {
        boolean todayHaveHitTop = true;
        CMLog.d("internal_push", "bannerParseCloudData.canShow()");
        // Each call starts from an empty selection, so callers read mAdCansShowList only after
        // this returns true.
        mCurInfo = null;
        mCurInfoHaveShowedOnce = false;
        mAdCansShowList.clear();
        mAdHitTopDataList.clear();
        materialNotDownloadedInfoList.clear();
        // Called for its side effects, which refresh local icon paths and send the version report;
        // the loop below reads mInfoList directly.
        getDataList();

        boolean canShow = false;
        if (!mInfoList.isEmpty()) {
            long timeLimitOpenScreen = SharePreferenceHelper.getLong("last_show_open_screen_time" + getSectionName(), 0);
            long timeLimitHitTopTime = SharePreferenceHelper.getLong("last_show_hit_top_time" + getSectionName(), 0);
            // todayHaveHitTop stays true only when the stored hit-top time falls on today;
            // otherwise hit-top entries get their daily counters reset below.
            if (!CommonUtil.isToday(timeLimitHitTopTime)) {
                todayHaveHitTop = false;
            }


            int size = mInfoList.size();
            for (int i = 0; i < size; i++) {
                Info info = mInfoList.get(i);
                if (info != null) {
                    //   爆款时机为自然天，当自然天变更时，把上个自然天的可显示次数重置
                    if (!todayHaveHitTop && info.isHitTopApp()) {
                        // canShow itself does not save these resets; the fallback pass saves the
                        // whole list.
                        info.setHaveDayLimit(0);
                        info.setHaveRotationTimes(0);
                        CMLog.d("internal_push",
                                "bannerParseCloudData.canShow()"
                                        + "  不是相同自然天，重置爆款当天展示次" + "   lastShowHitTopTime:" + timeLimitHitTopTime);
                    }
                    FilterHelper.s_error_code_check = FilterHelper.CODE_PASS;
                    // Same check chain and order as the fallback pass; the first passing entry is
                    // kept and the loop stops.
                    if (FilterHelper.checkIsNotInstalled(mContext, info)
                            && FilterHelper.checkTimeValid(info)
                            && FilterHelper.checkInterval(info, timeLimitOpenScreen, timeLimitHitTopTime)
                            && FilterHelper.checkShowTimes(info)
                            && FilterHelper.checkIsNotClicked(info)
                            && FilterHelper.checkIconImgDownloaded(info)
                            && FilterHelper.checkDayLimit(info)
                            && FilterHelper.checkInstallTime(info, mContext)) {
                        canShow = true;
                        mAdCansShowList.add(info);
                        CMLog.d("internal_push",
                                "bannerParseCloudData.canShow()  name:" + info.getProName() + "  pro_id:" + info.getProId()
                                        + "  filter rusult:" + FilterHelper.getErrorCodeStr(FilterHelper.s_error_code_check)
                                        + "   是否爆款:" + info.isHitTopApp()

                        );
                        break;
                    }
                    CMLog.d("internal_push",
                            "bannerParseCloudData.canShow()  name:" + info.getProName() + "  pro_id:" + info.getProId()
                                    + "  filter rusult:" + FilterHelper.getErrorCodeStr(FilterHelper.s_error_code_check)
                                    + "   是否爆款:" + info.isHitTopApp()

                    );
                }
            }

            CMLog.d("internal_push",
                    "bannerParseCloudData.canShow()  canShow:" + canShow + "  mInfoList.size()" + mInfoList.size());
            // needAddStatics becomes the fallback pass's addStatics, so the
            // material-not-downloaded report is sent only when the caller asked for statistics and
            // nothing passes.
            if (!canShow) canShow = resetHaveRotationTimesAndCheckAgain(needAddStatics);
        } else {
            CMLog.d("internal_push", "bannerParseCloudData.canShow()  没有数据");
            if (needAddStatics) {
                // An empty list reports action 17 when addStatics is true and 16 otherwise, both
                // with the text "10".
                int action = addStatics ? 17 : 16;
                ReportInfocHelper.getInst().reportNeituiApp(10, action, "",
                        0, String.valueOf(10), Banner.getInst().getScence(),
                        0, 0);
            }
        }

        return canShow;
    }

    /**
     * Entry last chosen by getInfoForShowNt or canShowRedDot; canShow and startAsynPreLoadImg
     * clear it.
     */
    private Info mCurInfo = null;
    /**
     * Set once the show report for mCurInfo has been sent; canShow clears it, and getInfoForShowNt
     * calls canShow first.
     */
    protected boolean mCurInfoHaveShowedOnce = false;

    public InfoForShowBanner getInfoForShowNt(boolean reportShowed) {
        CMLog.d("internal_push", "bannerParseCloudData.getInfoForShowNt()  reportShow:" + reportShowed);

        InfoForShowBanner infoForShow = null;

        // Reruns the full selection with statistics on each call and takes the first candidate;
        // showRedDot is passed as the inverse of the entry's clicked state.
        if (canShow(false, true)) {
            mCurInfo = mAdCansShowList.get(0);
            infoForShow = new InfoForShowBanner(mCurInfo.getProId(), mCurInfo.getPkgName(), mCurInfo
                    .getProName(), mCurInfo.getLocalPathIconImg(),
                    mCurInfo.getTitle(), mCurInfo.getSubtitle(), mCurInfo.getButtonTxt()
                    , mCurInfo.getProType(), mCurInfo.getRewardCounts(), mCurInfo.getJumpType()
                    , mCurInfo.getJumpUrl(), !mCurInfo.isHaveClicked(), mCurInfo.getDefaultJumpUrl(),
                    mCurInfo.getPriority(), mCurInfo.getInstallTime());
            CMLog.d("internal_push",
                    "bannerParseCloudData.getInfoForShowNt()    新的展示       id:" + mCurInfo.getProId());
        }

        if (infoForShow != null && reportShowed) {
            CMLog.d("internal_push",
                    "bannerParseCloudData.getInfoForShowNt()  updateShowedStatus      " + "mCurInfoHaveShowedOnce:" + mCurInfoHaveShowedOnce);


            // Records a showing with status code 1, then stores the current time under the hit-top
            // or the normal key, depending on the entry. canShow's interval check and its daily
            // hit-top reset read these times.
            updateShowedStatus(infoForShow.getProId(), 1);


            if (mCurInfo.isHitTopApp()) {
                SharePreferenceHelper.setLong(
                        "last_show_hit_top_time" + getSectionName(),
                        System.currentTimeMillis());
            } else {
                SharePreferenceHelper.setLong(
                        "last_show_open_screen_time" + getSectionName(),
                        System.currentTimeMillis());
            }

            if (!mCurInfoHaveShowedOnce) {
                ReportInfocHelper.getInst().reportNeituiApp(10, 1,
                        infoForShow.getPkgName(), infoForShow.getProId(), "",
                        Banner.getInst().getScence(),
                        0, infoForShow.getPriority());
                CMLog.d("internal_push",
                        "bannerParseCloudData.getInfoForShowNt()  上报展示PV");
                mCurInfoHaveShowedOnce = true;
            }
        }

        return infoForShow;
    }

    @Override
    public String getInfoForShow(boolean reportShowed) {
        InfoForShowBanner infoForShow = getInfoForShowNt(reportShowed);
        // Null when nothing can be shown; Banner.canShowBanner treats null as unable to show.
        return infoForShow == null ? null : infoForShow.toJson();
    }

    public boolean canShowRedDot() {
        boolean canShowRedDot = false;
        // Reuses the last chosen entry while its app is still not installed, and otherwise runs a
        // fresh selection without statistics. The dot shows only when the entry's showed count is
        // below 1.
        if (mCurInfo != null && (FilterHelper.checkIsNotInstalled(mContext, mCurInfo))) {//mCurInfo一定来自 mAdCansShowList.get(0)
            canShowRedDot = mCurInfo.getHaveShowedCount() < 1;
            CMLog.d("internal_push",
                    "bannerParseCloudData.canShowRedDot()    上一个展示      id:" + mCurInfo.getProId());
        } else {
            if (canShow(false, false)) {
                mCurInfo = mAdCansShowList.get(0);
                canShowRedDot = mCurInfo.getHaveShowedCount() < 1;
                CMLog.d("internal_push",
                        "bannerParseCloudData.canShowRedDot()    新的展示      id:" + mCurInfo.getProId());
            }
        }

        CMLog.d("internal_push",
                "bannerParseCloudData.canShowRedDot()   canShowRedDot:" + canShowRedDot);
        return canShowRedDot;
    }

    @Override
    public String getSectionName() {
        // Constant section key; it is appended to the shared-preference time keys and passed to
        // the image and cloud-data helpers.
        return "section_banner";
    }
}
