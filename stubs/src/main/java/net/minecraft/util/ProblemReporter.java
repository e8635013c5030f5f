// Stand-in for Minecraft's ProblemReporter.
package net.minecraft.util;

import org.slf4j.Logger;

/** Collects problems met while saving or loading; nothing in the stand-in reports any. */
public interface ProblemReporter {
    /** One step of the path to a problem. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    /** A collector that would log what it collected when closed. */
    class ScopedCollector implements ProblemReporter, AutoCloseable {
        public ScopedCollector(PathElement root, Logger logger) {}

        @Override
        public void close() {}
    }
}
