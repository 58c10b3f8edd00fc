package net.seltefen.tales.compat;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.seltefen.tales.SeltefenTales;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Pont d'événements NeoForge pour la protection des plots et de la capitale.
 *
 * <p>Se branche par réflexion, sans dépendre du SDK NeoForge à la compilation,
 * sur {@code net.neoforged.neoforge.common.NeoForge.EVENT_BUS} pour écouter
 * {@code BlockEvent.BreakEvent}, {@code BlockEvent.EntityPlaceEvent},
 * {@code BlockEvent.EntityMultiPlaceEvent} et {@code EntityMobGriefingEvent},
 * puis annule l'action quand la cible est protégée ({@link ProtectionHooks}).</p>
 *
 * <p>Si les classes NeoForge sont absentes, l'initialisation se désactive et
 * aucune autre fonction du mod n'est affectée.</p>
 */
public final class NeoForgeEventBridge {

    /**
     * Classes are resolved by name at runtime, so the mod loads without NeoForge. If one of these
     * names is not found, init logs a warning and leaves the bridge inactive.
     */
    private static final String NEOFORGE = "net.neoforged.neoforge.common.NeoForge";
    private static final String BREAK = "net.neoforged.neoforge.event.level.BlockEvent$BreakEvent";
    private static final String PLACE = "net.neoforged.neoforge.event.level.BlockEvent$EntityPlaceEvent";
    private static final String MULTI_PLACE = "net.neoforged.neoforge.event.level.BlockEvent$EntityMultiPlaceEvent";
    private static final String MOB_GRIEF = "net.neoforged.neoforge.event.entity.EntityMobGriefingEvent";

    /** Cache des méthodes réfléchies (clé : classe#nomMethode). */
    private static final Map<String, Method> METHODS = new ConcurrentHashMap<>();
    /**
     * Set only after all four listeners are registered. If a later listen() fails, the listeners
     * already added stay subscribed while this stays false.
     */
    private static boolean active;

    private NeoForgeEventBridge() {
    }

    /** Vrai si le pont a pu s'abonner. */
    public static boolean isActive() {
        return active;
    }

    public static void init() {
        // When disabled in config, no NeoForge class is looked up at all.
        if (!SeltefenTales.config().compat.neoforgeEventBridge) {
            return;
        }
        Class<?> neoForge;
        try {
            // Missing class is the normal Fabric-only case, so it is logged at info level, not
            // warn.
            neoForge = Class.forName(NEOFORGE);
        } catch (ClassNotFoundException e) {
            // Serveur Fabric pur : rien à faire.
            SeltefenTales.LOGGER.info("Bus NeoForge absent : pont d'événements inactif (serveur Fabric).");
            return;
        }
        try {
            // EVENT_BUS is a static field, hence get(null).
            Object bus = neoForge.getField("EVENT_BUS").get(null);
            Method addListener = bus.getClass().getMethod("addListener", Class.class, Consumer.class);
            listen(bus, addListener, BREAK, NeoForgeEventBridge::onBreak);
            listen(bus, addListener, PLACE, NeoForgeEventBridge::onPlace);
            listen(bus, addListener, MULTI_PLACE, NeoForgeEventBridge::onMultiPlace);
            listen(bus, addListener, MOB_GRIEF, NeoForgeEventBridge::onMobGrief);
            active = true;
            SeltefenTales.LOGGER.info(
                    "Pont d'événements NeoForge actif : casse/pose de blocs par d'autres mods soumises aux protections.");
        } catch (Throwable t) {
            // Any failure after the bus is found is logged and swallowed, so mod startup
            // continues.
            SeltefenTales.LOGGER.warn("Pont d'événements NeoForge indisponible : {}", t.toString());
        }
    }

    private static void listen(Object bus, Method addListener, String eventClass, Consumer<Object> handler)
            throws Exception {
        // A missing event class throws here, and the exception propagates to init's catch.
        Class<?> type = Class.forName(eventClass);
        addListener.invoke(bus, type, handler);
    }

    // --- handlers ----------------------------------------------------------

    private static void onBreak(Object event) {
        // BlockEvent.getLevel() / .getPos()  (héritées de BlockEvent)
        Object level = call(event, "getLevel");
        Object pos = call(event, "getPos");
        // If getPlayer is missing or returns null, deny sees no actor, and protected plots and
        // capital zones refuse the break.
        Object player = call(event, "getPlayer"); // BreakEvent expose getPlayer()
        deny(event, level, pos, player);
    }

