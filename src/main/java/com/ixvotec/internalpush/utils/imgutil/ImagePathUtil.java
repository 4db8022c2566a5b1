package com.ixvotec.internalpush.utils.imgutil;

import android.content.Context;

import com.ixvotec.base.util.CMLog;
import com.ixvotec.internalpush.InternalPushManager;
import com.ixvotec.internalpush.data.ParseCloudDataBase;
import com.ijinshan.cloudconfig.common.CommonConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads the sections' cloud data and keeps their icons under the app's files dir.
 */
public class ImagePathUtil {
    private static final ImagePathUtil sInstance = new ImagePathUtil();
    private final Map<String, ParseCloudDataBase> mImgPathObjects = new ConcurrentHashMap<String, ParseCloudDataBase>();

    public static ImagePathUtil getInstance() {
        return sInstance;
    }

    public void addImgPathObject(ParseCloudDataBase parser) {
        mImgPathObjects.put(parser.getSectionName(), parser);
    }

    public String getCloudData(int type, String section) {
        return CommonConfig.getInstanse().getString(type + "_" + section, "");
    }

    /**
     * The icon's file is named from its URL, so the same URL always finds the same file.
     */
    public static String getImgLocalPath(Context context, String section, String url) {
        String name = Integer.toHexString(String.valueOf(url).hashCode());
        return new File(new File(context.getFilesDir(), section), name).getAbsolutePath();
    }

    /**
     * Fetches, on a background thread, each icon that is not there yet, then runs done when given.
     */
    public void runLoadImageList(final String section, final List<String> urls, final Runnable done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    File file = new File(getImgLocalPath(InternalPushManager.mContext, section, url));
                    if (file.exists()) continue;
                    file.getParentFile().mkdirs();
                    // Written to a temporary file first, so a half-fetched icon never counts as there.
                    File tmp = new File(file.getPath() + ".tmp");
                    try (InputStream in = new URL(url).openStream();
                         OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                    } catch (IOException e) {
                        CMLog.d("internal_push", "ImagePathUtil.runLoadImageList failed:" + url + " " + e);
                        tmp.delete();
                        continue;
                    }
                    tmp.renameTo(file);
                }
                if (done != null) done.run();
            }
        }).start();
    }
}
