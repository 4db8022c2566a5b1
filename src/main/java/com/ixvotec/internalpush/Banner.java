/*
 * Exposes the banner promotion through IPromotion as a process-wide singleton, and forwards its
 * queries to the BannerParseCloudData singleton for the given context. canShow records the
 * caller's scene, which the click and cannot-show reports read back through getScence. The display
 * queries differ in whether they record a showing: canShowBanner fetches info without marking it
 * shown, while getInfoForShow and getInfoForShowNt mark it shown.
 */
package com.ixvotec.internalpush;

import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.base.util.CMLog;
import com.ixvotec.internalpush.data.BannerParseCloudData;
import com.ixvotec.internalpush.data.InfoForShow;
import com.ixvotec.internalpush.data.InfoForShowBanner;
import com.ixvotec.internalpush.utils.CommonUtil;

public class Banner implements IPromotion {
    private IPromotionListener mListener;
    /**
     * Scene from the latest canShow call, starting at 0; the reports in this class and in
     * BannerParseCloudData read it.
     */
    private int mScence;
    public static Banner getInst() {
        return Holder.mInst;
    }

    @Override
    public boolean canShow(Context context, int scence, boolean addStatics) {
        mScence = scence;
        return BannerParseCloudData.getInstance(context).canShow(addStatics, true);
    }

    public boolean canShowRedDot(Context context) {
        return BannerParseCloudData.getInstance(context).canShowRedDot();
    }

    public boolean canShowBanner(Context context) {
        ReportInfocHelper.getInst().reportNeituiApp(3, 19,
                "", 0, "", 0,
                0, 0L);
        // Passes reportShowed false, so this check records no showing. A null or empty result
        // sends the cannot-show report, which carries the error string from the last fallback
        // filter pass.
        String info = BannerParseCloudData.getInstance(context).getInfoForShow(false);
        boolean can = !TextUtils.isEmpty(info);
        if (!can) {
            BannerParseCloudData.getInstance(context).reportCannotShow();
        }
        return can;
    }

    public InfoForShowBanner getInfoForShowNt(Context context) {
        return BannerParseCloudData.getInstance(context).getInfoForShowNt(true);
    }

    @Override
    public String getInfoForShow(Context context) {
        return BannerParseCloudData.getInstance(context).getInfoForShow(true);
    }

    @Override
    public void show(Context context) {

    }

    @Override
    public void onClickAd(Context context, InfoForShow info) {
        // Order: jump first, then record status code 2 for this promotion, close through the
        // listener if one is set, and report the click with the scene from the last canShow.
        if (info == null) return;
        if (CMLog.DEBUG) CMLog.debug("internal_push", "Setting.onClickAd()  proId:" + info.getProId());
        CommonUtil.JumpByType(context, info, null);
        BannerParseCloudData.getInstance(context).updateShowedStatus(info.getProId(), 2);

        if(mListener != null) mListener.onClose();
        ReportInfocHelper.getInst().reportNeituiApp(10, 2, info.getPkgName(),
                info.getProId(), "",
                getScence(), 0, info.getPriority());
    }

    public void onClickRedDot(Context context, InfoForShow info) {
        if (info == null) return;
        if (CMLog.DEBUG) CMLog.debug("internal_push", "Setting.onClickRedDot()  proId:" + info.getProId());
        // Only records status code 3; unlike onClickAd it neither jumps nor closes.
        BannerParseCloudData.getInstance(context).updateShowedStatus(info.getProId(), 3);
    }

    @Override
    public boolean onBackPressed(Context context, InfoForShow info) {
        if (CMLog.DEBUG) CMLog.debug("internal_push", "Setting.onBackPressed()");
        return false;
    }

    @Override
    public void onClickClose(Context context, InfoForShow info) {
        if (CMLog.DEBUG) CMLog.debug("internal_push", "Setting.onClickClose()");
    }


    @Override
    public void setListener(IPromotionListener listener) {
        mListener = listener;
    }

    public int getScence(){
        return mScence;
    }

    /**
     * The single instance is created when getInst first touches Holder, and class initialization
     * runs only once.
     */
    private static class Holder {
        private static Banner mInst = new Banner();
    }
}
