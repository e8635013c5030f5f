// Stand-in for Minecraft's InteractionResult.
package net.minecraft.world;

/** What using something did: succeeded, failed, passed it on, or asks to try with an empty hand. */
public sealed interface InteractionResult {
    Success SUCCESS = new Success();
    Success SUCCESS_SERVER = new Success();
    Success CONSUME = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    final class Success implements InteractionResult {
        @Override
        public boolean consumesAction() { return true; }
    }

    final class Fail implements InteractionResult {
        @Override
        public boolean consumesAction() { return true; }
    }

    final class Pass implements InteractionResult {}

    final class TryEmptyHandInteraction implements InteractionResult {}
}
