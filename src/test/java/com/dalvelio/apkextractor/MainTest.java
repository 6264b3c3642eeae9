/*
 * Drives the Main activity and ShareActivity under Robolectric against fake installed apps.
 * install registers each app with the shadow package manager and backs it with a temp APK file,
 * waitUntil polls while idling the main looper, and startAfterSplash waits until the main layout
 * shows. The tests cover the splash, the permission request, the ad view and the lifecycle, plus
 * the label-sorted app list and the selection panel. They also cover copying an APK into the
 * external APK folder before sharing it through a chooser, reusing an existing copy, and the toast
 * shown when the source file is gone.
 */
package com.dalvelio.apkextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Installs an app with a launcher activity, a version and an APK file holding its package name. */
    private File install(CharSequence label, String packageName, String version) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        // The file's bytes are the package name, which is enough for the share test to compare the
        // source and the copy byte for byte.
        Files.write(apk.toPath(), packageName.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths name the temp file, so deleting it makes the APK unreadable whichever
        // path the app reads.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.installPackage(info);
        // A launcher activity with a MAIN/LAUNCHER filter and the same label.
        // appListIsSortedByLabel expects three such installs, plus this app itself, to give four
        // rows.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packages.addActivityIfNotPresent(launcher).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        return apk;
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 tries 100 ms apart, about 10 seconds, idling the main looper each time so
        // posted work and delayed messages run. The final assertTrue fails the test if the
        // condition never held.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts Main with the write permission granted, so that only the app's own activities start. */
    private Main startAfterSplash() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitUntil(() -> main.mainLayout.getVisibility() == View.VISIBLE);
        return main;
    }

    private static View row(Main main, int position) {
        // Passing no recycled view makes the adapter build a fresh row on each call.
        return main.appListView.getAdapter().getView(position, null, main.appListView);
    }

    private static void tap(Main main, int position) {
        // The position doubles as the row id.
        main.appListView.performItemClick(row(main, position), position, position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsSplashThenMainScreen() throws Exception {
        // Cleared first, so that the later assertTrue shows this start set it.
        MobileAds.initialized = false;
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
        Main main = controller.setup().get();
        assertEquals(View.VISIBLE, main.splashLayout.getVisibility());
        assertEquals(View.INVISIBLE, main.mainLayout.getVisibility());
        // Read and then write storage permission are expected to be requested on start, in that
        // order.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
            shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertTrue(MobileAds.initialized);
        assertNotNull(main.adView.request);

        long started = System.nanoTime();
        waitUntil(() -> main.mainLayout.getVisibility() == View.VISIBLE);
        // At least 1,500,000,000 ns, that is 1.5 s, must pass before the main layout shows.
        assertTrue(System.nanoTime() - started > 1_500_000_000L);
        assertEquals(View.INVISIBLE, main.splashLayout.getVisibility());
        assertFalse(shadowOf(main.mainLayout).getAnimations().isEmpty());
        assertFalse(shadowOf(main.splashLayout).getAnimations().isEmpty());
        // The APK folder in external storage is expected to exist once the main screen shows.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "APK").isDirectory());

        // The ad view is expected to pause, resume and be destroyed along with the activity.
        controller.pause();
        assertTrue(main.adView.paused);
        controller.resume();
        assertFalse(main.adView.paused);
        controller.pause().stop().destroy();
        assertTrue(main.adView.destroyed);
    }

    @Test
    public void appListIsSortedByLabel() throws Exception {
        install("Bravo", "com.example.bravo", "2.0");
        install("Alpha", "com.example.alpha", "1.0");
        SpannableString styled = new SpannableString("Charlie");
        // Bold over all seven characters; rows are compared as plain Strings, so the span does not
        // change the expected label.
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, 7, 0);
        install(styled, "com.example.charlie", "3.0");
        Main main = startAfterSplash();

        assertEquals(4, main.appListView.getCount());
        View first = row(main, 0);
        // Alpha before the label at row 1 is not char-code order, where P (80) sorts before l
        // (108), so the expected order treats upper and lower case alike.
        assertEquals("Alpha", text(first, R.id.TextView_AppName));
        assertEquals("com.example.alpha", text(first, R.id.TextView_PackageName));
        assertNotNull(((ImageView) first.findViewById(R.id.ImageView_AppIcon)).getDrawable());
        assertEquals("APK Extractor", text(row(main, 1), R.id.TextView_AppName));
        assertEquals("com.dalvelio.apkextractor", text(row(main, 1), R.id.TextView_PackageName));
        assertEquals("Bravo", text(row(main, 2), R.id.TextView_AppName));
        assertEquals("Charlie", text(row(main, 3), R.id.TextView_AppName));
    }

    @Test
    public void tapSelectsSwitchesAndHides() throws Exception {
        install("Alpha", "com.example.alpha", "1.0");
        install("Bravo", "com.example.bravo", "2.0");
        Main main = startAfterSplash();
        View panel = main.findViewById(R.id.LinearLayout_Select);
        // No row is selected yet, so the panel is GONE, not merely invisible.
        assertEquals(View.GONE, panel.getVisibility());

        tap(main, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(shadowOf(panel).getAnimations().isEmpty());
        assertEquals("Alpha", text(panel, R.id.TextView_Select_AppName));
        assertEquals("com.example.alpha", text(panel, R.id.TextView_Select_PackageName));

        // Position 2 is Bravo, because this app's own row sits at position 1.
        tap(main, 2);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("com.example.bravo", text(panel, R.id.TextView_Select_PackageName));
        // The file name is the label, then _v, the version and .apk.
        assertEquals("Bravo_v2.0.apk", main.selectedFileName);

        // Tapping the selected row again deselects it: the panel hides and selectedIndex goes back
        // to -1.
        tap(main, 2);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(-1, main.selectedIndex);
    }

    @Test
    public void shareCopiesTheApkThenSharesItAgainWithoutCopy() throws Exception {
        File source = install("Alpha", "com.example.alpha", "1.0");
        Main main = startAfterSplash();
        tap(main, 0);
        main.findViewById(R.id.button_Share).performClick();
        // Share starts ShareActivity, which the test then builds with that same Intent.
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());

        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup();
        ShareActivity share = controller.get();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog shown during the copy cannot be canceled by the user.
        assertFalse(shadowOf(dialog).isCancelable());
        waitUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        // By the time the chooser has started, the dialog is gone.
        assertFalse(dialog.isShowing());

        File copy = new File(Environment.getExternalStorageDirectory(), "APK/Alpha_v1.0.apk");
        // The copy lands in the external APK folder under the name built from the label and
        // version, with the source's bytes.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
        assertSharesFile(shadowOf(share).getNextStartedActivity(), copy);

        // Back from the chooser, ShareActivity closes.
        controller.pause().resume();
        assertTrue(share.isFinishing());

        // A second share finds the copy and opens the chooser at once.
        source.delete();
        // The source is already deleted, so a share that copied again would fail; getting the
        // chooser for the existing copy shows the copy step was skipped.
        ShareActivity again = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        assertSharesFile(shadowOf(again).getNextStartedActivity(), copy);
    }

    private static void assertSharesFile(Intent chooser, File file) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/*", send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingSourceShowsExtractionFailedToast() throws Exception {
        File source = install("Alpha", "com.example.alpha", "1.0");
        Main main = startAfterSplash();
        tap(main, 0);
        // Deleting the APK after the selection but before Share makes the copy fail.
        source.delete();
        main.findViewById(R.id.button_Share).performClick();

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(share.getString(R.string.code_progressbar_apkextraction_fail), ShadowToast.getTextOfLatestToast());
        // On failure only the toast appears; no chooser is started.
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
