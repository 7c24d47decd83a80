/*
 * Handles clicks for two buttons, picked by which. A value of 0 asks for storage access and, on
 * Android R or later, opens the folder picker at the game's data folder. Any other value deletes
 * the plugin file and reports the outcome in a snackbar.
 */
package com.syvimex.bmodx;

import android.content.Intent;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

/** Listener of Allow storage (0) and Disable (1). */
public final class AllowStorageOrDisableListener implements View.OnClickListener {
    private final int which;
    private final BModActivity activity;

    public AllowStorageOrDisableListener(int which, BModActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (which == 0) {
            if (!activity.hasStorageAccess()) {
                activity.requestStoragePermission();
            }
            // This check runs even right after requestStoragePermission was called, so one click
            // can start both the permission request and the folder picker.
            if (BModActivity.isAndroidROrLater() && !activity.hasPersistedUriPermission()) {
                activity.permissionLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(DocumentsContract.EXTRA_INITIAL_URI,
                        DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Android/data/com.mobile.legends")));
            }
            return;
        }
        DocumentFile document = EnableOrChannelListener.plugin(activity);
        // delete() runs only when the file exists, so a missing plugin and a failed delete both
        // show plugin_missing.
        activity.showSnackbar(document.exists() && document.delete() ? R.string.plugin_disabled : R.string.plugin_missing);
    }
}
