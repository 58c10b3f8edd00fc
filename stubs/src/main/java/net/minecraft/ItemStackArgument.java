/** Stand-in for Minecraft 1.21.1 ItemStackArgument: a parsed item with its component changes, made into stacks on demand. */
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class ItemStackArgument {
    private final class_1792 item;
    private final class_9326 changes;

    /** changes is null when no component block was given. */
    public ItemStackArgument(class_1792 item, class_9326 changes) {
        this.item = item;
        this.changes = changes;
    }

    /** A stack of amount items with the parsed components; with checkOverstack, more than a full stack is refused. */
    public class_1799 method_9781(int amount, boolean checkOverstack) throws CommandSyntaxException {
        class_1799 stack = new class_1799(item, amount);
        if (changes != null) stack.applyChanges(changes);
        if (checkOverstack && amount > stack.method_7914()) {
            throw new SimpleCommandExceptionType(class_2561.method_43470("Can't give more than " + stack.method_7914()
                    + " of " + class_7923.field_41178.method_10221(item))).create();
        }
        return stack;
    }
}
