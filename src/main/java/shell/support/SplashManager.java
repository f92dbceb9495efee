/*
 * Plays a full-screen splash video from the app's assets on a SurfaceView laid over the activity,
 * then hands off to the startup permission flow. The view is added first, and the player is
 * prepared and started only in surfaceCreated, once the surface exists. When the video ends, or
 * fails to start, the completion listener releases the player and posts two tasks: initPermission
 * with a callback that continues the welcome and loading process, then removal of the view. The
 * switch in run is driven by the fixed MEDIA_VIDEO constant.
 */
package shell.support;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import shell.gamelib.GameContext;

public class SplashManager {

    public static void run(final Activity activity) {
        // Without an activity no splash is shown and the permission flow is never started from
        // here.
        if (activity == null) {
            return;
        }

        // The switch value is the constant MEDIA_VIDEO, so the video branch runs and the video
        // starts at once.
        switch (SplashType.MEDIA_VIDEO) {
            case MEDIA_VIDEO:
                media(activity);
                break;
            case STATIC_IMAGE_AND_MEDIA_VIDEO:
                // Starts the same video after a 5000 ms delay.
                GameContext.HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        media(activity);
                    }
                }, 5000);
                break;
            default:
                GameContext.HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                    }
                }, 3000);
                break;
        }
    }

    private static void media(final Activity activity) {

        final SurfaceView surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().setKeepScreenOn(true);

        final MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        final MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The player is released first, so the posted work below must not touch it.
                mp.release();
                GameContext.HANDLER.post(new Runnable() {
                    public void run() {
                        // GameContext.CONTEXT must be an Activity, since the permission dialogs
                        // cast it; only success continues loading.
                        PermissionsManager.initPermission(GameContext.CONTEXT, new PermissionsManager.PermissionCallBack() {
                            @Override
                            public void success() {
                                GameContext.WELCOM_AND_LOADING_VIEW.normalprocess();
                            }
                        });
                    }
                });

                // Posted after the permission task, so removal runs after the permission dialog is
                // requested; the cast assumes the view is still attached.
                GameContext.HANDLER.post(new Runnable() {
                    public void run() {
                        ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
                    }
                });
            }
        };
        mediaPlayer.setOnCompletionListener(onCompletion);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // openFd works only for assets stored uncompressed in the package; otherwise
                    // it throws, and the catch handles that as a failed video.
                    AssetFileDescriptor assetFileDescriptor = activity.getAssets().openFd("google_cg.mp4");
                    // Offset and length pick out the asset's bytes inside the package file, so the
                    // descriptor can be closed once the source is set.
                    mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                    assetFileDescriptor.close();
                    mediaPlayer.setLooping(false);
                    // prepare is synchronous and runs on the thread delivering the surface
                    // callback.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setDisplay(holder);
                } catch (Exception e) {
                    // A video that fails to play ends the splash as its end would, posted so that
                    // this layout pass's surfaceChanged reads the player before it is released.
                    if (!mediaPlayer.isPlaying()) {
                        GameContext.HANDLER.post(new Runnable() {
                            public void run() {
                                onCompletion.onCompletion(mediaPlayer);
                            }
                        });
                    }
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        // Draws the video surface above the activity's own window content.
        surfaceView.setZOrderOnTop(true);
        // Adding the view is what triggers surfaceCreated and so starts playback.
        activity.addContentView(surfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Maps integer codes to splash modes.
     */
    private enum SplashType {
        DEFAULT(-1), MEDIA_VIDEO(0), STATIC_IMAGE_AND_MEDIA_VIDEO(1);

        private int type;

        SplashType(int type) {
            this.type = type;
        }

        /**
         * Linear scan by code: 1 returns STATIC_IMAGE_AND_MEDIA_VIDEO, and a code with no match,
         * such as 5, returns null.
         */
        public static SplashType getSplashType(int type) {
            for (SplashType splashType : values()) {
                if (splashType.type == type) {
                    return splashType;
                }
            }

            return null;
        }

    }
}
