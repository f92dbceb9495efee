/* Stand-in for GamePot's SDK (not served by any registry here). */
package io.gamepot.common;

public interface GamePotPurchaseListener<T> {
    void onSuccess(T result);

    void onFailure(GamePotError error);

    void onCancel();
}
