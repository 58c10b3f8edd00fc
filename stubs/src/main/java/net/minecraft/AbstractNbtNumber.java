/** Stand-in for Minecraft 1.21.1 AbstractNbtNumber: base of the numeric NBT values. */
package net.minecraft;

public abstract class AbstractNbtNumber implements NbtElement {
    public abstract Number numberValue();

    /**
     * Truncates float and double values toward zero, -1.5 giving -1, where Minecraft floors to -2.
     */
    public int intValue() {
        return numberValue().intValue();
    }

    public long longValue() {
        return numberValue().longValue();
    }

    public byte byteValue() {
        return numberValue().byteValue();
    }

    public short shortValue() {
        return numberValue().shortValue();
    }

    public float floatValue() {
        return numberValue().floatValue();
    }

    public double doubleValue() {
        return numberValue().doubleValue();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((AbstractNbtNumber) o).numberValue().equals(numberValue());
    }

    @Override
    public int hashCode() {
        return numberValue().hashCode();
    }
}
