/*
 * Tests the static Tools helpers the game calls inside a launched ThirdActivity. They cover
 * package and version queries, asset copying, browser and app launching, the exit dialog,
 * vibration, the clipboard, network type, location, image compression, a floating button and APK
 * download. Each test sets Android service state through Robolectric shadows, calls Tools, and
 * then checks the resulting intents, views, files or messages sent to the engine. Static fields of
 * Tools that persist between tests are reset by reflection before use.
 */
package org.cocos2dx.lua.tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cxx.base.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.cocos2dx.lua.ShellTestBase;
import org.cocos2dx.lua.thirdsdk.ThirdActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

public class ToolsTest extends ShellTestBase {

    @Test
    public void updateQueryAnswersCallbackAndRestartRelaunchesLauncher() throws Exception {
        Tools.queryLBUpdate("cb_update");
        // The update query answers its callback at once with "0", without idling the looper.
        assertEquals(asList("cb_update -> 0"), sent());
        Tools.restartApp();
        Intent restart = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(activity, ThirdActivity.class), restart.getComponent());
        // restartApp starts ThirdActivity with FLAG_ACTIVITY_CLEAR_TASK so the old task is
        // cleared.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void channelAndPlatInfoComeFromByConfig() {
        assertEquals("xjy00035", Tools.GetChannel());
        assertEquals("{\"plat_pre\":\"other0000000\"}", Tools.GetPlatInfo());
    }

    @Test
    public void installedAppsAndThisApp() {
        // Installed-app checks answer with the strings "0" and "1" rather than booleans.
        assertEquals("0", Tools.isInstallWeixin());
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weixin);
        assertEquals("1", Tools.isInstallWeixin());
        assertTrue(Tools.isAppInstalled("com.tencent.mm"));
        assertFalse(Tools.isAppInstalled("no.such.app"));
        assertEquals("fail", Tools.openApp("no.such.app"));
        // openApp returns "fail" for an unknown package and "sucess" when it launches one, here
        // this app's own ThirdActivity.
        assertEquals("sucess", Tools.openApp("com.cxx.base"));
        assertEquals(ThirdActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.cxx.base", Tools.getNameOfPackage());
        // Version name and code come from the test build's manifest.
        assertEquals("{\"versionName\":\"1.0\",\"versionCode\":\"1\"}", Tools.getVersionInfo());
        assertEquals(1, Tools.getVersionCode());
    }

    @Test
    public void copyFileCopiesAssetButKeepsExistingFileAndMissingAssetReadsEmpty() throws Exception {
        // The share folder is on external storage, so storage must be reported as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String folder = Tools.getShareFolder();
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/com.cxx/share/", folder);
        Tools.copy_file("brand.png", folder, "brand.png");
        byte[] asset;
        try (InputStream in = activity.getAssets().open("brand.png")) {
            asset = in.readAllBytes();
        }
        assertArrayEquals(asset, Files.readAllBytes(new File(folder, "brand.png").toPath()));
        File existing = new File(folder, "old.png");
        Files.write(existing.toPath(), new byte[] {1});
        // Copying onto an existing file leaves it as it was, keeping its single byte.
        Tools.copy_file("brand.png", folder, "old.png");
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(existing.toPath()));
        // A missing asset reads as an empty string instead of throwing.
        assertEquals("", Tools.GetAssetsFileInfo("missing.txt"));
    }

    @Test
    public void openBrowserStartsViewIntent() {
        Tools.openBrowser("https://example.com/page");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.com/page"), view.getData());
    }

    @Test
    public void exitGameDialogShowsWordsOnceUntilClosed() {
        // Reset so that a dialog flagged as open by an earlier test does not block this one.
        ReflectionHelpers.setStaticField(Tools.class, "mExistCommonDialog", false);
        Tools.showExitGameDialog("Title", "Message", "Exit", "Stay", 1);
        Tools.showExitGameDialog("Other", "Other", "Other", "Other", 2);
        // The second call while the first dialog is open shows nothing, so only one dialog exists.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] ids = {R.id.common_dialog_title, R.id.common_dialog_message, R.id.common_dialog_positive,
                R.id.common_dialog_negative};
        String[] words = {"Title", "Message", "Exit", "Stay"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((TextView) dialog.findViewById(ids[i])).getText().toString());
        }
        dialog.findViewById(R.id.common_dialog_negative).performClick();
        assertFalse(dialog.isShowing());
        Tools.showExitGameDialog("Again", "Message", "Exit", "Stay", 3);
        // Once the first dialog is closed, a new call shows a second dialog.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void vibrationFromParameterStrings() {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // Parameters arrive as "key=value" pairs split on ';'.
        Tools.VibrateOneShot("milliseconds=200;amplitude=128");
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());
        Tools.VibrateWaveform("timings=0,100,50;amplitudes=0,255,0;rep=1");
        // timings and amplitudes are comma lists, and rep=1 becomes the repeat index.
        assertArrayEquals(new long[] {0, 100, 50}, vibrator.getPattern());
        assertEquals(1, vibrator.getRepeat());
        Tools.VibrateCancel();
        assertTrue(vibrator.isCancelled());
    }

    @Test
    public void clipboardCopyAndPaste() {
        Tools.copyBoard("copied text");
        assertEquals("copied text", Tools.pasteBoard());
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri(null, Uri.parse("content://photos/1")));
        // A clip holding only a URI and no text pastes as an empty string.
        assertEquals("", Tools.pasteBoard());
    }

    @Test
    public void networkTypeNamesWifiAndMobileGenerations() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each case gives {network type, mobile subtype, expected name}; WIFI ignores the subtype,
        // and LTE, UMTS and EDGE map to 4G, 3G and 2G.
        Object[][] cases = {{ConnectivityManager.TYPE_WIFI, 0, "WIFI"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "4G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "3G"},
                {ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "2G"}};
        for (Object[] c : cases) {
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    (int) c[0], (int) c[1], true, NetworkInfo.State.CONNECTED));
            assertEquals(c[2], Tools.GetNetworkType());
        }
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the type is an empty string.
        assertEquals("", Tools.GetNetworkType());
    }

    @Test
    public void locationGivesLastKnownThenResets() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        assertEquals("{\"latitude\":\"30.5\",\"longitude\":\"114.25\"}", Tools.getLocation());
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // With no last-known location both values read as "0.0" rather than null.
        assertEquals("{\"latitude\":\"0.0\",\"longitude\":\"0.0\"}", Tools.getLocation());
    }

    @Test
    public void compressBmpToFileWrites80x80JpegWithinMaxKb() throws Exception {
        // Random opaque pixels compress poorly, which makes the 4 KB limit a real constraint; seed
        // 1 keeps the output the same on every run.
        int[] noise = new int[200 * 200];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        File file = new File(activity.getCacheDir(), "small.jpg");
        Tools.compressBmpToFile(Bitmap.createBitmap(noise, 200, 200, Bitmap.Config.ARGB_8888), file.getPath(), 4);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // Integer division lets anything below 5120 bytes pass; for example 5119 / 1024 = 4.
        assertTrue(bytes.length + " bytes", bytes.length / 1024 <= 4);
        // 0xFFD8 is the JPEG start-of-image marker, so the file really is JPEG.
        assertEquals(0xFFD8, ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF));
        Bitmap written = BitmapFactory.decodeFile(file.getPath());
        assertEquals(80, written.getWidth());
        // The 200 x 200 input is written at 80 x 80.
        assertEquals(80, written.getHeight());
    }

    @Test
    public void floatButtonTapSendsIdAndVisibilityFollowsCalls() throws Exception {
        // Cleared so showFloatActionButton builds a new button instead of reusing one from an
        // earlier test.
        ReflectionHelpers.setStaticField(Tools.class, "floatActionButton", null);
        Tools.showFloatActionButton("float.png", 7);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The new button is the last child added to the content view.
        View button = content.getChildAt(content.getChildCount() - 1);
        assertTrue(button instanceof DragFloatButton);
        ((ViewGroup) button).getChildAt(0).performClick();
        Tools.setFloatBtnVisible(false);
        assertEquals(View.INVISIBLE, button.getVisibility());
        Tools.setFloatBtnVisible(true);
        assertEquals(View.VISIBLE, button.getVisibility());
        Tools.removeFloatActionButton();
        // Removing only hides the view; the next show makes the same view visible again with id 8.
        assertEquals(View.INVISIBLE, button.getVisibility());
        Tools.showFloatActionButton("float.png", 8);
        assertEquals(View.VISIBLE, button.getVisibility());
        ((ViewGroup) button).getChildAt(0).performClick();
        // Each tap sends "click" with the id given when the button was last shown.
        assertEquals(asList("7 -> click", "8 -> click"), sent());
    }

    @Test
    public void downloadInstallsApkThroughFileProviderAndFailureOnlyClosesDialog() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        // Port 0 picks a free port; the handler serves the bytes for /app.apk and answers 404 for
        // any other path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/app.apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            exchange.getResponseBody().write(found ? apk : new byte[0]);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            download(base + "/missing.apk");
            // A failed download closes the progress dialog without starting any activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
            download(base + "/app.apk");
        } finally {
            server.stop(0);
        }
        // The file is saved in the cache dir as the package name plus ".apk", and the install
        // intent reaches it through the "com.cxx.base.cxxprovider" content URI under /cache/.
        File saved = new File(activity.getCacheDir(), "com.cxx.base.apk");
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.cxx.base.cxxprovider/cache/com.cxx.base.apk"), install.getData());
        // The read-permission grant lets the installer open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private void download(String url) throws Exception {
        // The second argument is false in both downloads.
        new DownloadFile(activity).downloadFile(url, false);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        long deadline = System.currentTimeMillis() + 10000;
        // Idles the main looper and sleeps in turns so work that completes later, including the
        // dialog dismissal, can run; after 10 s it stops and the next assertion fails.
        while (dialog.isShowing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(dialog.isShowing());
    }
}
