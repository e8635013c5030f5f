package com.fensalia.fairtrade.core;

/**
 * Как несколько активных условий штрафа складываются в итоговый множитель цены.
 *
 * <ul>
 *   <li>{@link #MAX} — берётся наибольший штраф: условия «перекрывают» друг друга,
 *       но не копятся сверх самого тяжёлого.</li>
 *   <li>{@link #MULTIPLY} — штрафы перемножаются: затруднения суммируются,
 *       но общий множитель ограничен пределом.</li>
 * </ul>
 */
public enum CombineMode {
	MAX,
	/**
	 * MULTIPLY is the only mode that reads multiplyCap; MAX ignores it.
	 */
	MULTIPLY
}
