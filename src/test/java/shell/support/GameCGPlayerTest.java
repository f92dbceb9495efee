/*
 * Drives GameCGPlayer's intro movie on Robolectric's fake MediaPlayer and counts how often its
 * finish callback runs. Each test creates the player and fakes the surface creation. It then moves
 * the main looper's clock forward with idleFor to reach the three-second skip window or the end of
 * the movie. Results are read from the callback count, GameCGPlayer.SKIP_MOVIE, the is_first_start
 * flag in the shell preferences and whether the surface view is still in the layout.
 */
package shell.support;

import static com.brimemex.flzj.ShellTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.brimemex.flzj.MainActivity;
import com.brimemex.flzj.R;
import com.brimemex.flzj.ShellTestSupport;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import shell.gamelib.GameContext;

@RunWith(RobolectricTestRunner.class)
public class GameCGPlayerTest {
    private MainActivity activity;
    private int callbacks;

    @Before
    public void setUp() {
        // Every data source reports a 5000 ms movie with no preparation delay, which sets the
        // times the tests idle for.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A call in a state that the device refuses throws, as on the device.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        activity = launch();
    }

    private GameCGPlayer play() {
        GameCGPlayer player = new GameCGPlayer(() -> callbacks++);
        player.play();
        ShellTestSupport.surfaceCreated(surface());
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private SurfaceView surface() {
        return activity.findViewById(R.id.game_movie_surfaceView);
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        surface().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void firstStartLetsATapSkipOnlyAfterThreeSeconds() {
        GameCGPlayer player = play();
        tap();
        assertEquals(0, callbacks);

        // Taps are ignored for the first three seconds of a first start; after that, a tap ends
        // the movie at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        tap();
        assertEquals(1, callbacks);
        assertTrue(GameCGPlayer.SKIP_MOVIE);
        // The skip removes the surface view from the layout, clears the first-start flag and sets
        // SKIP_MOVIE.
        assertNull(surface());
        assertFalse(GameContext.SHELL_SP.getBoolean("is_first_start", true));
        player.handleOnPause();
    }

    @Test
    public void surfaceLaidOutWhilePreparingLeavesTheMovieToPlay() {
        new GameCGPlayer(() -> callbacks++).play();
        ShellTestSupport.surfaceCreated(surface());
        shadowOf(surface()).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        // After 4 s of the 5 s movie nothing has finished. The next 2 s pass its end, and the
        // callback runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, callbacks);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, callbacks);
    }

    @Test
    public void laterStartPausesResumesAndRunsTheCallbackAtTheEnd() {
        GameContext.SHELL_SP.edit().putBoolean("is_first_start", false).commit();
        GameCGPlayer.SKIP_MOVIE = true;
        GameCGPlayer player = play();
        player.handleOnPause();
        // A paused movie doesn't advance: 6 s, more than its length, go by with no callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, callbacks);

        // After the surface change the movie plays again, and another 6 s run past its end.
        shadowOf(surface()).getFakeSurfaceHolder().emitSurfaceChanged(0, 1280, 720);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, callbacks);
        assertFalse(GameCGPlayer.SKIP_MOVIE);
        assertNull(surface());
    }

    @Test
    public void smallVideoIsScaledUpToFitTheScreen() {
        GameContext.WIDTH = 1280;
        GameContext.HEIGHT = 720;
        GameCGPlayer player = play();
        // Fitting 640×360 into 1280×720 doubles both sides; the ratios match, so the surface fills
        // the screen exactly.
        player.onVideoSizeChanged(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }
        }, 640, 360);

        ViewGroup.LayoutParams size = surface().getLayoutParams();
        assertEquals(1280, size.width);
        assertEquals(720, size.height);
    }
}
