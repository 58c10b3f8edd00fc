/** Stand-in for Minecraft 1.21.1 ServerPlayNetworkHandler: a player's connection; keeps the packets sent to it. */
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ServerPlayNetworkHandler {
    public final class_3222 field_14140;
    private final MinecraftServer server;
    private final List<class_2596<?>> sent = new ArrayList<>();
    /** The client's view of the sidebar, rebuilt from the scoreboard packets received. */
    private final Map<String, String> objectiveTitles = new LinkedHashMap<>();
    private final Map<String, NumberFormat> objectiveFormats = new LinkedHashMap<>();
    private final Map<String, Map<String, Line>> scores = new LinkedHashMap<>();
    private String sidebarObjective;

    private record Line(int score, String text) {}

    public ServerPlayNetworkHandler(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    public class_3222 method_32311() { return field_14140; }

    public MinecraftServer getServer() { return server; }

    /** The packets sent so far (oldest first). */
    public List<class_2596<?>> sentPackets() { return sent; }

    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
        if (sent.size() > 4096) sent.remove(0);
        if (packet instanceof class_2751 p) {
            if (p.getMode() == class_2751.REMOVE_MODE) {
                objectiveTitles.remove(p.getName());
                scores.remove(p.getName());
                if (p.getName().equals(sidebarObjective)) sidebarObjective = null;
            } else {
                objectiveTitles.put(p.getName(), p.getDisplayName().getString());
                if (p.getNumberFormat() != null) objectiveFormats.put(p.getName(), p.getNumberFormat());
            }
        } else if (packet instanceof class_2736 p && p.getSlot() == class_8646.field_45157) {
            sidebarObjective = p.getName().isEmpty() ? null : p.getName();
        } else if (packet instanceof class_2757 p) {
            // The number shown right of the line: the score's format, else the objective's, else the plain score.
            String number = p.numberFormat().or(() -> Optional.ofNullable(objectiveFormats.get(p.objectiveName())))
                    .map(f -> f.format(p.score()).getString()).orElse(String.valueOf(p.score()));
            scores.computeIfAbsent(p.objectiveName(), k -> new LinkedHashMap<>())
                    .put(p.scoreHolderName(), new Line(p.score(), p.display().map(class_2561::getString).orElse(p.scoreHolderName())
                            + (number.isEmpty() ? "" : " " + number)));
        } else if (packet instanceof class_9006 p) {
            Map<String, Line> m = scores.get(p.objectiveName());
            if (m != null) m.remove(p.scoreHolderName());
        }
    }

    /** The sidebar as this player sees it: the title, then the lines (with their number, if shown) by descending score; empty when none shows. */
    public List<String> sidebar() {
        List<String> out = new ArrayList<>();
        if (sidebarObjective == null || !objectiveTitles.containsKey(sidebarObjective)) return out;
        out.add(objectiveTitles.get(sidebarObjective));
        scores.getOrDefault(sidebarObjective, Map.of()).values().stream()
                .sorted((a, b) -> Integer.compare(b.score(), a.score()))
                .forEach(l -> out.add(l.text()));
        return out;
    }
}
