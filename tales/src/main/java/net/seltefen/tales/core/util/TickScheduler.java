package net.seltefen.tales.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.seltefen.tales.SeltefenTales;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.server.MinecraftServer;

/**
 * Planificateur tick par tick.
 *
 * <p>Tout s'exécute sur le thread serveur, à la fin de chaque tick.
 *
 * <p>Une tâche répétée peut s'annuler elle-même en renvoyant {@code false}.
 */
public final class TickScheduler {

    /** Tâche planifiée : {@code true} = la répéter au prochain intervalle. */
    @FunctionalInterface
    public interface Job {
        boolean run(MinecraftServer server);
    }

    /**
     * The countdown is an int[] so that the record can stay immutable while its counter is
     * decremented in place.
     */
    private record Entry(Job job, int interval, int[] countdown) {}

    private static final List<Entry> TASKS = new ArrayList<>();
    /** Nouvelles tâches, intégrées au début du tick suivant. */
    private static final List<Entry> PENDING = new ArrayList<>();

    private TickScheduler() {}

    public static void init() {
        ServerTickEvents.END_SERVER_TICK.register(TickScheduler::tick);
        // Both lists are static, so they are cleared to keep jobs from carrying over into the next
        // server start.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            TASKS.clear();
            PENDING.clear();
        });
    }

    /** Exécute {@code action} une fois, après {@code delayTicks} ticks. */
    public static void runLater(int delayTicks, Consumer<MinecraftServer> action) {
        // A delay of 0 or less is raised to 1, so the action always runs on a later tick() call,
        // never synchronously.
        PENDING.add(new Entry(
                server -> { action.accept(server); return false; },
                Math.max(1, delayTicks),
                new int[]{Math.max(1, delayTicks)}));
    }

    /** Exécute {@code job} toutes les {@code intervalTicks} ticks tant qu'elle renvoie true. */
    public static void repeat(int intervalTicks, Job job) {
        int interval = Math.max(1, intervalTicks);
        PENDING.add(new Entry(job, interval, new int[]{interval}));
    }

    /**
     * Fait avancer un travail lourd par lots de {@code perTick} tâches chaque
     * tick. Une tâche qui lève une exception est logguée et interrompt le
     * travail ; {@code onDone} est alors appelé comme à la fin normale.
     */
    public static void batch(Iterator<Runnable> work, int perTick, Runnable onDone) {
        int n = Math.max(1, perTick);
        repeat(1, server -> {
            try {
                for (int i = 0; i < n && work.hasNext(); i++) {
                    work.next().run();
                }
            } catch (RuntimeException ex) {
                SeltefenTales.LOGGER.error("Travail par lots interrompu par une erreur", ex);
                if (onDone != null) onDone.run();
                return false;
            }
            if (!work.hasNext()) {
                if (onDone != null) onDone.run();
                return false;
            }
            return true;
        });
    }

    private static void tick(MinecraftServer server) {
        // Entries merged now are decremented on this same call. With an interval of 3, the job
        // runs on the third tick() call after the merge.
        if (!PENDING.isEmpty()) {
            TASKS.addAll(PENDING);
            PENDING.clear();
        }
        Iterator<Entry> it = TASKS.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            if (--e.countdown()[0] > 0) continue;
            // The countdown is reset before the job runs, so a job that returns true waits a full
            // interval again.
            e.countdown()[0] = e.interval();
            boolean keep;
            try {
                keep = e.job().run(server);
            } catch (RuntimeException ex) {
                // Une Job défaillante ne tue pas les autres.
                SeltefenTales.LOGGER.error("Tâche planifiée en erreur", ex);
                keep = false;
            }
            if (!keep) it.remove();
        }
    }
}
