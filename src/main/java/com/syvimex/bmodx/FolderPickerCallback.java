/*
 * Handles the folder picker's result. It stores the chosen tree URI and takes persistent read and
 * write access to it. The buttons are shown only when hasPersistedUriPermission accepts that grant
 * and storage access is also held.
 */
package com.syvimex.bmodx;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class FolderPickerCallback implements ActivityResultCallback<ActivityResult> {
    private final BModActivity activity;

    public FolderPickerCallback(BModActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A cancelled picker returns no intent or no URI, and then nothing changes.
        Uri uri = result.getData() == null ? null : result.getData().getData();
        if (uri == null) {
            return;
        }
        activity.externalTreeUri = uri;
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        boolean granted = activity.hasPersistedUriPermission();
        // The grant is taken even for another folder, such as Download in the test; that case only
        // shows wrong_folder.
        if (!granted) {
            activity.showSnackbar(R.string.wrong_folder);
        }
        activity.setButtonsVisible(granted && activity.hasStorageAccess());
    }
}
