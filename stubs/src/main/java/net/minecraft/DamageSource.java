/** Stand-in for Minecraft 1.21.1 DamageSource: where damage came from. */
package net.minecraft;

public class DamageSource {
    private final String type;
    private final class_1297 attacker;

    public DamageSource(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }

    public String getType() { return type; }

    /** getAttacker: the entity responsible, or null. */
    public class_1297 method_5529() { return attacker; }
}
