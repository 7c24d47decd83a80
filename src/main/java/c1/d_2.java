package c1;

import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.syvimex.bmodx.BModActivity;
import com.syvimex.bmodx.R;

/** The folder picker's answer. */
public final class d_2 implements ActivityResultCallback<ActivityResult> {
    private final BModActivity activity;

    public d_2(BModActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Uri uri = result.getData() == null ? null : result.getData().getData();
        if (uri == null) {
            return;
        }
        activity.externalTreeUri = uri;
        activity.getContentResolver().takePersistableUriPermission(uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        boolean granted = activity.hasPersistedUriPermission();
        if (!granted) {
            activity.showSnackbar(R.string.wrong_folder);
        }
        activity.setButtonsVisible(granted && activity.hasStorageAccess());
    }
}
