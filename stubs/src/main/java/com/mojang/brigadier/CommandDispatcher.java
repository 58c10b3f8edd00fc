/** Stand-in for brigadier CommandDispatcher: holds the command tree, parses input against it and runs the matched command. */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /** Adds the literal to the root; a literal already present is merged with it. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            if (parse.getContext().getNodes().isEmpty()) {
                throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
            }
            throw CommandSyntaxException.at(reader, "Incorrect argument for command");
        }
        CommandContext<S> context = parse.getContext().build(reader.getString()).getLastChild();
        if (context.getCommand() == null) {
            throw CommandSyntaxException.at(reader, "Unknown or incomplete command, see below for error");
        }
        // Only the innermost context's command runs, with the source given to parse; brigadier's
        // execute also walks redirected contexts, applying redirect modifiers and forks, and
        // passes results to a result consumer.
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        CommandContextBuilder<S> context = new CommandContextBuilder<>(source, root, command.getCursor());
        return parseNodes(root, command, context);
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = original.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(original)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(original);
            try {
                child.parse(reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw CommandSyntaxException.at(reader,
                            "Expected whitespace to end one argument, but found trailing data");
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            context.withNode(child, cursor, reader.getCursor());
            // Following a redirect needs two more characters here, just as a plain child does,
            // whereas brigadier needs only one when the child redirects, so input ending right
            // after the space behind a redirecting node stops here instead of entering the target.
            if (reader.canRead(2)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandNode<S> target = child.getRedirect();
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(source, target, reader.getCursor());
                    ParseResults<S> parse = parseNodes(target, reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // Prefer a parse that read the whole input, then one without errors.
            potentials.sort(Comparator.comparingInt((ParseResults<S> p) -> p.getReader().canRead() ? 1 : 0)
                    .thenComparingInt(p -> p.getExceptions().isEmpty() ? 0 : 1));
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, original, errors);
    }

    /** Completions for the end of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int cursor = input.length();
        CommandContextBuilder<S> context = parse.getContext();
        while (context.getChild() != null && context.getChild().getStart() <= cursor) {
            context = context.getChild();
        }
        CommandNode<S> parent = context.getRootNode();
        int start = context.getStart();
        List<ParsedCommandNode<S>> nodes = context.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            ParsedCommandNode<S> parsed = nodes.get(i);
            if (parsed.end() < cursor) {
                parent = parsed.node();
                start = parsed.end() + 1;
            } else {
                start = parsed.start();
                break;
            }
        }
        CommandContext<S> built = context.build(input);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(context.getSource())) continue;
            try {
                // Each provider's future is joined in turn, so a slow one blocks this call and a
                // failed one is dropped; brigadier instead combines the futures and returns
                // without waiting.
                all.add(child.listSuggestions(built, new SuggestionsBuilder(input, Math.min(start, cursor))).join());
            } catch (CommandSyntaxException | RuntimeException ignored) {
                // A provider that fails offers nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(all));
    }
}
