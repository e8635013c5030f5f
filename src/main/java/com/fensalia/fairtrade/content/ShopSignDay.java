package com.fensalia.fairtrade.content;

import net.minecraft.util.StringRepresentable;

/**
 * What the trader at a sign's workstation is doing today, as shown by the shop sign.
 * {@link #WORK} is also the sign's resting state.
 */
public enum ShopSignDay implements StringRepresentable {
	/**
	 * These serialized names are stored as the sign's DAY block-state value, so renaming one
	 * changes what saved signs read back.
	 */
	WORK("work"),
	MARKET("market"),
	DAY_OFF("day_off"),
	LUNCH("lunch");

	private final String name;

	ShopSignDay(String name) {
		this.name = name;
	}

	@Override
	public String getSerializedName() {
		return name;
	}
}
