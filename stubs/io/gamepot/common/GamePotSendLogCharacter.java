/* Stand-in for GamePot's SDK (not served by any registry here): the fields of a character log. */
package io.gamepot.common;

import java.util.LinkedHashMap;

public class GamePotSendLogCharacter extends LinkedHashMap<String, String> {
    public static final String NAME = "name";
    public static final String LEVEL = "level";
    public static final String SERVER_ID = "server_id";
    public static final String PLAYER_ID = "player_id";
}
