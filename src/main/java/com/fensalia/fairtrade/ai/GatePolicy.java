package com.fensalia.fairtrade.ai;

/**
 * Which fence gates villagers may open. With {@code OWN_SHOP} a villager may only open gates
 * within the configured radius of its job site.
 */
public enum GatePolicy {
    /**
     * ALWAYS and NEVER ignore the job site.
     */
    ALWAYS,
    OWN_SHOP,
    NEVER
}
