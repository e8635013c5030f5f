package com.fensalia.fairtrade.laws;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionState;
import com.fensalia.fairtrade.version.VersionBridge;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * The village carried in the bell. A bell broken by a player keeps its village's laws in the
 * dropped item, and a bell placed from that item brings them back and is marked cracked.
 */
public final class BellMemory {
    /**
     * Key under the item's custom data; FORMAT is written alongside the carried pieces.
     */
    static final String KEY = "fairtrade_village";
    static final int FORMAT = 1;

    /** One piece of bell data, saved into the dropped item and restored on placement. */
    private record Carried<T>(String name, Attachment<T> attachment, Codec<T> codec) {
        /**
         * Nothing is written when the attachment is unset. A failed encoding is logged and skipped
         * while the other pieces still save.
         */
        void save(BellBlockEntity bell, DynamicOps<Tag> ops, CompoundTag into) {
            T value = attachment.get(bell);
            if (value != null) {
                codec.encodeStart(ops, value)
                        .ifSuccess(tag -> into.put(name, tag))
                        .ifError(error -> FairTrade.LOGGER.warn("Couldn't keep the bell's {}: {}",
                                name, error.message()));
            }
        }

        void load(BellBlockEntity bell, DynamicOps<Tag> ops, CompoundTag from) {
            // A piece absent from the item leaves the new bell's attachment as it is.
            Tag tag = from.get(name);
            if (tag != null) {
                codec.parse(ops, tag)
                        .ifSuccess(value -> attachment.set(bell, value))
                        .ifError(error -> FairTrade.LOGGER.warn("Couldn't read the bell's {}: {}",
                                name, error.message()));
            }
        }
    }

    /**
     * Each entry here is both saved on drop and restored on placement. The union book goes with
     * the laws, so it outlives the broken bell.
     */
    private static List<Carried<?>> carried() {
        return List.of(
                new Carried<>("laws", Laws.VILLAGE_LAWS, VillageLaws.CODEC),
                new Carried<>("union", Union.STATE, UnionState.CODEC));
    }

    private BellMemory() {
    }

    public static boolean enabled() {
        return ConfigManager.get().enabled && ConfigManager.get().laws.bellRemembersVillage;
    }

    /**
     * Writes the bell's village into its dropped bell item.
     */
    public static void dropped(@Nullable BlockEntity blockEntity, ServerLevel level, List<ItemStack> drops) {
        if (!enabled() || !(blockEntity instanceof BellBlockEntity bell)) {
            return;
        }

        // Only a bell with something to carry keeps it: laws, a crack, a union, or villagers who
        // meet at it.
        VillageLaws laws = Laws.VILLAGE_LAWS.get(bell);
        // A bell with none of these drops as a plain item.
        if (laws == null && !CrackedBell.is(bell) && !Union.keeps(level, bell.getBlockPos())
                && !hasVillagers(level, bell.getBlockPos())) {
            return;
        }

        // Registry-aware ops, so codecs that refer to registry entries can encode.
        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        CompoundTag village = new CompoundTag();
        village.putInt("format", FORMAT);
        for (Carried<?> piece : carried()) {
            piece.save(bell, ops, village);
        }

        for (ItemStack drop : drops) {
            // Only a single-bell stack carries the village, and only the first one found.
            if (drop.is(Items.BELL) && drop.getCount() == 1) {
                // Copied, so custom data already on the item is kept and the stack's own data is
                // not changed in place.
                CompoundTag data = drop.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                        .copyTag();
                data.put(KEY, village);
                drop.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
                // Any existing lore is replaced.
                drop.set(DataComponents.LORE, new ItemLore(lore(laws)));
                // The cracked model only exists once the mod's content is registered.
                if (FairTradeContent.isRegistered()) {
                    VersionBridge.bellModel(drop, CRACKED_MODEL);
                }
                return;
            }
        }
    }

    /**
     * Whether any living villager within 128 blocks has this bell as their meeting point.
     */
    private static boolean hasVillagers(ServerLevel level, BlockPos bell) {
        GlobalPos spot = GlobalPos.of(level.dimension(), bell);
        // The box reaches 128 blocks each way from the bell; only villagers in loaded chunks are
        // seen.
        return !level.getEntitiesOfClass(Villager.class, new AABB(bell).inflate(128),
                villager -> villager.isAlive()
                        && villager.getBrain().getMemory(MemoryModuleType.MEETING_POINT)
                        .filter(spot::equals).isPresent()).isEmpty();
    }

    private static List<Component> lore(@Nullable VillageLaws laws) {
        List<Component> lines = new ArrayList<>();
        lines.add(ServerText.tr("fairtrade.bell_memory.cracked").withStyle(ChatFormatting.GOLD));
        // Names the owner when the village has one.
        String owner = laws != null && laws.isOwned() ? laws.ownerName() : "";
        lines.add((owner.isEmpty()
                ? ServerText.tr("fairtrade.bell_memory.village")
                : ServerText.tr("fairtrade.bell_memory.owner", owner))
                .withStyle(ChatFormatting.GRAY));
        lines.add(ServerText.tr("fairtrade.bell_memory.hint").withStyle(ChatFormatting.DARK_GRAY));
        return lines;
    }

    /**
     * The model of a bell item that carries a village.
     */
    private static final Identifier CRACKED_MODEL = FairTrade.id("cracked_bell");

    /**
     * Called when a bell goes down. Restores the village carried in the item into the new bell.
     */
    public static void placed(ServerLevel level, BlockEntity blockEntity, ItemStack stack) {
        if (!(blockEntity instanceof BellBlockEntity bell)) {
            return;
        }

        CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
        CompoundTag village = custom != null
                ? custom.copyTag().getCompoundOrEmpty(KEY)
                : new CompoundTag();
        // An ordinary bell carries nothing.
        if (village.isEmpty() || !enabled()) {
            return;
        }

        RegistryOps<Tag> ops = level.registryAccess().createSerializationContext(NbtOps.INSTANCE);
        for (Carried<?> piece : carried()) {
            piece.load(bell, ops, village);
        }
        ((CrackedBell) bell).fairtrade$setCracked(true);
        // Marked changed so the restored data is saved; the update sends the cracked state to
        // clients.
        bell.setChanged();
        level.sendBlockUpdated(bell.getBlockPos(), bell.getBlockState(), bell.getBlockState(), 2);
        FairTrade.debug("A bell put down at {} brought its village with it", bell.getBlockPos());
    }
}
