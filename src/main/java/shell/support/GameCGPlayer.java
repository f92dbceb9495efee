/*
 * Plays an intro video bundled in assets over the game in a full-screen overlay, then hands
 * control back through a callback. After construction with the callback, play() starts
 * asynchronous preparation and attaches the overlay. onPrepared starts playback, surfaceCreated
 * binds the display, and onVideoSizeChanged sizes the surface to the screen. The movie ends either
 * in onCompletion or through a tap in onTouch; both release the player, remove the overlay and run
 * the callback, and SKIP_MOVIE records which of the two happened. On the first launch, as recorded
 * in GameContext.SHELL_SP, taps are ignored for three seconds after the surface appears.
 */
package shell.support;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brimemex.flzj.R;

import java.io.IOException;

import shell.gamelib.GameContext;

public class GameCGPlayer implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback,
        View.OnTouchListener{

    private static final String NAME_CG = "google_cg.mp4";
    private static final String FIRST_START_KEY = "is_first_start";
    /**
     * Static so other code can read how the last movie ended: true after a tap skip, false after
     * it played to the end.
     */
    public static boolean SKIP_MOVIE = false;
    private MediaPlayer mPlayer;
    /**
     * Set by onPrepared; lets surfaceChanged restart playback only once the player is able to
     * start.
     */
    private boolean prepared;

    private Runnable runnable;
    private RelativeLayout layoutMovie;
    /**
     * Read once in the constructor; it defaults to true when the key has never been written.
     */
    private boolean isFirstStart;
    /**
     * Becomes true in surfaceCreated, either at once or after a delay; until then taps are
     * ignored.
     */
    private boolean canQuit;
    private SurfaceView surfaceView;
    /**
     * Leaves runnable null and isFirstStart false, so a player built this way allows skipping as
     * soon as the surface appears and runs no callback.
     */
    public GameCGPlayer() {
    }

    public GameCGPlayer(Runnable cb){
        runnable = cb;
        isFirstStart = GameContext.SHELL_SP.getBoolean(FIRST_START_KEY,true);
    }

    public void play(){
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnVideoSizeChangedListener(this);
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            AssetFileDescriptor afd = GameContext.CONTEXT.getAssets().openFd(NAME_CG);
            // The asset is passed as descriptor, start offset and length because openFd gives a
            // slice of the package file; the descriptor may be closed once setDataSource returns.
            mPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Preparation runs in the background and onPrepared starts playback, so nothing here waits
        // for it.
        mPlayer.prepareAsync();

        LayoutInflater inflater = (LayoutInflater) GameContext.CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutMovie = (RelativeLayout) inflater.inflate(R.layout.layout_game_movie, null);
        layoutMovie.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // addContentView stacks the black overlay above the current content of the activity and
        // fills it.
        GameContext.CONTEXT.addContentView(layoutMovie,layoutParams);

        surfaceView = GameContext.CONTEXT.findViewById(R.id.game_movie_surfaceView);
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // Keeps the screen on while the surface is shown; surface events and touches are routed
        // back to this object.
        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().addCallback(this);
        surfaceView.setOnTouchListener(this);
        ImageView skip = GameContext.CONTEXT.findViewById(R.id.game_movie_skip_button);
        // The skip button is always hidden, so a skip is done by tapping the video surface.
        skip.setVisibility(View.GONE);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The player is released and cleared here so that handleOnPause sees null afterwards; the
        // overlay is then detached from the parent addContentView gave it.
        mediaPlayer.release();
        mPlayer = null;
        ((ViewGroup)layoutMovie.getParent()).removeView(layoutMovie);
        SKIP_MOVIE = false;
        if(runnable != null) runnable.run();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        mediaPlayer.start();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        int nativeVideoWidth = mp.getVideoWidth();
        int nativeVideoHeight = mp.getVideoHeight();
        // Fits the video inside the screen by dividing both sides by the larger of the two ratios.
        // For a 1280x720 video on a 2400x1080 screen the ratios are 0.53 and 0.67, so both sides
        // are divided by 0.67, giving about 1920x1080.
        float ratio = Math.max( (float)nativeVideoWidth/GameContext.WIDTH,(float)nativeVideoHeight/GameContext.HEIGHT);
        int finalWidth = (int)Math.ceil( nativeVideoWidth/ratio);
        int finalHeight = (int)Math.ceil( nativeVideoHeight/ratio );
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(finalWidth,finalHeight);

        // 屏幕宽高比较小时放大视频，否则居中显示
        if((float)GameContext.WIDTH/GameContext.HEIGHT < 1.4){
            // Screens narrower than 1.4:1 enlarge the fitted video by 1.33, shift it left by a
            // quarter of the extra width and center it vertically. On 1600x1200 a 1280x720 video
            // fits at 1600x900, grows to 2128x1197, and gets leftMargin -132 and topMargin 1.
            layoutParams.width = (int) (layoutParams.width*1.33);
            layoutParams.height = (int) (layoutParams.height*1.33);
            layoutParams.leftMargin -= (layoutParams.width-GameContext.WIDTH)/4;
            layoutParams.topMargin = (GameContext.HEIGHT-layoutParams.height)/2;
        }else{
            // Wider screens keep the fitted size and ask the overlay to center the surface.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,this.layoutMovie.getId());
        }
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Binds the surface to the player; mPlayer must already have been created by play().
        mPlayer.setDisplay(surfaceHolder);
        if(isFirstStart){
            // commit() writes the flag at once, so the next launch treats the movie as seen and
            // allows an immediate skip.
            GameContext.SHELL_SP.edit().putBoolean(FIRST_START_KEY,false).commit();
            // On the first launch taps stay ignored for 3000 ms after the surface appears.
            GameContext.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canQuit = true;
                }
            },3*1000);
        }else{
            canQuit = true;
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // This resumes playback after handleOnPause once the surface is laid out again; before
        // preparation ends, onPrepared starts it.
        if(null != mPlayer && prepared) mPlayer.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int action = motionEvent.getAction();
        // Only the finger lifting counts; masking strips the pointer index bits so ACTION_UP is
        // recognised.
        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if(canQuit){
                // A tap skips only while the video is actually playing. It then stops and releases
                // the player, removes the overlay and runs the callback, as onCompletion does, but
                // sets SKIP_MOVIE to true.
                if(mPlayer.isPlaying()){
                    mPlayer.stop();
                    mPlayer.release();
                    mPlayer = null;
                    ((ViewGroup)layoutMovie.getParent()).removeView(layoutMovie);
                    SKIP_MOVIE = true;
                    if(runnable!= null) runnable.run();
                }
            }
        }
        // Every touch is consumed, so none passes through the overlay to the game.
        return true;
    }

    /**
     * Only pauses: the player and overlay are kept, so the movie resumes from the same point.
     */
    public void handleOnPause(){
        if(mPlayer != null && mPlayer.isPlaying()){
            mPlayer.pause();
        }
    }
}
