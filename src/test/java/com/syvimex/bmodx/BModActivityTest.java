package com.syvimex.bmodx;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Process;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BModActivityTest {
    /**
     * The sdcard, the provider and the app-op mode must be set before setupActivity, since the
     * activity checks storage access as it starts; the first test sees the settings screen
     * launched at once.
     */
    private static BModActivity start(boolean storageAccess) {
        ShadowEnvironment.addExternalDir("sdcard");
        Robolectric.setupContentProvider(ExternalStorageProvider.class, "com.android.externalstorage.documents");
        allFilesAccess(storageAccess);
        return Robolectric.setupActivity(BModActivity.class);
    }

    private static void allFilesAccess(boolean allowed) {
        // Sets this uid and package's MANAGE_EXTERNAL_STORAGE app-op; MODE_IGNORED stands for "not
        // granted".
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), "com.syvimex.bmodx", allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static void pick(BModActivity activity, String folder) {
        // With storage access held, the click starts only the folder picker. Its result is then
        // delivered as if the user chose primary:<folder>.
        activity.allowStorageButton.performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), RESULT_OK, new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:" + folder)));
    }

    private static String screen(BModActivity activity) {
        // Each shown label is followed by ";", and the snackbar text is appended, e.g.
        // "Enable;Disable;" plus the plugin_enabled text.
        String shown = "";
        for (Button button : new Button[]{activity.allowStorageButton, activity.enableButton, activity.disableButton}) {
            if (button.isShown()) shown += button.getText() + ";";
        }
        // The text is found only while a bar is attached; the stub manager removes it when its
        // timeout fires.
        TextView message = activity.findViewById(R.id.snackbar_text);
        return message == null ? shown : shown + message.getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void start() throws Exception {
        // Without all-files access, starting the activity opens the settings screen for this
        // package.
        BModActivity activity = start(false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        String launched = settings.getAction() + " " + settings.getData();
        System.out.println("shown: " + screen(activity) + "\nlaunched: " + launched);
        View view = activity.getWindow().getDecorView();
        // Draws the laid-out window into a bitmap and saves it as target/screen.png; NATIVE
        // graphics mode makes the drawing real.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream("target/screen.png"));
        assertEquals("Allow storage;", screen(activity));
        assertEquals("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION package:com.syvimex.bmodx", launched);
        allFilesAccess(true);
        // The app-op is granted before the settings result arrives, so the callback finds access
        // and sets storageGranted.
        shadowOf(activity).receiveResult(settings, RESULT_OK, null);
        assertEquals(true, activity.storageGranted);

        // The channel image and its text both open the same channel_url link.
        for (int id : new int[]{R.id.tele_img, R.id.tele_txt}) {
            activity.findViewById(id).performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.channel_url), link.getAction() + " " + link.getDataString());
        }
    }

    @Test
    public void allowStorageKeepsOnlyTheGameFolderWhereEnableAndDisableWork() throws Exception {
        String path = "Android/data/com.mobile.legends";
        File folder = new File(Environment.getExternalStorageDirectory(), path);
        folder.mkdirs();
        BModActivity activity = start(true);
        // Download is a real folder on the provider but not the game folder, so only Allow storage
        // stays visible and the wrong_folder message shows.
        pick(activity, "Download");
        assertEquals("Allow storage;" + activity.getString(R.string.wrong_folder), screen(activity));
        // Idling 1500 ms fires the stub manager's timeout for a short bar, so the message
        // disappears.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Allow storage;", screen(activity));
        // Picking the game folder shows Enable and Disable. With no game package installed, Enable
        // reports game_missing and the folder stays empty.
        pick(activity, path);
        activity.enableButton.performClick();
        assertEquals("Enable;Disable;" + activity.getString(R.string.game_missing), screen(activity));
        assertEquals(0, folder.list().length);

        // Installing the game with nativeLibraryDir ending in arm64 gives an ABI. Enable then
        // copies the arm64-v8a asset, whose placeholder text is read back.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mobile.legends";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.nativeLibraryDir = "/data/app/lib/arm64";
        shadowOf(activity.getPackageManager()).installPackage(game);
        activity.enableButton.performClick();
        File plugin = new File(folder, "libbmod.so");
        assertEquals("bmodx plugin placeholder for arm64-v8a\n", Files.readString(plugin.toPath()));
        assertEquals("Enable;Disable;" + activity.getString(R.string.plugin_enabled), screen(activity));
        // Disable deletes the file through the provider. A second Disable finds no file and
        // reports plugin_missing.
        activity.disableButton.performClick();
        assertFalse(plugin.exists());
        assertEquals("Enable;Disable;" + activity.getString(R.string.plugin_disabled), screen(activity));
        activity.disableButton.performClick();
        assertEquals("Enable;Disable;" + activity.getString(R.string.plugin_missing), screen(activity));
    }
}
