/*
 * Runs StartTest's demo trade and ledger check on the Fabric loader.
 */
package com.fensalia.fairtrade.start;

class FabricStartTest extends StartTest {
    @Override
    String loader() {
        return "fabric";
    }
}
