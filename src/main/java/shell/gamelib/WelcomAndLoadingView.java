/*
 * Takes the start from bundled resources to a running game, behind a black screen with a centred
 * spinner. checkCopyRes copies assets/res into PATH_SDCARD_RES unless that was already done for
 * this version code. checkUpdate then compares the server's version file with the local one: a
 * higher remote number shows the forced-update dialog, and downloadUpdate, which GameHandler runs
 * for message 3, unpacks update.zip over the local files. An up-to-date result marks the game
 * PLAYING and hides the view, while network or parse failures show the continue-check dialog. All
 * file and network work runs in order on one worker thread, and the results come back through
 * GameContext.HANDLER.
 */
package shell.gamelib;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.brimemex.flzj.BuildConfig;
import com.brimemex.flzj.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import shell.support.DialogTipsManager;
import shell.support.DialogTipsManager.DialogEnum;
import shell.support.UpdateRelatedEnum;

/**
 * The loading screen shown while the bundled resources are copied and the update is checked.
 * File and network work runs on a worker thread; results come back through GameContext.HANDLER.
 */
public class WelcomAndLoadingView extends FrameLayout {
    /**
     * Stores the app version code at the last completed copy; a missing key reads as -1, so a
     * fresh install copies.
     */
    private static final String KEY_RES_VERSION_CODE = "res_copied_version_code";
    private static final String ASSET_RES = "res";
    private static final String VERSION_FILE = "version";
    private static final String UPDATE_FILE = "update.zip";

    /**
     * One thread, so copy, check and download run strictly in the order they were submitted and
     * never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public WelcomAndLoadingView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void normalprocess() {
        checkCopyRes();
    }

    /**
     * Copies assets/res into PATH_SDCARD_RES once per version code, then checks for an update.
     */
    public void checkCopyRes() {
        // Skips the copy when this build has already copied; a new version code copies again,
        // overwriting files of the same name.
        if (GameContext.SHELL_SP.getInt(KEY_RES_VERSION_CODE, -1) == BuildConfig.VERSION_CODE) {
            checkUpdate();
            return;
        }
        worker.execute(() -> {
            try {
                copyAssets(getContext().getAssets(), ASSET_RES, new File(GameContext.PATH_SDCARD_RES));
                // Recorded only after the whole copy succeeds, so a copy that throws is retried on
                // the next launch.
                GameContext.SHELL_SP.edit().putInt(KEY_RES_VERSION_CODE, BuildConfig.VERSION_CODE).commit();
                // Back on the main thread, checkUpdate queues its own work onto the same worker.
                GameContext.HANDLER.post(this::checkUpdate);
            } catch (IOException e) {
                GameContext.HANDLER.post(() -> DialogTipsManager.getInstance().show(DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD, DialogEnum.UPDATE_CROSS_COPYMEDIA_FAILD.getMessage()));
            }
        });
    }

    /**
     * Compares the update server's version with the local one: a newer one asks for the update,
     * otherwise the game starts.
     */
    public void checkUpdate() {
        worker.execute(() -> {
            try {
                int remote;
                try (InputStream in = open(VERSION_FILE)) {
                    // For example, a body of "2\n" yields 2.
                    remote = parseVersion(in.readAllBytes());
                }
                // The local version file must exist, from the assets or an earlier update; if it
                // is missing, an IOException leads to updateFailed.
                int local = parseVersion(Files.readAllBytes(new File(GameContext.PATH_SDCARD_RES, VERSION_FILE).toPath()));
                GameContext.HANDLER.post(() -> {
                    // Strictly greater: remote 2 against local 1 asks for the update, while remote
                    // 1 against local 1 starts the game.
                    if (remote > local) {
                        DialogTipsManager.getInstance().show(DialogEnum.UPDATE_FORCE, DialogEnum.UPDATE_FORCE.getMessage());
                    } else {
                        startGame();
                    }
                });
            } catch (IOException | NumberFormatException e) {
                GameContext.HANDLER.post(this::updateFailed);
            }
        });
    }

    /**
     * Fetches update.zip and unpacks it into PATH_SDCARD_RES, new version file included, then
     * starts the game.
     */
    public void downloadUpdate() {
        worker.execute(() -> {
            try (ZipInputStream zip = new ZipInputStream(open(UPDATE_FILE))) {
                // Each entry is written relative to PATH_SDCARD_RES, overwriting existing files; a
                // new version file inside the zip is what the next check compares.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    File out = new File(GameContext.PATH_SDCARD_RES, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                    } else {
                        write(zip, out);
                    }
                }
                // The game starts right after the unpack, without checking the version again.
                GameContext.HANDLER.post(this::startGame);
            } catch (IOException e) {
                GameContext.HANDLER.post(this::updateFailed);
            }
        });
    }

    private void updateFailed() {
        // The failure is stored in shared state before the dialog shows.
        GameContext.UPDATE_TYPE = UpdateRelatedEnum.RESULT_DOWNLOAD_FILE_FAILURE;
        DialogTipsManager.getInstance().show(DialogEnum.UPDATE_CONTINUE_CHECK, DialogEnum.UPDATE_CONTINUE_CHECK.getMessage());
    }

    private void startGame() {
        GameManager.getInstance().startGame();
        setVisibility(View.GONE);
    }

    private InputStream open(String name) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getContext().getString(R.string.update_url) + name).openConnection();
        // A connect delay over 5 s or a read stall over 10 s throws an IOException, which ends in
        // the failure dialog.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        return connection.getInputStream();
    }

    private static int parseVersion(byte[] text) {
        // trim removes the trailing newline or spaces; any text that is not an integer throws
        // NumberFormatException, which checkUpdate catches.
        return Integer.parseInt(new String(text, StandardCharsets.UTF_8).trim());
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        // A path with no listed children is treated as a file and copied to target.
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            try (InputStream in = assets.open(path)) {
                write(in, target);
            }
            return;
        }
        for (String child : children) {
            // Mirrors the asset tree; for example, res/img/a.png becomes
            // PATH_SDCARD_RES/img/a.png.
            copyAssets(assets, path + "/" + child, new File(target, child));
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        // Creates any missing directories; FileOutputStream then truncates an existing file.
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(target)) {
            // Copies to the end of the stream, which for a ZipInputStream is the end of the
            // current entry.
            in.transferTo(out);
        }
    }
}
