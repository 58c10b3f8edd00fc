package net.seltefen.tales.compat;

/** Console lines shared by the compat tests: plot anges-1 on x/z 0..9, capital zone of the Anges on 40..49, Bob a plain player. */
final class Zones {
    static final String[] SETUP = {"join Admin", "op Admin 4", "/tailes wand",
            "attack 0 64 0", "use 9 64 9", "/tailes faction anges plot create",
            "attack 40 64 40", "use 49 64 49", "/tailes faction anges zone set", "join Bob"};

    private Zones() {
    }
}
