/* Stand-in for GamePot's SDK (not served by any registry here). */
package io.gamepot.common;

public interface GamePotCommonListener {
    void onSuccess();

    void onFailure(GamePotError error);
}
