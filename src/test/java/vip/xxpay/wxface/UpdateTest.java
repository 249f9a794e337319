package vip.xxpay.wxface;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import stub.Backend;
import vip.xxpay.wxface.Setting.SettingNewActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at start (cashier screen) and from the settings menu's version row. */
public class UpdateTest extends PayTestBase {

    /** One folder for all tests: the file provider keeps the roots it saw first. */
    private static final Path SDCARD = sdcard();

    /** As on a device, the public Download folder lies in external storage (where the app's file provider shares from). */
    @Before
    public void downloadsInExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
        ShadowEnvironment.setExternalStoragePublicDirectory(SDCARD);
    }

    @AfterClass
    public static void removeDownloads() throws IOException {
        try (Stream<Path> files = Files.walk(SDCARD)) {
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Two seconds after the cashier screen opens the new version is offered; it downloads with progress, then the installer opens. */
    @Test
    public void updateOfferedAtStartDownloadsAndOpensInstaller() throws Exception {
        login();
        Dialog dialog = offer();
        assertEquals("1.1.0 2024-05-01 10:00:00", text(dialog, R.id.txt_msg));
        assertTrue(text(dialog, R.id.txt_msg2), text(dialog, R.id.txt_msg2).startsWith("1. 刷脸支付更流畅"));
        assertTrue(text(dialog, R.id.btn_pos), text(dialog, R.id.btn_pos).matches("马上更新\\(\\d+\\.\\d\\dM\\)"));

        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progress_horizontal).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_pos).getVisibility());
        Intent install = installer(dialog);
        assertEquals("100.0%", text(dialog, R.id.progressTV));
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "face-cashier-1.1.0.apk");
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("assets/version.txt"));
        }
    }

    /** The settings menu's version row offers the same update; cancel closes the offer, update installs. */
    @Test
    public void versionRowOffersUpdate() {
        MainActivity main = login();
        key(main, KeyEvent.KEYCODE_TAB);
        SettingNewActivity menu = next(SettingNewActivity.class);
        click(menu, R.id.VersionRl);
        Dialog dialog = waitForOffer();
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());

        click(menu, R.id.VersionRl);
        dialog = waitForOffer();
        dialog.findViewById(R.id.btn_pos).performClick();
        installer(dialog);
    }

    /** A forced update can't be put off: cancel is refused with a message and the offer stays. */
    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        String json = new String(Files.readAllBytes(Paths.get("stubs/data/seed.json")), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"forceUpdate\": 0"));
        Files.write(seed, json.replace("\"forceUpdate\": 0", "\"forceUpdate\": 1").getBytes(StandardCharsets.UTF_8));
        backend.stop();
        System.setProperty("stub.seed", seed.toString());
        try {
            backend = Backend.start();
        } finally {
            System.clearProperty("stub.seed");
            Files.delete(seed);
        }
        login();
        Dialog dialog = offer();
        dialog.findViewById(R.id.btn_neg).performClick();
        assertEquals("请先完成更新", lastToast());
        assertTrue(dialog.isShowing());
    }

    /** The cashier screen asks two seconds after it opens. */
    private static Dialog offer() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        return waitForOffer();
    }

    private static Dialog waitForOffer() {
        assertTrue("no update offered", idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for the download to end (the offer closes) and returns the install request the app made. */
    private static Intent installer(Dialog dialog) {
        assertTrue("download did not finish", idleUntil(() -> !dialog.isShowing(), 20000));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                assertEquals("application/vnd.android.package-archive", i.getType());
                assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
                return i;
            }
        }
        throw new AssertionError("no installer opened");
    }

    private static Path sdcard() {
        try {
            return Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
