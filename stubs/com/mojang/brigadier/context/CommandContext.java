// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Brigadier's immutable context, which a CommandContextBuilder makes, this one is filled in
 * place while parsing.
 */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments = new LinkedHashMap<>();
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private Command<S> command;

    public CommandContext(S source, String input) { this.source = source; this.input = input; }

    public S getSource() { return source; }
    public Command<S> getCommand() { return command; }
    public List<ParsedCommandNode<S>> getNodes() { return Collections.unmodifiableList(nodes); }
    public boolean hasNodes() { return !nodes.isEmpty(); }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        // int.class or another primitive class always fails here, because isInstance is false for
        // primitives; Brigadier maps it to its wrapper class first.
        if (!clazz.isInstance(value)) throw new IllegalArgumentException("Argument '" + name + "' is " + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        return clazz.cast(value);
    }

    // Plumbing for the parser: a context grows as nodes are parsed; copies let branches be tried apart.
    public CommandContext<S> copy() {
        CommandContext<S> c = new CommandContext<>(source, input);
        c.arguments.putAll(arguments);
        c.nodes.addAll(nodes);
        c.command = command;
        return c;
    }
    public void addNode(CommandNode<S> node, StringRange range) { nodes.add(new ParsedCommandNode<>(node, range)); }
    public void addArgument(String name, Object value) { arguments.put(name, value); }
    public void setCommand(Command<S> command) { this.command = command; }
}
