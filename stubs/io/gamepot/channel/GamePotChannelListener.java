/* Stand-in for GamePot's SDK (not served by any registry here). */
package io.gamepot.channel;

import io.gamepot.common.GamePotError;

public interface GamePotChannelListener<T> {
    void onSuccess(T result);

    void onFailure(GamePotError error);

    void onCancel();
}
