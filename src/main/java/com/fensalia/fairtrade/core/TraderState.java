package com.fensalia.fairtrade.core;

import java.util.Locale;

/**
 * Условия, которые сдвигают цену бартера. Порядок объявления задаёт, какая
 * из активных причин становится первичной.
 */
public enum TraderState {
	/** Торговец сидит в транспорте. */
	IN_VEHICLE,
	/** Торговец заперт. */
	CONFINED,
	/** У торговца нет рабочего места. */
	NO_SHOP,
	/** Сейчас не рабочее время по расписанию. */
	OFF_HOURS,
	/** Рабочее место и рабочее время есть, но торговец не у лавки. */
	AWAY,
	/** Торговец у лавки в рабочее время — без штрафа. */
	AT_SHOP;

	/** Устойчивый сериализуемый ключ, например {@code in_vehicle}. */
	public String key() {
		// Keys come from constant names, so renaming a constant changes its serialized key.
		return name().toLowerCase(Locale.ROOT);
	}

	/** Всё, кроме AT_SHOP, — штраф. */
	public boolean isPenalty() {
		return this != AT_SHOP;
	}
}
