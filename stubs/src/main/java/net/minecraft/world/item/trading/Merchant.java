// Stand-in for Minecraft's Merchant.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;

/** Something a player trades with through the merchant menu. */
public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    /** Called when the player takes the result of an offer. */
    void notifyTrade(MerchantOffer offer);

    default int getVillagerXp() { return 0; }

    default boolean showProgressBar() { return false; }

    default boolean canRestock() { return false; }

    /** Opens the merchant menu on the player and sends it the offers. */
    default void openTradingScreen(Player player, Component name, int level) {
        MerchantMenu menu = new MerchantMenu(MerchantMenu.nextContainerId(), player.getInventory(), this);
        player.containerMenu = menu;
        MerchantOffers offers = getOffers();
        if (!offers.isEmpty()) {
            player.sendMerchantOffers(menu.containerId, offers, level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
