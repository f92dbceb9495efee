/* Stand-in for GamePot's log service (not served by any registry here): it logs what it is given. */
package io.gamepot.common;

import android.util.Log;

public class GamePotSendLog {
    public static void characterInfo(GamePotSendLogCharacter character) {
        Log.i(GamePot.TAG, "characterInfo " + character);
    }
}
