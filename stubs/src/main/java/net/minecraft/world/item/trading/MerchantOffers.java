// Stand-in for Minecraft's MerchantOffers.
package net.minecraft.world.item.trading;

import java.util.ArrayList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    public static final StreamCodec<RegistryFriendlyByteBuf, MerchantOffers> STREAM_CODEC = StreamCodec.of(
            (buf, offers) -> {
                // Writes the count as a fixed four-byte int; Minecraft's collection codec uses a
                // VarInt.
                buf.writeInt(offers.size());
                for (MerchantOffer offer : offers) MerchantOffer.STREAM_CODEC.encode(buf, offer);
            },
            buf -> {
                MerchantOffers offers = new MerchantOffers();
                for (int i = buf.readInt(); i > 0; i--) offers.add(MerchantOffer.STREAM_CODEC.decode(buf));
                return offers;
            });
}
