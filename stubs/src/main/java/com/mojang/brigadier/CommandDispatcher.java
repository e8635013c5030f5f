// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses command lines and runs them.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds a literal tree under the root; registering a root name again merges into the existing one. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line and runs the command of the first branch that matches it whole; otherwise throws the deepest parse error. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Attempt<S> attempt = new Attempt<>();
        Command<S> found = children(root, new StringReader(input), source, new LinkedHashMap<>(), attempt);
        if (found == null) throw attempt.error;
        return found.run(new CommandContext<>(source, attempt.arguments));
    }

    /** The deepest error seen while trying the branches, and the arguments of the branch that worked. */
    private static final class Attempt<S> {
        CommandSyntaxException error;
        Map<String, Object> arguments;

        void fail(CommandSyntaxException e) {
            if (error == null || e.getCursor() > error.getCursor()) error = e;
        }
    }

    /** Tries the usable children of node at the reader's cursor; returns the command of the first branch that parses completely. */
    private Command<S> children(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, Attempt<S> attempt) {
        int start = reader.getCursor();
        String input = reader.getString();
        boolean literalSeen = false;
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof LiteralCommandNode<S>) || !child.canUse(source)) continue;
            String word = input.substring(start, wordEnd(input, start));
            if (!word.equals(child.getName())) continue;
            literalSeen = true;
            reader.setCursor(start + word.length());
            Command<S> found = after(child, reader, source, arguments, attempt);
            if (found != null) return found;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (!(child instanceof ArgumentCommandNode<S, ?> argument) || !child.canUse(source)) continue;
            reader.setCursor(start);
            try {
                Object value = argument.getType().parse(reader);
                Map<String, Object> withValue = new LinkedHashMap<>(arguments);
                withValue.put(argument.getName(), value);
                Command<S> found = after(child, reader, source, withValue, attempt);
                if (found != null) return found;
            } catch (CommandSyntaxException e) {
                attempt.fail(e);
            } catch (RuntimeException e) {
                attempt.fail(CommandSyntaxException.at("Invalid argument: " + e.getMessage(), input, start));
            }
        }
        reader.setCursor(start);
        if (!literalSeen) {
            attempt.fail(CommandSyntaxException.at(node == root ? "Unknown command" : "Incorrect argument for command", input, start));
        }
        return null;
    }

    /** After a node's own text: the end of the line runs its command, otherwise a space and one of its children. */
    private Command<S> after(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments, Attempt<S> attempt) {
        String input = reader.getString();
        if (!reader.canRead()) {
            if (node.getCommand() != null) {
                attempt.arguments = arguments;
                return node.getCommand();
            }
            attempt.fail(CommandSyntaxException.at("Unknown or incomplete command", input, reader.getCursor()));
            return null;
        }
        if (reader.peek() != ' ') {
            attempt.fail(CommandSyntaxException.at("Expected whitespace to end one argument, but found trailing data", input, reader.getCursor()));
            return null;
        }
        reader.skip();
        return children(node, reader, source, arguments, attempt);
    }

    private static int wordEnd(String input, int start) {
        int end = input.indexOf(' ', start);
        return end < 0 ? input.length() : end;
    }
}
