/*
 * Shows a screen whose buttons depend on whether this app can reach the external data folder of
 * one hard-coded package. onCreate and onResume work out access from hasStorageAccess and, on
 * Android 11 and later, also from hasPersistedUriPermission, then pass the result to
 * setButtonsVisible. requestStoragePermission opens the all-files access settings screen on
 * Android 11 and later, or the runtime permission dialog on older versions. Results come back
 * through the launchers registered in the constructor or through onRequestPermissionsResult.
 * dataTreeUri is built lazily and shared by getAppDataDocument and hasPersistedUriPermission.
 */
package com.syvimex.bmodx;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.SnackbarManager;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class BModActivity extends AppCompatActivity {
    public static final int NONE = 0;
    public MaterialButton allowStorageButton;
    public MaterialButton disableButton;
    public MaterialButton enableButton;
    public Uri externalTreeUri;
    /**
     * Tree URI of the package's data folder. It stays null until getAppDataDocument or
     * hasPersistedUriPermission first builds it, and both methods then reuse it.
     */
    public Uri dataTreeUri;
    public Boolean storageGranted = Boolean.FALSE;

    public final ActivityResultLauncher<Intent> permissionLauncher;

    public final ActivityResultLauncher<Intent> settingsLauncher;

    public BModActivity() {
        // AndroidX requires launchers to be registered before the activity is started, so
        // registering them while the fields are initialised in the constructor meets that rule.
        permissionLauncher = registerForActivityResult(new StartActivityForResult(), new FolderPickerCallback(this));

        settingsLauncher = registerForActivityResult(new StartActivityForResult(), new StorageSettingsCallback(this));
    }

    /**
     * Builds the path from the legacy external storage root, so a name "x" becomes
     * "<root>/Android/data/com.mobile.legends/x".
     */
    public static File getExternalDataFile(String name) {
        return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.mobile.legends/" + name);
    }

    /**
     * Android 11 (API 30) is the point where all-files access replaces the read/write runtime
     * permissions, and the rest of the class branches on this.
     */
    public static boolean isAndroidROrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public final void requestStoragePermission() {
        if (isAndroidROrLater()) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                // The settings screen reports back through settingsLauncher, so the user returns
                // here and onResume re-checks access.
                settingsLauncher.launch(intent);
            } catch (Exception e) {
                // Fall back to the general all-files access settings screen
                Intent intent = new Intent();
                intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                // Reached when launching the package-specific screen throws; this screen lists all
                // apps and so has no package data.
                settingsLauncher.launch(intent);
            }
        } else {
            // The request code must match the one checked in onRequestPermissionsResult, and the
            // array order makes grantResults[0] the write result and [1] the read result.
            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE"}, 220500);
        }
    }

    /**
     * Builds a Snackbar by hand from the theme's content styles and queues it with SnackbarManager
     * itself instead of calling Snackbar.show. It throws IllegalArgumentException when no suitable
     * parent exists above R.id.bmodLayout.
     */
    public final void showSnackbar(int resId) {
        View view = findViewById(R.id.bmodLayout);
        CharSequence text = view.getResources().getText(resId);
        ViewGroup viewGroup = null;
        // Walk up to a CoordinatorLayout or the content frame, else keep the outermost FrameLayout seen
        while (true) {
            if (view instanceof CoordinatorLayout) {
                viewGroup = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    viewGroup = (ViewGroup) view;
                    break;
                }
                viewGroup = (ViewGroup) view;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
            if (view == null) {
                break;
            }
        }
        if (viewGroup == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // If either styled attribute is missing, getResourceId returns -1 and the older design
        // layout is inflated instead of the Material one.
        TypedArray attributes = context.obtainStyledAttributes(Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS);
        int buttonStyle = attributes.getResourceId(0, -1);
        int textViewStyle = attributes.getResourceId(1, -1);
        attributes.recycle();
        SnackbarContentLayout snackbarContentLayout = (SnackbarContentLayout) inflater.inflate((buttonStyle == -1 || textViewStyle == -1) ? R.layout.design_layout_snackbar_include : R.layout.mtrl_layout_snackbar_include, viewGroup, false);
        Snackbar snackbar = new Snackbar(context, viewGroup, snackbarContentLayout, snackbarContentLayout);
        ((SnackbarContentLayout) snackbar.view.getChildAt(0)).getMessageView().setText(text);
        // -1 is the value of Snackbar.LENGTH_SHORT.
        snackbar.duration = -1;
        SnackbarManager manager = SnackbarManager.getInstance();
        int duration = snackbar.getDuration();
        SnackbarManager.Callback managerCallback = snackbar.managerCallback;
        // All queue changes happen under the manager's lock, matching how SnackbarManager guards
        // its current and next records.
        synchronized (manager.lock) {
            // If this snackbar is already the one on screen, only its duration changes and its
            // timeout restarts.
            if (manager.isCurrentSnackbarLocked(managerCallback)) {
                SnackbarManager.SnackbarRecord current = manager.currentSnackbar;
                current.duration = duration;
                manager.handler.removeCallbacksAndMessages(current);
                manager.scheduleTimeoutLocked(manager.currentSnackbar);
            } else {
                SnackbarManager.SnackbarRecord next = manager.nextSnackbar;
                boolean isNext = false;
                // The record holds its callback weakly, so it is compared through get() to detect
                // that this snackbar is already queued next.
                if (next != null && managerCallback != null && next.callback.get() == managerCallback) {
                    isNext = true;
                }
                if (isNext) {
                    manager.nextSnackbar.duration = duration;
                } else {
                    manager.nextSnackbar = new SnackbarManager.SnackbarRecord(duration, managerCallback);
                }
                SnackbarManager.SnackbarRecord current = manager.currentSnackbar;
                // When nothing is showing, or the current one can't be cancelled, the queued
                // record is promoted at once; otherwise it stays as next.
                if (current == null || !manager.cancelSnackbarLocked(current, 4)) {
                    manager.currentSnackbar = null;
                    SnackbarManager.SnackbarRecord pending = manager.nextSnackbar;
                    if (pending != null) {
                        manager.currentSnackbar = pending;
                        manager.nextSnackbar = null;
                        SnackbarManager.Callback callback = pending.callback.get();
                        if (callback != null) {
                            callback.show();
                        } else {
                            // The weak callback was cleared, so no snackbar is left to show and
                            // the current slot is emptied.
                            manager.currentSnackbar = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * True shows the enable/disable pair and hides the allow button; false does the reverse. Null
     * checks cover a layout that lacks any of the ids.
     */
    public final void setButtonsVisible(boolean granted) {
        if (granted) {
            if (allowStorageButton != null) allowStorageButton.setVisibility(View.GONE);
            if (enableButton != null) enableButton.setVisibility(View.VISIBLE);
            if (disableButton != null) disableButton.setVisibility(View.VISIBLE);
        } else {
            if (allowStorageButton != null) allowStorageButton.setVisibility(View.VISIBLE);
            if (enableButton != null) enableButton.setVisibility(View.GONE);
            if (disableButton != null) disableButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bmod);

        this.allowStorageButton = findViewById(R.id.buttonPluginAllowStorage);
        this.enableButton = findViewById(R.id.buttonPluginEnable);
        this.disableButton = findViewById(R.id.buttonPluginDisable);

        // Asks for access on every launch while it is missing; the buttons below are still wired
        // and their visibility set regardless.
        if (!hasStorageAccess()) {
            requestStoragePermission();
        }

        MaterialButton allowBtn = this.allowStorageButton;
        if (allowBtn != null) {
            // The same listener class serves the allow and disable buttons, chosen by the integer
            // argument: 0 for allow, 1 for disable.
            allowBtn.setOnClickListener(new AllowStorageOrDisableListener(0, this));
        }

        MaterialButton enableBtn = this.enableButton;
        if (enableBtn != null) {
            enableBtn.setOnClickListener(new EnableOrChannelListener(this, 0));
        }

        MaterialButton disableBtn = this.disableButton;
        if (disableBtn != null) {
            disableBtn.setOnClickListener(new AllowStorageOrDisableListener(1, this));
        }

        if (!isAndroidROrLater()) {
            setButtonsVisible(hasStorageAccess());
        } else {
            // On Android 11 and later, both all-files access and a persisted read/write grant on
            // the data tree are needed before enable/disable appear.
            setButtonsVisible(hasPersistedUriPermission() && hasStorageAccess());
        }

        // One listener instance with mode 1 serves both the image and the text view.
        EnableOrChannelListener teleListener = new EnableOrChannelListener(this, 1);
        findViewById(R.id.tele_img).setOnClickListener(teleListener);
        findViewById(R.id.tele_txt).setOnClickListener(teleListener);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Objects.requireNonNull(permissions, "permissions");
        Objects.requireNonNull(grantResults, "grantResults");

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this class's own request code is handled; other codes go only to the superclass.
        if (requestCode == 220500) {
            // An empty result array means the request was interrupted, so button visibility is
            // left unchanged.
            if (grantResults.length != 0) {
                boolean writeGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean readGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                setButtonsVisible(writeGranted && readGranted);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-checks on each resume so the buttons reflect changes made in the settings screen. An
        // exception leaves the current visibility as it was.
        try {
            boolean granted;
            if (!isAndroidROrLater()) {
                granted = hasStorageAccess();
            } else {
                granted = hasPersistedUriPermission() && hasStorageAccess();
            }
            setButtonsVisible(granted);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps the last part of the package's native library directory to an ABI name, for example
     * ".../lib/arm64" gives "arm64-v8a". It returns "unknown" for any other name or when the
     * package is missing.
     */
    public final String getAbi() {
        PackageInfo gamePackageInfo = getGamePackageInfo();
        if (gamePackageInfo != null) {
            ApplicationInfo applicationInfo = gamePackageInfo.applicationInfo;
            if (applicationInfo != null) {
                String libDirName = new File(applicationInfo.nativeLibraryDir).getName();
                if (Objects.equals(libDirName, "arm64")) return "arm64-v8a";
                if (Objects.equals(libDirName, "arm")) return "armeabi-v7a";
            }
        }
        return "unknown";
    }

    public final PackageInfo getGamePackageInfo() {
        try {
            // Android 13 (API 33) adds the PackageInfoFlags overload; older versions take plain
            // int flags, here 0 for no extra data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return getPackageManager().getPackageInfo("com.mobile.legends", PackageManager.PackageInfoFlags.of(0L));
            } else {
                return getPackageManager().getPackageInfo("com.mobile.legends", 0);
            }
        } catch (PackageManager.NameNotFoundException unused) {
            return null;
        }
    }

    public final boolean hasStorageAccess() {
        boolean granted;
        // On Android 11 and later this reports the all-files access special permission; earlier
        // versions need both runtime permissions granted.
        if (isAndroidROrLater()) {
            granted = Environment.isExternalStorageManager();
        } else {
            int readResult = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
            int writeResult = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            granted = readResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED;
        }
        return granted;
    }

    /**
     * Resolves "primary:Android/data/com.mobile.legends/<name>" as a document inside the cached
     * tree. fromSingleUri does not check that the document exists.
     */
    public final DocumentFile getAppDataDocument(String name) {
        String documentId = "primary:Android/data/com.mobile.legends/" + name;
        Uri uri = this.dataTreeUri;
        if (uri == null) {
            // The tree URI is created only once and cached in dataTreeUri for this method and
            // hasPersistedUriPermission.
            uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Android/data/com.mobile.legends");
            this.dataTreeUri = uri;
        }
        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, documentId);
        return DocumentFile.fromSingleUri(this, documentUri);
    }

    /**
     * Scans the persisted grants for the data tree; index becomes -1 when the list is exhausted
     * without a match, so an empty list gives false.
     */
    public final boolean hasPersistedUriPermission() {
        List<UriPermission> persistedUriPermissions = getContentResolver().getPersistedUriPermissions();
        Objects.requireNonNull(persistedUriPermissions, "contentResolver.persistedUriPermissions");

        Iterator<UriPermission> it = persistedUriPermissions.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            UriPermission permission = it.next();
            Uri permissionUri = permission.getUri();
            Uri uri = this.dataTreeUri;
            if (uri == null) {
                uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Android/data/com.mobile.legends");
                this.dataTreeUri = uri;
            }

            boolean matches = false;
            // The match needs exact URI equality with the tree plus both read and write, so a
            // read-only grant or a grant on a subfolder does not count.
            if (permissionUri.equals(uri) && permission.isReadPermission() && permission.isWritePermission()) {
                matches = true;
            }
            if (matches) {
                break;
            }
            index++;
        }
        return index >= 0;
    }
}
