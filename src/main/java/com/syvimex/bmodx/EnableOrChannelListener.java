/*
 * Handles clicks for Enable (which 0) and the channel link (which 1). The link opens channel_url
 * in a viewer. Enable copies the libbmod.so asset for the game's ABI into the game's data folder.
 * The static plugin method finds that file for this class and for the Disable listener: through
 * the picked document tree on Android R or later, and as a plain file before that.
 */
package com.syvimex.bmodx;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.documentfile.provider.DocumentFile;

import java.io.InputStream;
import java.io.OutputStream;

/** Listener of Enable (0) and the channel link (1). */
public final class EnableOrChannelListener implements View.OnClickListener {
    private static final String PLUGIN = "libbmod.so";
    private final BModActivity activity;
    private final int which;

    public EnableOrChannelListener(BModActivity activity, int which) {
        this.activity = activity;
        this.which = which;
    }

    @Override
    public void onClick(View view) {
        if (which == 1) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.channel_url))));
            return;
        }
        String abi = activity.getAbi();
        // getAbi gives "unknown" when no game ABI can be found; the test gets this before the game
        // package is installed. Nothing is written in that case.
        if (abi.equals("unknown")) {
            activity.showSnackbar(R.string.game_missing);
            return;
        }
        // The asset path is the ABI folder plus the name, e.g. "arm64-v8a/libbmod.so". Any
        // exception while opening either stream or copying shows write_failed instead of
        // plugin_enabled.
        try (InputStream in = activity.getAssets().open(abi + "/" + PLUGIN); OutputStream out = openPlugin()) {
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            activity.showSnackbar(R.string.write_failed);
            return;
        }
        activity.showSnackbar(R.string.plugin_enabled);
    }

    /** The plugin in the game's data folder. */
    static DocumentFile plugin(BModActivity activity) {
        return BModActivity.isAndroidROrLater() ? activity.getAppDataDocument(PLUGIN)
                : DocumentFile.fromFile(BModActivity.getExternalDataFile(PLUGIN));
    }

    private OutputStream openPlugin() throws Exception {
        DocumentFile document = plugin(activity);
        // Before Android R a missing file is written through its own file URI; on R or later it is
        // first created inside the tree the user picked (dataTreeUri).
        if (!document.exists() && BModActivity.isAndroidROrLater()) {
            document = DocumentFile.fromTreeUri(activity, activity.dataTreeUri).createFile("application/octet-stream", PLUGIN);
        }
        // "wt" truncates an existing plugin, so an older, longer copy leaves no trailing bytes
        // behind.
        return activity.getContentResolver().openOutputStream(document.getUri(), "wt");
    }
}
