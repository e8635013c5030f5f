// Stand-in for Brigadier's ParseResults: a parsed command line, ready to run, or the error that stopped the parse.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Optional;

public class ParseResults<S> {
    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;

    public ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error) {
        this.context = context;
        this.reader = reader;
        this.error = error;
    }

    /** The parsed context; its command is null when parsing failed. */
    public CommandContext<S> getContext() { return context; }

    public StringReader getReader() { return reader; }

    public Optional<CommandSyntaxException> getError() { return Optional.ofNullable(error); }
}
