/*
 * Per-item show filters shared by the section parsers. Each check returns true when the item
 * passes. On failure it stores its code in the static s_error_code_check. Passing checks never
 * clear that field, so it holds the last failure until another check fails, and callers must read
 * it right after a failed check. getErrorCodeStr turns a code into text; the same numbers appear
 * as the "proId:code" entries of a section's error string, such as "3:6" for an icon not yet
 * downloaded.
 */
package com.ixvotec.internalpush.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixvotec.internalpush.data.Info;

import java.io.File;

/**
 * The show filters. Each returns whether the item passes and, when it fails, sets
 * s_error_code_check to its own code.
 */
public class FilterHelper {
    public static final int CODE_PASS = 0;
    public static final int CODE_INSTALLED = 1;
    public static final int CODE_TIME_INVALID = 2;
    public static final int CODE_INTERVAL = 3;
    public static final int CODE_SHOW_TIMES = 4;
    public static final int CODE_CLICKED = 5;
    public static final int CODE_ICON_NOT_DOWNLOADED = 6;
    public static final int CODE_DAY_LIMIT = 7;
    public static final int CODE_INSTALL_TIME = 8;

    public static int s_error_code_check = CODE_PASS;

    /**
     * Only a failure writes the code; a pass leaves the previous one in place.
     */
    private static boolean check(boolean pass, int code) {
        if (!pass) s_error_code_check = code;
        return pass;
    }

    public static boolean checkIsNotInstalled(Context context, Info info) {
        boolean installed;
        try {
            context.getPackageManager().getPackageInfo(info.getPkgName(), 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        // Passes only when the package lookup throws, so an item for an app already on the device
        // fails with CODE_INSTALLED.
        return check(!installed, CODE_INSTALLED);
    }

    public static boolean checkTimeValid(Info info) {
        long now = System.currentTimeMillis() / 1000;
        // Both sides are Unix seconds, and the window is half-open: start_time 100 and end_time
        // 200 pass at second 199 and fail at 200.
        return check(info.getStartTime() <= now && now < info.getEndTime(), CODE_TIME_INVALID);
    }

    /**
     * Serves the icon download, so it sets no code.
     */
    public static boolean checkTimeNotExpired(Info info) {
        return System.currentTimeMillis() / 1000 < info.getEndTime();
    }

    /**
     * Hit-top items and regular items each wait interval seconds after the last show of their kind.
     */
    public static boolean checkInterval(Info info, long lastShowOpenScreenTime, long lastShowHitTopTime) {
        // The last-show times are in milliseconds, and 0 means never shown, so a first show
        // passes.
        long last = info.isHitTopApp() ? lastShowHitTopTime : lastShowOpenScreenTime;
        // Interval seconds become milliseconds; with interval 3600 and a last show 600000 ms ago,
        // 600000 < 3600000 fails with CODE_INTERVAL.
        return check(System.currentTimeMillis() - last >= info.getInterval() * 1000, CODE_INTERVAL);
    }

    public static boolean checkShowTimes(Info info) {
        // Strictly less: rotation_times 3 passes while have_rotation_times is 0, 1 or 2.
        return check(info.getHaveRotationTimes() < info.getRotationTimes(), CODE_SHOW_TIMES);
    }

    public static boolean checkIsNotClicked(Info info) {
        return check(!info.isHaveClicked(), CODE_CLICKED);
    }

    public static boolean checkIconImgDownloaded(Info info) {
        String path = info.getLocalPathIconImg();
        return check(!TextUtils.isEmpty(path) && new File(path).exists(), CODE_ICON_NOT_DOWNLOADED);
    }

    /**
     * Only hit-top items have a day limit.
     */
    public static boolean checkDayLimit(Info info) {
        // A regular item always passes; a hit-top item with day_limit 1 passes only while
        // have_day_limit is 0.
        return check(!info.isHitTopApp() || info.getHaveDayLimit() < info.getDayLimit(), CODE_DAY_LIMIT);
    }

    public static boolean checkInstallTime(Info info, Context context) {
        long firstInstallTime;
        try {
            firstInstallTime = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info is missing, it counts as installed just now, so any
            // positive install_time fails.
            firstInstallTime = System.currentTimeMillis();
        }
        // Hours become milliseconds as a long: install_time 2 gives 7200000 ms, which an install 3
        // hours ago clears.
        return check(System.currentTimeMillis() - firstInstallTime >= info.getInstallTime() * 3600000L,
                CODE_INSTALL_TIME);
    }

    public static String getErrorCodeStr(int code) {
        switch (code) {
            case CODE_PASS: return "pass";
            case CODE_INSTALLED: return "installed";
            case CODE_TIME_INVALID: return "time invalid";
            case CODE_INTERVAL: return "interval";
            case CODE_SHOW_TIMES: return "show times";
            case CODE_CLICKED: return "clicked";
            case CODE_ICON_NOT_DOWNLOADED: return "icon not downloaded";
            case CODE_DAY_LIMIT: return "day limit";
            case CODE_INSTALL_TIME: return "install time";
            // Any code outside 0 to 8 reads as "unknown".
            default: return "unknown";
        }
    }
}
