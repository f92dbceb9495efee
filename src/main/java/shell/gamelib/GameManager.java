package shell.gamelib;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Tracks the game's status and runs work on the render thread. The native engine is not part of
 * this project, so its GL thread is stood in for by one HandlerThread named GLThread.
 */
public class GameManager {
    public enum GameStatus {
        LOADING, PLAYING
    }

    private static GameManager INSTANCE;
    private static GameStatus STATUS = GameStatus.LOADING;
    private final Handler glHandler;

    private GameManager() {
        HandlerThread glThread = new HandlerThread("GLThread");
        glThread.start();
        glHandler = new Handler(glThread.getLooper());
    }

    public static synchronized GameManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GameManager();
        }
        return INSTANCE;
    }

    /**
     * True when the game is in the given status.
     */
    public static boolean onGoing(GameStatus status) {
        return STATUS == status;
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }

    /**
     * Called once the resources are in place and up to date.
     */
    public void startGame() {
        STATUS = GameStatus.PLAYING;
    }
}
