/* Stand-in for GamePot's SDK (not served by any registry here): a signed-in member. */
package io.gamepot.channel;

public class GamePotUserInfo {
    private final String memberid;
    private final String token;

    public GamePotUserInfo(String memberid, String token) {
        this.memberid = memberid;
        this.token = token;
    }

    public String getMemberid() {
        return memberid;
    }

    public String getToken() {
        return token;
    }
}
