/* Stand-in for GamePot's SDK (not served by any registry here). */
package io.gamepot.common;

public class GamePotNoticeDialog {
    public interface onSchemeListener {
        void onReceive(String scheme);
    }
}
