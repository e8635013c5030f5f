/*
 * Runs StartTest's demo trade and ledger check on the NeoForge loader.
 */
package com.fensalia.fairtrade.start;

class NeoForgeStartTest extends StartTest {
    @Override
    String loader() {
        return "neoforge";
    }
}
