/*
 * Contract each promotion kind meets: the host asks canShow, takes the item as a JSON string,
 * shows it, passes on click, back and close events, and sets a close listener.
 */
package com.ixvotec.internalpush;

import android.content.Context;

import com.ixvotec.internalpush.data.InfoForShow;

/**
 * One kind of promotion the host app can show.
 */
public interface IPromotion {
    boolean canShow(Context context, int scence, boolean addStatics);

    String getInfoForShow(Context context);

    void show(Context context);

    void onClickAd(Context context, InfoForShow info);

    boolean onBackPressed(Context context, InfoForShow info);

    void onClickClose(Context context, InfoForShow info);

    void setListener(IPromotionListener listener);
}
