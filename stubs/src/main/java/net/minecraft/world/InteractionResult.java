// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

/** What using something did: succeeded, failed, passed it on, or asks to try with an empty hand. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    final class Success implements InteractionResult {}

    final class Fail implements InteractionResult {}

    final class Pass implements InteractionResult {}

    final class TryEmptyHandInteraction implements InteractionResult {}
}
