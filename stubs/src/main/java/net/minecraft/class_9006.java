/** Stand-in for Minecraft 1.21.1 ScoreboardScoreResetS2CPacket (class_9006): removes one score holder's line. */
package net.minecraft;

public record class_9006(String scoreHolderName, String objectiveName) implements class_2596<Object> {
}
