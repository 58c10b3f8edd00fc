/** Stand-in for Minecraft 1.21.1 ProfileComponent (class_9296): the player profile shown by a player head. */
package net.minecraft;

import com.mojang.authlib.GameProfile;
import com.mojang.serialization.Codec;

import java.util.UUID;

public record class_9296(GameProfile gameProfile) {
    /** Stored as {name, id} with the UUID as four ints; only the name is required on read. */
    public static final Codec<class_9296> CODEC = Codecs.xmap(Codecs.NBT_COMPOUND, class_9296::fromNbt, class_9296::toNbt);

    public String name() {
        return gameProfile.getName();
    }

    public UUID id() {
        return gameProfile.getId();
    }

    private class_2487 toNbt() {
        class_2487 nbt = new class_2487();
        if (gameProfile.getName() != null) nbt.method_10582("name", gameProfile.getName());
        UUID id = gameProfile.getId();
        if (id != null) {
            long m = id.getMostSignificantBits();
            long l = id.getLeastSignificantBits();
            nbt.method_10539("id", new int[]{(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
        }
        return nbt;
    }

    private static class_9296 fromNbt(class_2487 nbt) {
        int[] a = nbt.method_10561("id");
        UUID id = a.length == 4
                ? new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL))
                : null;
        String name = nbt.contains("name") ? nbt.method_10558("name") : null;
        return new class_9296(new GameProfile(id, name));
    }
}
