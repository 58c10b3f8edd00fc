/** Stand-in for Minecraft 1.21.1 PlayerEntity (class_1657): profile, inventory, hands and the open menu. */
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

public class class_1657 extends LivingEntity {
    private final GameProfile profile;
    private final class_1661 inventory;
    public final PlayerScreenHandler field_7498;
    public ScreenHandler currentScreenHandler;
    private int syncId;
    private boolean creative;

    public class_1657(class_1937 world, GameProfile profile) {
        super(class_1299.PLAYER, world);
        this.profile = profile;
        this.uuid = profile.getId();
        this.inventory = new class_1661(this);
        this.field_7498 = new PlayerScreenHandler(inventory);
        this.currentScreenHandler = field_7498;
    }

    public GameProfile method_7334() { return profile; }

    @Override
    public String getNameString() { return profile.getName(); }

    public class_1661 method_31548() { return inventory; }

    @Override
    public double getStandingEyeHeight() { return method_5715() ? 1.27 : 1.62; }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.getMainHandStack() : inventory.field_7544.get(0);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.field_7547.set(inventory.field_7545, stack);
        else inventory.field_7544.set(0, stack);
    }

    public boolean method_7337() { return creative; }

    public void setCreative(boolean creative) { this.creative = creative; }

    public Scoreboard method_7327() {
        return world.method_8503() != null ? world.method_8503().method_3845() : new Scoreboard();
    }

    /** sendMessage: shown in chat or, with actionBar, above the hotbar. */
    public void method_7353(class_2561 message, boolean actionBar) {}

    /** openHandledScreen: closes any open menu, then opens the factory's menu under a new sync id. */
    public OptionalInt method_17355(NamedScreenHandlerFactory factory) {
        if (factory == null) return OptionalInt.empty();
        if (currentScreenHandler != field_7498) method_7346();
        syncId = syncId % 100 + 1;
        ScreenHandler handler = factory.createMenu(syncId, inventory, this);
        if (handler == null) return OptionalInt.empty();
        currentScreenHandler = handler;
        onMenuOpened(handler, factory.getDisplayName());
        return OptionalInt.of(syncId);
    }

    protected void onMenuOpened(ScreenHandler handler, class_2561 title) {}

    /** closeHandledScreen: the open menu's onClosed runs and the player's own inventory is current again. */
    public void method_7346() {
        ScreenHandler open = currentScreenHandler;
        currentScreenHandler = field_7498;
        if (open != field_7498) open.method_7595(this);
    }

    /** dropItem: the stack becomes an item entity at the player's eyes. */
    public ItemEntity method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        ItemEntity item = class_1299.ITEM.method_5883(world);
        class_243 eye = getEyePos();
        item.setPosition(eye.field_1352, eye.field_1351 - 0.3, eye.field_1350);
        item.setStack(stack);
        world.method_8649(item);
        return item;
    }
}
