package com.fensalia.fairtrade.version;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.TradeSet;
import net.minecraft.world.item.trading.VillagerTrade;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.entity.SignTextSlot;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;

/**
 * Version-specific calls for Minecraft 26.3, so the shared code can use them without
 * knowing which version it is built for.
 */
public final class VersionBridge {
    private VersionBridge() {}

    /** Sets the sign's front text, with the same lines as filtered text. */
    public static void setFrontText(SignBlockEntity sign, List<Component> lines, DyeColor color, boolean glowing) {
        // The same list serves as both the plain and the filtered lines, so players with filtering
        // on see the unfiltered text.
        sign.setText(new SignText(lines, lines, color, glowing), SignTextSlot.FRONT);
    }

    /** Blocks carry no codecs on this version; this always throws. */
    public static <B extends Block> MapCodec<B> blockCodec(Function<BlockBehaviour.Properties, B> factory) {
        // Callers must not reach this on 26.3. The factory is never used.
        throw new UnsupportedOperationException("Minecraft 26.3 has no block codecs");
    }

    /** The trades of a trade set. */
    public static HolderSet<VillagerTrade> trades(TradeSet set) {
        return set.trades();
    }

    /** Sets the stack's item model component. */
    public static void itemModel(ItemStack stack, Identifier model) {
        stack.set(DataComponents.ITEM_MODEL, model);
    }

    /**
     * On this version the bell uses the plain item model component, exactly as any other stack
     * does.
     */
    public static void bellModel(ItemStack stack, Identifier model) {
        itemModel(stack, model);
    }

    /** The server's structure template manager. */
    public static StructureTemplateManager templates(MinecraftServer server) {
        return server.getStructureTemplateManager();
    }

    /** A map decoration type for the given asset. */
    public static MapDecorationType mapDecoration(Identifier asset) {
        return new MapDecorationType(asset, true, false);
    }
}
