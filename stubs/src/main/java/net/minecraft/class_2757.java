/** Stand-in for Minecraft 1.21.1 ScoreboardScoreUpdateS2CPacket (class_2757): one score line of an objective. */
package net.minecraft;

import java.util.Optional;

public record class_2757(String scoreHolderName, String objectiveName, int score, Optional<class_2561> display,
                         Optional<NumberFormat> numberFormat) implements class_2596<Object> {
}
