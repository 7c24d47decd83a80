package j0;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.syvimex.bmodx.BModActivity;

/** The all-files access settings page's answer. */
public final class b_2 implements ActivityResultCallback<ActivityResult> {
    private final BModActivity activity;

    public b_2(BModActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        activity.storageGranted = activity.hasStorageAccess();
        activity.setButtonsVisible(activity.storageGranted && activity.hasPersistedUriPermission());
    }
}
