/* Stand-in for GamePot's SDK (not served by any registry here): an error with a message. */
package io.gamepot.common;

public class GamePotError {
    private final String message;

    public GamePotError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
