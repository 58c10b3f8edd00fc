/** Stand-in for Minecraft 1.21.1 SimpleNamedScreenHandlerFactory (class_747): a factory with a title. */
package net.minecraft;

public final class class_747 implements NamedScreenHandlerFactory {
    private final ScreenHandlerFactory factory;
    private final class_2561 name;

    public class_747(ScreenHandlerFactory factory, class_2561 name) {
        this.factory = factory;
        this.name = name;
    }

    @Override
    public class_2561 getDisplayName() { return name; }

    @Override
    public ScreenHandler createMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return factory.createMenu(syncId, playerInventory, player);
    }
}
