package com.ixvotec.internalpush;

import android.util.Log;

/**
 * Builds one report record "name=value&..." per call. Stand-in for the upload to the report
 * server: the record is logged at INFO under the tag "infoc" instead of being sent.
 */
public class ReportInfocHelper {
    private static final String TAG = "infoc";
    private static final ReportInfocHelper sInst = new ReportInfocHelper();

    public static ReportInfocHelper getInst() {
        return sInst;
    }

    public void reportNeituiApp(int page, int action, String pkgName, long proId, String ext,
                                int scene, int count, long priority) {
        report("page=" + page + "&action=" + action + "&pkg_name=" + pkgName + "&pro_id=" + proId
                + "&ext=" + ext + "&scene=" + scene + "&count=" + count + "&priority=" + priority);
    }

    public void reportMagicInfoc(String cloudVersion, int action, String type, String ext) {
        report("cloud_version=" + cloudVersion + "&action=" + action + "&type=" + type + "&ext=" + ext);
    }

    private void report(String record) {
        Log.i(TAG, record);
    }
}