    private static void onPlace(Object event) {
        Object level = call(event, "getLevel");
        Object pos = call(event, "getPos");
        // EntityPlaceEvent.getEntity() : joueur ou entité non-joueur
        Object entity = call(event, "getEntity");
        deny(event, level, pos, entity);
    }

    private static void onMultiPlace(Object event) {
        Object level = call(event, "getLevel");
        Object entity = call(event, "getEntity");
        // One event covers several positions, so each replaced block's position is checked.
        Object snapshots = call(event, "getReplacedBlockSnapshots");
        // If the call fails or yields something other than a List, nothing is checked and the
        // placement proceeds.
        if (!(snapshots instanceof List<?> list)) {
            return;
        }
        for (Object snapshot : list) {
            // The first protected position cancels the whole placement. The remaining snapshots
            // are not examined.
            if (deny(event, level, call(snapshot, "getPos"), entity)) {
                return; // déjà annulé
            }
        }
    }

    private static void onMobGrief(Object event) {
        // On désactive canGrief quand la position de l'entité est protégée.
        Object entity = call(event, "getEntity");
        // Only entities in a server level are checked. Anything else keeps its grief permission.
        if (!(entity instanceof class_1297 e) || !(e.method_37908() instanceof class_3218 level)) {
            return;
        }
        // Protection is judged at the entity's own block position, not at the blocks it would
        // change.
        if (!ProtectionHooks.denyMobGrief(level, e.method_24515())) {
            return;
        }
        try {
            // setCanGrief(false) is tried first, then setResult(DENY). If both fail, the event is
            // left unchanged.
            event.getClass().getMethod("setCanGrief", boolean.class).invoke(event, false);
        } catch (Throwable t) {
            // Repli : résultat DENY.
            try {
                Class<?> result = Class.forName("net.neoforged.bus.api.Event$Result");
                Object deny = Enum.valueOf((Class<Enum>) result.asSubclass(Enum.class), "DENY");
                event.getClass().getMethod("setResult", result).invoke(event, deny);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Évalue la protection et annule l'event si refusé. Retourne vrai si annulé.
     *
     * @param event  l'event NeoForge en cours (reçoit {@code setCanceled(true)})
     * @param level  niveau (attendu {@link class_3218})
     * @param pos    position ciblée
     * @param actor  entité responsable (joueur ou non-joueur) ou null
     */
    private static boolean deny(Object event, Object level, Object pos, Object actor) {
        // Client levels or unexpected position types are let through.
        if (!(level instanceof class_3218 serverLevel) || !(pos instanceof class_2338 blockPos)) {
            return false;
        }
        // Actors that are not entities count as null, which plot and capital rules treat as having
        // no player.
        class_1297 entity = actor instanceof class_1297 e ? e : null;
        if (!ProtectionHooks.denyBlockChange(serverLevel, blockPos, entity)) {
            return false;
        }
        try {
            // Returns true only if cancelling succeeded. A failed cancel reports false, so
            // multi-placement goes on checking the next positions.
            event.getClass().getMethod("setCanceled", boolean.class).invoke(event, true);
            return true;
        } catch (Throwable t) {
            SeltefenTales.LOGGER.warn("Impossible d'annuler {} : {}", event.getClass().getSimpleName(), t.toString());
            return false;
        }
    }

    /** Appelle {@code target.name()} par réflexion (méthode d'instance publique). */
    private static Object call(Object target, String name) {
        // A null target yields null, so chained calls on missing values end as null instead of
        // throwing.
        if (target == null) {
            return null;
        }
        try {
            // The key uses the runtime class name, e.g. "...BlockEvent$BreakEvent#getPos".
            // ConcurrentHashMap stores nothing when the function returns null, so missing methods
            // are looked up again on every call.
            Method m = METHODS.computeIfAbsent(target.getClass().getName() + "#" + name, key -> {
                try {
                    Method method = target.getClass().getMethod(name);
                    // Needed for invoke to work when a public method is declared on a non-public
                    // class.
                    method.setAccessible(true);
                    return method;
                } catch (NoSuchMethodException e) {
                    return null;
                }
            });
            return m == null ? null : m.invoke(target);
        } catch (Throwable t) {
            // Any reflection failure, including an exception thrown by the method itself, becomes
            // null.
            return null;
        }
    }

}
