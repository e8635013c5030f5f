package com.fensalia.fairtrade.order;

import net.minecraft.ChatFormatting;

/**
 * The quality of a finished order; strain lowers the odds of the better ones.
 */
public enum Quality {
    GOOD("good", ChatFormatting.GREEN, 3),
    EXCELLENT("excellent", ChatFormatting.AQUA, 4),
    MASTERWORK("masterwork", ChatFormatting.GOLD, 5);

    public static final double EXCELLENT_CHANCE = 0.30;
    public static final double MASTERWORK_CHANCE = 0.10;

    private final String name;
    private final ChatFormatting color;
    private final int enchantments;

    Quality(String name, ChatFormatting color, int enchantments) {
        this.name = name;
        this.color = color;
        this.enchantments = enchantments;
    }

    public String getName() {
        return name;
    }

    public ChatFormatting color() {
        return color;
    }

    public int enchantments() {
        return enchantments;
    }

    /**
     * Rolls a quality: strain cuts the chances of the better ones, and each flaw drops the result a step.
     */
    public static Quality roll(double roll, double strained, int flaws) {
        // Full strain removes the Masterwork chance and halves the Excellent one, e.g. strain 0.5
        // gives 5% and 22.5%.
        double masterwork = MASTERWORK_CHANCE * (1 - strained);
        double excellent = EXCELLENT_CHANCE * (1 - strained / 2.0);
        Quality rolled = roll < masterwork ? MASTERWORK : roll < masterwork + excellent ? EXCELLENT : GOOD;
        // Flaws only lower the quality and never below Good, e.g. a Masterwork roll with two flaws
        // ends Good.
        return values()[Math.max(0, rolled.ordinal() - flaws)];
    }
}
