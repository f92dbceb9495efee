/* Stand-in for GamePot's chat service (not served by any registry here): it logs what it is told. */
package io.gamepot.common;

import android.util.Log;

public class GamePotChat {
    private static final GamePotChat INSTANCE = new GamePotChat();

    public static GamePotChat getInstance() {
        return INSTANCE;
    }

    public void start() {
        Log.i(GamePot.TAG, "chat start");
    }

    public void stop() {
        Log.i(GamePot.TAG, "chat stop");
    }
}
