/*
 * Tracks which player employs a villager as an attachment stored on the villager and saved with
 * Employment.CODEC. use is the entry point from a contract item: it ends the caller's own
 * contract, refuses the villager, or charges the bonus and calls hire. hire clears the villager's
 * job-site memories and stores the former site and profession in a new Employment. end removes the
 * attachment, and fulfil ends it and then notifies an online employer. Every method reads or
 * changes that one attachment, so isHired and employment reflect the latest hire or end.
 */
package com.fensalia.fairtrade.contract;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Employment of one villager by one player, held on the villager's {@link Employment} attachment.
 */
public final class Contracts {
    public static final Attachment<Employment> EMPLOYMENT =
            Platform.INSTANCE.attachment(FairTrade.id("employment"), Employment.CODEC);

    private Contracts() {}

    /**
     * Empty body: calling it loads the class, which runs the EMPLOYMENT initializer and so creates
     * the attachment.
     */
    public static void init() {}

    public static @Nullable Employment employment(Villager villager) {
        return EMPLOYMENT.get(villager);
    }

    public static boolean isHired(Villager villager) {
        return EMPLOYMENT.has(villager);
    }

    /** Tear up this player's own contract, sign on a new hand, or be turned away. */
    public static void use(ServerPlayer player, Villager villager, ItemStack contract) {
        // An existing contract is handled before any other check, so a hired villager is never
        // hired a second time or charged again.
        Employment employment = employment(villager);
        if (employment != null) {
            // Only the employer's UUID is compared; cancelling keeps the contract item and refunds
            // no emeralds.
            if (employment.employer().equals(player.getUUID())) {
                end(villager);
                player.sendOverlayMessage(ServerText.tr("fairtrade.contract.cancelled", villager.getDisplayName()));
                villager.makeSound(SoundEvents.VILLAGER_NO);
                return;
            }
            refuse(player, villager, ServerText.tr("fairtrade.contract.taken"));
            return;
        }
        if (villager.isBaby()) {
            refuse(player, villager, ServerText.tr("fairtrade.contract.baby"));
            return;
        }
        if (villager.getVillagerData().profession().is(VillagerProfession.NITWIT)) {
            refuse(player, villager, ServerText.tr("fairtrade.contract.nitwit"));
            return;
        }
        if (villager.isSleeping() || villager.isTrading()) {
            refuse(player, villager, ServerText.tr("fairtrade.contract.busy"));
            return;
        }

        // The bonus depends on the villager's trade level through the contract config and is shown
        // in the signed message even when nothing is paid.
        int bonus = ConfigManager.get().contract.bonusFor(villager.getVillagerData().level());

        // Players with infinite materials skip payment and keep their contract item.
        if (!player.hasInfiniteMaterials()) {
            // The first call only counts emeralds because its last argument is true, with no cap,
            // so a short player loses nothing. For example, 5 emeralds against a bonus of 8 is
            // refused and all 5 are kept.
            int emeralds = ContainerHelper.clearOrCountMatchingItems(
                    player.getInventory(), stack -> stack.is(Items.EMERALD), Integer.MAX_VALUE, true);
            if (emeralds < bonus) {
                refuse(player, villager, ServerText.tr("fairtrade.contract.not_enough", bonus));
                return;
            }
            // This call removes exactly bonus emeralds, which the count above has already
            // confirmed are present.
            ContainerHelper.clearOrCountMatchingItems(
                    player.getInventory(), stack -> stack.is(Items.EMERALD), bonus, false);
            contract.shrink(1);
        }

        hire(villager, player);
        FairTradeAdvancements.award(player, FairTradeAdvancements.HIRED_HAND);
        player.sendOverlayMessage(ServerText.tr("fairtrade.contract.signed", villager.getDisplayName(), bonus));
        if (ConfigManager.get().messages.tips) {
            player.sendSystemMessage(ServerText.tr("fairtrade.contract.how_it_works", villager.getDisplayName())
                    .withStyle(ChatFormatting.GRAY));
        }
        villager.makeSound(SoundEvents.VILLAGER_YES);
        player.level().broadcastEntityEvent(villager, (byte) 14);
    }

    /**
     * Sign the villager on. Their job site is remembered on the contract and then forgotten by
     * the villager, while their profession is recorded as it is.
     */
    public static void hire(Villager villager, ServerPlayer employer) {
        // The old job site is read before the memory is erased, because afterwards it would be
        // gone and could not be stored on the contract.
        Optional<GlobalPos> formerJobSite = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        // The job-site memory is released while it still names the site, and is erased only after
        // that.
        villager.releasePoi(MemoryModuleType.JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);

        villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
        // The walk target is cleared so the villager stops heading toward the sites it just gave
        // up.
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);

        if (villager.isPassenger()) villager.stopRiding();

        // If the profession has no registry key, NONE is recorded.
        ResourceKey<VillagerProfession> profession = villager.getVillagerData()
                .profession().unwrapKey().orElse(VillagerProfession.NONE);

        EMPLOYMENT.set(villager, new Employment(employer.getUUID(), formerJobSite, profession));
        // Only on a server level is JobSites.unbind called with the villager's UUID.
        if (villager.level() instanceof ServerLevel level) JobSites.unbind(level, villager.getUUID());

        FairTrade.debug("{} hired {} (former job site {})", employer.getScoreboardName(), villager, formerJobSite);
    }

    /** End a contract. */
    public static void end(Villager villager) {
        // Removes the attachment without notifying anyone.
        EMPLOYMENT.remove(villager);
    }

    /** Ends the contract once the villager has taken a new job site, and tells the employer if online. */
    static void fulfil(Villager villager, ServerLevel level, Employment employment) {
        end(villager);
        // The lookup is by UUID and gives null when the employer is offline, in which case only
        // the debug line is written.
        ServerPlayer employer = level.getServer().getPlayerList().getPlayer(employment.employer());
        FairTrade.debug("{} took a new job site, contract of {} fulfilled", villager, employment.employer());
        if (employer != null) employer.sendSystemMessage(ServerText.tr("fairtrade.contract.fulfilled", villager.getDisplayName()));
    }

    /**
     * Shared by every refusal in use: shows the reason above the hotbar, sets the unhappy counter
     * to 40 and plays the villager's no sound.
     */
    private static void refuse(ServerPlayer player, Villager villager, Component reason) {
        player.sendOverlayMessage(reason);
        villager.setUnhappyCounter(40);
        villager.makeSound(SoundEvents.VILLAGER_NO);
    }
}
