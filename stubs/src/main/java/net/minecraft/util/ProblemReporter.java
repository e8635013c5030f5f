// Stand-in for Minecraft's ProblemReporter.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;

/** Collects problems met while saving or loading, with where they happened. */
public interface ProblemReporter {
    ProblemReporter DISCARDING = new ProblemReporter() {
        public ProblemReporter forChild(PathElement child) { return this; }
        public void report(Problem problem) {}
    };

    ProblemReporter forChild(PathElement child);

    void report(Problem problem);

    /** One step of the path to a problem. */
    @FunctionalInterface
    interface PathElement {
        String get();
    }

    /** A problem. */
    @FunctionalInterface
    interface Problem {
        String description();
    }

    /** Keeps the problems in a list. */
    class Collector implements ProblemReporter {
        private final String path;
        protected final List<String> problems;

        public Collector() {
            this("", new ArrayList<>());
        }

        protected Collector(String path, List<String> problems) {
            this.path = path;
            this.problems = problems;
        }

        @Override
        public ProblemReporter forChild(PathElement child) {
            return new Collector(path + child.get(), problems);
        }

        @Override
        public void report(Problem problem) {
            problems.add((path.isEmpty() ? "" : path + ": ") + problem.description());
        }

        public boolean isEmpty() { return problems.isEmpty(); }

        public String getReport() { return String.join("\n", problems); }
    }

    /** A collector that logs what it collected when closed. */
    class ScopedCollector extends Collector implements AutoCloseable {
        private final Logger logger;

        public ScopedCollector(PathElement root, Logger logger) {
            super(root.get(), new ArrayList<>());
            this.logger = logger;
        }

        public ScopedCollector(Logger logger) {
            this(() -> "", logger);
        }

        @Override
        public void close() {
            if (!isEmpty()) logger.warn("[{}] problems found:\n{}", getClass().getSimpleName(), getReport());
        }
    }
}
