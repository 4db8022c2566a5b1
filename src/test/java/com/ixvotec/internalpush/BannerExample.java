/*
 * Walks the banner flow end to end under Robolectric and prints each result instead of asserting.
 * It writes two small icon files and a properties file holding the section_banner items for cloud
 * type 1, then points the cloudconfig.file system property at that file. Next it starts the icon
 * preload and waits until both local icon files appear. With the icons in place it asks the banner
 * whether it can show, takes the display JSON, clicks it and prints the activity that the click
 * started.
 */
package com.ixvotec.internalpush;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ixvotec.internalpush.data.BannerParseCloudData;
import com.ixvotec.internalpush.data.InfoForShowBanner;
import com.ixvotec.internalpush.utils.imgutil.ImagePathUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Runs the library as a host app does: mvn -q test -Dtest=BannerExample. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerExample {
    @Test
    public void run() throws Exception {
        // Sends log output to stdout, so the infoc report records show up in the console.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        File dir = Files.createTempDirectory("banner").toFile();
        // Seconds, the unit that start_time and end_time use.
        long now = System.currentTimeMillis() / 1000;
        JSONArray items = new JSONArray();
        String[] icons = new String[2];
        for (int id = 1; id <= 2; id++) {
            File icon = new File(dir, "icon" + id + ".png");
            Files.write(icon.toPath(), new byte[]{1});
            // A file: URI lets the download read the icon from disk through URL.openStream.
            icons[id - 1] = icon.toURI().toString();
            // No jump_type and no market handler registered, so the click falls back to
            // default_jump_url; rotation_times 3 allows three shows.
            items.put(new JSONObject().put("pro_id", id).put("pkg_name", "com.example.app" + id)
                    .put("pro_name", "App " + id).put("title", "Try app " + id).put("icon_img", icons[id - 1])
                    .put("default_jump_url", "https://example.com/app" + id).put("start_time", now - 60)
                    .put("end_time", now + 86400).put("rotation_times", 3));
        }
        Properties properties = new Properties();
        // The key is the cloud function type 1, an underscore, then the section name, as
        // ImagePathUtil.getCloudData builds it.
        properties.setProperty("1_section_banner", items.toString());
        properties.setProperty("innpush_url", "https://example.com/");
        File config = new File(dir, "cloudconfig.properties");
        try (FileOutputStream out = new FileOutputStream(config)) {
            properties.store(out, null);
        }
        System.setProperty("cloudconfig.file", config.getPath());

        BannerParseCloudData.getInstance(app).startAsynPreLoadImg();
        for (String icon : icons) {
            File file = new File(ImagePathUtil.getImgLocalPath(app, "section_banner", icon));
            // Polls at most 500 times 10 ms, about five seconds per icon, then moves on whether or
            // not the file appeared.
            for (int i = 0; i < 500 && !file.exists(); i++) Thread.sleep(10);
        }

        Banner banner = Banner.getInst();
        System.out.println("canShowBanner: " + banner.canShowBanner(app));
        System.out.println("canShowRedDot: " + banner.canShowRedDot(app));
        String json = banner.getInfoForShow(app);
        System.out.println("getInfoForShow: " + json);
        // Rebuilds the item from the JSON string, as a host that kept only the string would.
        banner.onClickAd(app, new InfoForShowBanner(json));
        // Prints the intent of the activity the click started.
        System.out.println("started: " + shadowOf(app).getNextStartedActivity().toUri(0));
    }
}
