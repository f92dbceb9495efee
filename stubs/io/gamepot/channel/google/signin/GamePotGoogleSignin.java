/*
 * Stand-in for GamePot's Google sign-in channel (not served by any registry here). Google's
 * sign-in service is not rebuilt: adding this channel lets GamePotChannel sign in through it.
 */
package io.gamepot.channel.google.signin;

public class GamePotGoogleSignin {
}
