/*
 * Runs when the all-files settings screen returns; its result code is ignored. Storage access is
 * checked again and cached in storageGranted, and the buttons show only if the folder grant is
 * also held.
 */
package com.syvimex.bmodx;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class StorageSettingsCallback implements ActivityResultCallback<ActivityResult> {
    private final BModActivity activity;

    public StorageSettingsCallback(BModActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        activity.storageGranted = activity.hasStorageAccess();
        activity.setButtonsVisible(activity.storageGranted && activity.hasPersistedUriPermission());
    }
}
