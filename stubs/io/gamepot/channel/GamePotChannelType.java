/* Stand-in for GamePot's SDK (not served by any registry here): the sign-in channels. */
package io.gamepot.channel;

public enum GamePotChannelType {
    NONE, GOOGLE
}
