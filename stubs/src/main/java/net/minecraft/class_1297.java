/** Stand-in for Minecraft 1.21.1 Entity (class_1297): only the members this mod and the console call. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class class_1297 implements class_2165 {
    private final class_1299<?> type;
    protected class_1937 world;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yaw, pitch;
    private boolean removed;
    private boolean sneaking;
    private final Set<String> commandTags = new LinkedHashSet<>();

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> getType() { return type; }

    public UUID method_5667() { return uuid; }

    public void setUuid(UUID uuid) { this.uuid = uuid; }

    public String getNameString() { return type == null ? "entity" : type.getId(); }

    public class_1937 method_37908() { return world; }

    public void setWorld(class_1937 world) { this.world = world; }

    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }

    public DynamicRegistryManager method_56673() { return DynamicRegistryManager.INSTANCE; }

    public class_243 method_19538() { return new class_243(x, y, z); }

    public double getX() { return x; }
    public double method_23318() { return y; }
    public double getZ() { return z; }

    public int method_31477() { return (int) Math.floor(x); }
    public int method_31479() { return (int) Math.floor(z); }

    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }

    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setRotation(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = Math.max(-90f, Math.min(90f, pitch));
    }

    /** refreshPositionAndAngles. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        setPosition(x, y, z);
        setRotation(yaw, pitch);
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean method_5715() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public Set<String> method_5752() { return commandTags; }

    public boolean method_5780(String tag) {
        return commandTags.size() < 1024 && commandTags.add(tag);
    }

    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world != null) world.removeEntity(this);
    }

    public boolean method_31481() { return removed; }

    public int getPermissionLevel() { return 0; }

    public boolean method_5687(int level) { return getPermissionLevel() >= level; }

    /**
     * Zero here unless a subclass overrides it; the game takes it from the entity's dimensions.
     */
    public double getStandingEyeHeight() { return 0; }

    public class_243 getEyePos() { return new class_243(x, y + getStandingEyeHeight(), z); }

    /** The unit vector the entity looks along (yaw 0 faces +z, positive pitch looks down). */
    public class_243 getRotationVector() {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        return new class_243(-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr));
    }

    /** raycast: the first block along the look vector within maxDistance, or a miss. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // tickDelta is ignored here; the game uses it to place the eye between the last and
        // current tick's positions.
        return world.raycastBlock(getEyePos(), getRotationVector(), maxDistance, includeFluids);
    }

    /** getCommandSource: commands run as this entity, at its position and permission level. */
    public class_2168 method_5671() {
        return new class_2168(this, method_19538(), world instanceof class_3218 sw ? sw : null, getPermissionLevel(),
                getNameString(), method_5682(), this);
    }

    @Override
    public void method_43496(class_2561 message) {}

    @Override
    public boolean method_9200() { return false; }

    @Override
    public boolean method_9202() { return false; }

    @Override
    public boolean method_9201() { return false; }

    /** readNbt: position, rotation, tags and UUID, then the entity's own data. */
    public void method_5651(class_2487 nbt) {
        // Only position, rotation, tags and UUID are read here; the game's readNbt also restores
        // motion, fall distance, fire and air.
        if (nbt.method_10541().contains("Pos")) {
            class_2499 pos = nbt.method_10554("Pos", 6);
            // Taken as read here; the game clamps the coordinates to a fixed world range.
            setPosition(num(pos, 0), num(pos, 1), num(pos, 2));
        }
        if (nbt.method_10541().contains("Rotation")) {
            class_2499 rot = nbt.method_10554("Rotation", 5);
            setRotation((float) num(rot, 0), (float) num(rot, 1));
        }
        if (nbt.method_10541().contains("Tags")) {
            class_2499 tags = nbt.method_10554("Tags", 8);
            commandTags.clear();
            // Every tag is kept here; the game keeps at most the first 1024.
            for (int i = 0; i < tags.size(); i++) commandTags.add(tags.getString(i));
        }
        if (nbt.method_10541().contains("UUID")) {
            int[] a = nbt.method_10561("UUID");
            if (a.length == 4) uuid = new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
        }
        readCustomDataFromNbt(nbt);
    }

    /** writeNbt: the counterpart of readNbt, with the type id. */
    public class_2487 writeNbt(class_2487 nbt) {
        nbt.method_10582("id", type.getId());
        class_2499 pos = new class_2499();
        pos.add(class_2489.method_23241(x));
        pos.add(class_2489.method_23241(y));
        pos.add(class_2489.method_23241(z));
        nbt.method_10566("Pos", pos);
        class_2499 rot = new class_2499();
        rot.add(class_2494.method_23244(yaw));
        rot.add(class_2494.method_23244(pitch));
        nbt.method_10566("Rotation", rot);
        class_2499 tags = new class_2499();
        for (String t : commandTags) tags.add(NbtString.of(t));
        nbt.method_10566("Tags", tags);
        long m = uuid.getMostSignificantBits(), l = uuid.getLeastSignificantBits();
        nbt.method_10539("UUID", new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
        writeCustomDataToNbt(nbt);
        return nbt;
    }

    private static double num(class_2499 list, int i) {
        return i < list.size() && list.get(i) instanceof AbstractNbtNumber n ? n.doubleValue() : 0;
    }

    protected void readCustomDataFromNbt(class_2487 nbt) {}

    protected void writeCustomDataToNbt(class_2487 nbt) {}
}
