/*
 * Two helpers for promotions: a calendar-day test for a millisecond timestamp, and the launcher
 * that opens a clicked item's target.
 */
package com.ixvotec.internalpush.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixvotec.internalpush.data.InfoForShow;

import java.util.Calendar;

public class CommonUtil {
    /**
     * Compares year and day-of-year in the device's default time zone, so two times a minute apart
     * on either side of local midnight count as different days.
     */
    public static boolean isToday(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Jump type 1 opens jump_url. Any other type opens the app's market page, or default_jump_url
     * when nothing handles the market link.
     */
    public static void JumpByType(Context context, InfoForShow info, Bundle extras) {
        Intent intent;
        if (info.getJumpType() == 1) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getJumpUrl()));
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info.getPkgName()));
            // Null when no installed activity handles the market link; only then is
            // default_jump_url used.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getDefaultJumpUrl()));
            }
        }
        // The context may be the Application rather than an activity, and starting an activity
        // from outside an activity needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) intent.putExtras(extras);
        context.startActivity(intent);
    }
}
