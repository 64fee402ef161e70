package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

/**
 * Stand-in for Brigadier's com.mojang.brigadier.CommandDispatcher: registers literal and argument nodes and runs a
 * typed command line (without the leading '/') against them. Literals are tried before arguments; the first full
 * match whose last node has a command runs.
 */
public class CommandDispatcher<S> {
    public static final String ARGUMENT_SEPARATOR = " ";
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        // Returns the tree's node, which after a merge is the earlier one, while Brigadier returns
        // the new build.
        return root.getChild(build.getName()) instanceof LiteralCommandNode<S> merged ? merged : build;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    public int execute(StringReader input, S source) throws CommandSyntaxException {
        String line = input.getString();
        CommandContextBuilder<S> found = parseNodes(root, new StringReader(input), new CommandContextBuilder<>(source));
        if (found == null) {
            StringReader at = new StringReader(input);
            // Brigadier instead reports the failing argument's own error at its cursor position.
            throw CommandSyntaxException.create(line.isBlank() ? "Unknown command" : "Unknown or incomplete command", at);
        }
        return found.getCommand().run(found.build(line));
    }

    /** Whether the line parses to a runnable command for the source (no command runs). */
    public boolean canExecute(String input, S source) {
        return parseNodes(root, new StringReader(input), new CommandContextBuilder<>(source)) != null;
    }

    private CommandContextBuilder<S> parseNodes(CommandNode<S> node, StringReader reader, CommandContextBuilder<S> context) {
        java.util.List<CommandNode<S>> ordered = new java.util.ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) if (child instanceof LiteralCommandNode) ordered.add(child);
        for (CommandNode<S> child : node.getChildren()) if (!(child instanceof LiteralCommandNode)) ordered.add(child);
        // Redirects are not followed here, and a failed literal path falls back to argument
        // siblings, unlike Brigadier.
        for (CommandNode<S> child : ordered) {
            if (!child.canUse(context.getSource())) continue;
            StringReader r = new StringReader(reader);
            CommandContextBuilder<S> c = context.copy();
            try {
                child.parse(r, c);
                if (r.canRead() && r.peek() != ARGUMENT_SEPARATOR_CHAR) continue;
            } catch (CommandSyntaxException | RuntimeException e) {
                continue;
            }
            if (!r.canRead()) {
                if (child.getCommand() != null) return c.withCommand(child.getCommand());
                continue;
            }
            r.skip();
            CommandContextBuilder<S> deeper = parseNodes(child, r, c);
            if (deeper != null) return deeper;
        }
        return null;
    }

    /**
     * The restricted flag is ignored and unusable nodes are always left out, which Brigadier does
     * only when it is true.
     */
    public String[] getAllUsage(CommandNode<S> node, S source, boolean restricted) {
        java.util.List<String> out = new java.util.ArrayList<>();
        usage(node, source, "", out);
        return out.toArray(String[]::new);
    }

    private void usage(CommandNode<S> node, S source, String prefix, java.util.List<String> out) {
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            String path = prefix.isEmpty() ? child.getUsageText() : prefix + ARGUMENT_SEPARATOR + child.getUsageText();
            if (child.getCommand() != null) out.add(path);
            usage(child, source, path, out);
        }
    }
}
