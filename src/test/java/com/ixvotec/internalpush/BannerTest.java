/*
 * Robolectric tests of the banner promotion. Before each test, setUp clears the parser singleton
 * and sets the app's install time to now. load writes a fresh properties config, builds the parser
 * from an activity context and waits for the unexpired icons. Reports are read back from the infoc
 * log tag, because ReportInfocHelper only logs them. The tests cover filtering, rotation, error
 * reports, click targets, the red dot, hit-top limits and status kept across instances.
 */
package com.ixvotec.internalpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ixvotec.internalpush.data.BannerParseCloudData;
import com.ixvotec.internalpush.data.Info;
import com.ixvotec.internalpush.data.InfoForShowBanner;
import com.ixvotec.internalpush.utils.SharePreferenceHelper;
import com.ixvotec.internalpush.utils.imgutil.ImagePathUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Contains a space, so the report test can check that the innpush URL appears encoded as
     * Uri.encode gives it.
     */
    private static final String URL = "https://example.com/a b";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Application ctx;
    /**
     * Seconds, matching the items' start_time and end_time.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private final Banner banner = Banner.getInst();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Clearing the private static instance makes the next getInstance build a new parser that
        // reads the config written by that test.
        Field instance = BannerParseCloudData.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // An install time of now lets items with install_time 0 pass and holds back any item that
        // asks for hours.
        setFirstInstallHoursAgo(0);
    }

    private void setFirstInstallHoursAgo(long hours) {
        // Milliseconds: hours 3 sets the install 10800000 ms in the past.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - hours * 3600000L;
    }

    /** An item inside its time window, never limited by interval or rotation. */
    private JSONObject item(long id) throws Exception {
        // Each item gets its own real icon file, served by a file: URI; its priority equals its
        // id.
        File icon = tmp.newFile("icon" + id + ".png");
        Files.write(icon.toPath(), new byte[]{1, 2, 3});
        // A window from one minute ago to one hour ahead, and limits of 10, keep an item passing
        // unless a test changes it.
        return new JSONObject().put("pro_id", id).put("pkg_name", "com.app" + id).put("pro_name", "P" + id)
                .put("icon_img", icon.toURI().toString()).put("title", "T" + id).put("priority", id)
                .put("default_jump_url", "https://example.com/" + id).put("start_time", now - 60)
                .put("end_time", now + 3600).put("rotation_times", 10).put("day_limit", 10);
    }

    private BannerParseCloudData load(JSONObject... items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) array.put(item);
        Properties properties = new Properties();
        properties.setProperty("1_section_banner", array.toString());
        properties.setProperty("innpush_url", URL);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        }
        // Each load points the property at a new file, so a second load in one test sees only its
        // own items.
        System.setProperty("cloudconfig.file", file.getPath());
        // The host first calls it from a screen.
        BannerParseCloudData data = BannerParseCloudData.getInstance(Robolectric.buildActivity(Activity.class).get());
        data.startAsynPreLoadImg();
        for (JSONObject item : items) {
            // Expired items are skipped because checkTimeNotExpired keeps their icons from being
            // fetched, so waiting on them would only spend the full five seconds.
            if (item.optLong("end_time") <= now) continue;
            File icon = iconFile(item);
            for (int i = 0; i < 500 && !icon.exists(); i++) Thread.sleep(10);
        }
        return data;
    }

    private File iconFile(JSONObject item) throws Exception {
        return new File(ImagePathUtil.getImgLocalPath(ctx, "section_banner", item.getString("icon_img")));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Once the package is known to the package manager, checkIsNotInstalled fails for its
        // items with code 1.
        shadowOf(ctx.getPackageManager()).installPackage(info);
    }

    private String reports() {
        StringBuilder sb = new StringBuilder();
        // Joins every infoc record logged so far, one per line, so contains checks can match any
        // report made in the test.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("infoc")) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    private List<Long> shows(int count) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            InfoForShowBanner info = banner.getInfoForShowNt(ctx);
            // Null marks a call where no item was picked.
            ids.add(info == null ? null : info.getProId());
        }
        return ids;
    }

    @Test
    public void loadParsesItemsDownloadsUnexpiredIconsAndReports() throws Exception {
        // The window closed an hour ago, so this item fails checkTimeValid and its icon is not
        // fetched.
        JSONObject expired = item(1).put("start_time", now - 7200).put("end_time", now - 3600);
        JSONObject valid = item(2);
        // The expired icon comes first, so it would be fetched before the one waited for.
        BannerParseCloudData data = load(expired, valid, new JSONObject().put("pro_id", "broken"));
        // The item whose pro_id is not a number is dropped; the two before it stay.
        assertEquals(2, data.getDataList().size());
        assertTrue(iconFile(valid).exists());
        assertFalse(iconFile(expired).exists());
        // Expects a page 10 report with action 21 from this load.
        assertTrue(reports().contains("page=10&action=21&"));
        // The parser stores the application, not the activity it was given.
        assertSame(ctx, InternalPushManager.mContext);

        load(expired);
        // A load with only the expired item expects an action 22 report with an empty package,
        // pro_id 0 and the encoded innpush URL as ext.
        assertTrue(reports().contains("action=22&pkg_name=&pro_id=0&ext=" + Uri.encode(URL) + "&"));
    }

    @Test
    public void canShowTakesFirstPassingItemAndRotates() throws Exception {
        // Item 1 now fails as installed and item 2 fails as clicked, leaving items 3 and 4.
        install("com.app1");
        BannerParseCloudData data = load(item(1), item(2), item(3).put("rotation_times", 1),
                item(4).put("rotation_times", 1));
        data.updateShowedStatus(2, 2);
        // canShow does not count as a show: the first pick below is still item 3.
        assertTrue(banner.canShow(ctx, 1, true));
        // Items 3 and 4 are expected to keep alternating even though each has rotation_times 1.
        assertEquals(List.of(3L, 4L, 3L, 4L), shows(4));
    }

    @Test
    public void canShowBannerChecksOnlyAndReportsWhyNot() throws Exception {
        JSONObject third = item(3);
        BannerParseCloudData data = load(item(1), item(2), third);
        // canShowBanner only checks: the show count and last-show time stay 0.
        assertTrue(banner.canShowBanner(ctx));
        assertEquals(0, data.getDataList().get(0).getHaveShowedCount());
        assertEquals(0, SharePreferenceHelper.getLong("last_show_open_screen_timesection_banner", 0));

        data.updateShowedStatus(1, 2);
        install("com.app2");
        // Item 1 fails as clicked (5), item 2 as installed (1) and item 3 as not downloaded (6),
        // which gives ext 1:5!2:1!3:6.
        iconFile(third).delete();
        banner.canShow(ctx, 7, false);
        assertFalse(banner.canShowBanner(ctx));
        assertTrue(reports().contains("action=4&pkg_name=&pro_id=0&ext=1:5!2:1!3:6&scene=7&"));
        // The failed icon is expected in a report with action 3, its package and pro_id, and its
        // icon URL as ext.
        assertTrue(reports().contains("action=3&pkg_name=com.app3&pro_id=3&ext=" + third.getString("icon_img")));
    }

    @Test
    public void getInfoForShowReturnsItemAndRecordsShow() throws Exception {
        // Item 1 carries a priority beyond the int range, and both items wait an hour after any
        // regular show.
        BannerParseCloudData data = load(item(1).put("interval", 3600).put("priority", 1L << 40), item(2).put("interval", 3600));
        String json = banner.getInfoForShow(ctx);
        InfoForShowBanner info = new InfoForShowBanner(json);
        // The display JSON must survive a round trip through InfoForShowBanner unchanged.
        assertEquals(json, info.toJson());
        assertEquals(1, info.getProId());
        assertEquals("T1", info.getTitle());
        assertEquals(data.getDataList().get(0).getLocalPathIconImg(), info.getIconImagePath());
        assertTrue(info.isShowRedDot());
        assertEquals(1, data.getDataList().get(0).getHaveShowedCount());
        assertTrue(SharePreferenceHelper.getLong("last_show_open_screen_timesection_banner", 0) > 0);
        assertTrue(reports().contains("action=1&pkg_name=com.app1&pro_id=1&"));
        // After the first show both items are inside their interval, so nothing is returned.
        assertNull(banner.getInfoForShow(ctx));
        // An empty result is expected to report cloud_version none with action 1 and type banner.
        assertTrue(reports().contains("cloud_version=none&action=1&type=banner"));
    }

    @Test
    public void redDotIsOffAfterClick() throws Exception {
        BannerParseCloudData data = load(item(1), item(2));
        assertTrue(banner.canShowRedDot(ctx));
        // The red-dot click counts as type 3, which raises the show count but not the rotation
        // count.
        banner.onClickRedDot(ctx, data.getInfoForShowNt(false));
        assertFalse(banner.canShowRedDot(ctx));
    }

    @Test
    public void onClickAdOpensLinkAndStopsItem() throws Exception {
        // Three jump cases: item 1 has no market handler and falls back to default_jump_url, item
        // 2 uses jump_type 1, and item 3 gets a registered market handler.
        load(item(1), item(2).put("jump_type", 1).put("jump_url", "https://example.com/jump"), item(3));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.app3"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(market, store);
        final int[] closed = {0};
        // The listener counts closes; one is expected per click.
        banner.setListener(() -> closed[0]++);
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each click marks the item clicked, so the next call moves on to the following item.
            banner.onClickAd(ctx, banner.getInfoForShowNt(ctx));
            Intent intent = shadowOf(ctx).getNextStartedActivity();
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            opened.add(intent.getDataString());
        }
        assertEquals(List.of("https://example.com/1", "https://example.com/jump",
                "market://details?id=com.app3"), opened);
        // All three items are clicked, so none is left to show.
        assertNull(banner.getInfoForShowNt(ctx));
        assertEquals(3, closed[0]);
        assertTrue(reports().contains("action=2&pkg_name=com.app3&pro_id=3&"));
        assertFalse(banner.onBackPressed(ctx, null));
    }

    @Test
    public void timeWindowAndInstallTimeHoldItemsBack() throws Exception {
        // Item 1's window opens in an hour (code 2); item 2 needs 2 hours since install (code 8).
        load(item(1).put("start_time", now + 3600).put("end_time", now + 7200), item(2).put("install_time", 2));
        assertFalse(banner.canShowBanner(ctx));
        assertTrue(reports().contains("ext=1:2!2:8&"));
        // Three hours ago clears item 2's 2-hour wait, while item 1 is still before its start.
        setFirstInstallHoursAgo(3);
        assertEquals(List.of(2L), shows(1));
    }

    @Test
    public void hitTopItemsKeepTheirOwnIntervalAndDayLimit() throws Exception {
        // Item 1 is hit-top with a day limit of 1; item 2 is regular with a one-hour interval.
        load(item(1).put("hit_top_app", true).put("day_limit", 1), item(2).put("interval", 3600));
        List<Long> expected = new ArrayList<>(List.of(1L, 2L));
        expected.add(null);
        // Each kind shows once; the third call finds item 1 at its day limit and item 2 inside its
        // interval.
        assertEquals(expected, shows(3));
        // Moves the last hit-top show to a day ago; item 1 is then expected back, so its day count
        // starts over.
        SharePreferenceHelper.setLong("last_show_hit_top_timesection_banner",
                System.currentTimeMillis() - 24 * 3600000L);
        assertEquals(List.of(1L), shows(1));
    }

    @Test
    public void statusSurvivesANewInstance() throws Exception {
        JSONObject first = item(1);
        JSONObject second = item(2);
        BannerParseCloudData data = load(first, second);
        // Shows item 1 once and marks item 2 clicked, and both are saved to preferences.
        banner.getInfoForShowNt(ctx);
        data.updateShowedStatus(2, 2);
        // Clears the singleton, so the second load builds a new parser that restores status by
        // pro_id.
        setUp();
        data = load(first, second);
        Info shown = data.getDataList().get(0);
        assertEquals(1, shown.getHaveShowedCount());
        assertEquals(1, shown.getHaveRotationTimes());
        assertFalse(shown.isHaveClicked());
        assertTrue(data.getDataList().get(1).isHaveClicked());
    }

    @Test
    public void infoForShowBannerReadsBadJson() {
        // Null, empty and truncated JSON give an empty item instead of throwing.
        assertEquals(0, new InfoForShowBanner((String) null).getProId());
        assertNull(new InfoForShowBanner("").getPkgName());
        assertNull(new InfoForShowBanner("{\"pro_id\":").getPkgName());
        // A non-numeric pro_type still leaves pro_id 5 readable.
        assertEquals(5, new InfoForShowBanner("{\"pro_id\":5,\"pro_type\":\"x\"}").getProId());
    }

    @Test
    public void noDataReportsByAddStatics() throws Exception {
        // A section with no items: both calls fail, and each addStatics value is expected to give
        // its own report action, 16 or 17.
        load();
        assertFalse(banner.canShow(ctx, 0, true));
        assertFalse(banner.canShow(ctx, 0, false));
        assertTrue(reports().contains("action=17&"));
        assertTrue(reports().contains("action=16&"));
    }
}
