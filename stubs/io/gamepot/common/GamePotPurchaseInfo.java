/* Stand-in for GamePot's SDK (not served by any registry here): a purchase's details. */
package io.gamepot.common;

public class GamePotPurchaseInfo {
    private String price;

    public String getPrice() {
        return price;
    }
}
