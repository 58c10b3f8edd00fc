/*
 * Drives the economy mostly through console and chat commands on one host, started once in
 * start(). That host gets a config with a starting balance of 100, two added currencies beside the
 * bootstrapped or, an op with the client mod and a vanilla player. The tests mostly create players
 * under fresh names, but Ada and Bob are shared, so their balances carry over between tests. The
 * helpers rewrite config keys in place, run console lines, assert that texts are present, filter
 * lines by prefix and compute offline UUIDs.
 */
package net.seltefen.tales.economy;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.server.MinecraftServer;
import net.seltefen.tales.TestHost;
import net.seltefen.tales.api.ETServices;
import net.seltefen.tales.api.economy.EconomyApi;
import net.seltefen.tales.economy.net.WalletActionPayload;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Économie depuis la console : or (amorcé), diamant (tier 2) et argent (tier 3), joueurs client et vanilla. */
class EconomyTest {

    static TestHost t;
    /**
     * Config text as written at first start, restored by job11 after it rewrites many keys.
     */
    static String original;

    @BeforeAll
    static void start() throws Exception {
        t = TestHost.start();
        original = Files.readString(config());
        // startingBalance is raised before the reload so every player joining later starts with
        // 100 in each currency.
        config("\"startingBalance\": 100");
        // argent gets tier 3 and diamant tier 2, next to or at tier 1. "tick 20" lets the joins
        // settle before any test runs.
        t.run("console /tailes reload",
                "console /currency add argent minecraft:iron_ingot 3",
                "console /currency add diamant minecraft:diamond 2",
                "join Ada client fr_fr", "op Ada 4", "join Bob vanilla", "tick 20");
    }

    static Path config() {
        return t.file("config/tailes/config.json");
    }

    /** Remplace chaque {@code "clé": valeur} donné dans config.json. */
    static void config(String... entries) throws Exception {
        String s = Files.readString(config());
        for (String e : entries) {
            // The key is everything before the first colon, quotes included, for example
            // "\"maxTier\"". That matches only keys written as "key": value.
            String key = e.substring(0, e.indexOf(':'));
            // Only the first match changes. The pattern runs from the key to the next comma or
            // line break. Quoting makes regex characters in the key, and $ or \ in the
            // replacement, count literally.
            s = s.replaceFirst(java.util.regex.Pattern.quote(key) + ": [^,\\n]*", java.util.regex.Matcher.quoteReplacement(e));
        }
        Files.writeString(config(), s);
    }

    static List<String> run(String... lines) {
        return t.run(lines);
    }

    /**
     * Checks each text separately, and the failure message shows the whole output one line per
     * line.
     */
    static void has(List<String> out, String... texts) {
        for (String text : texts) assertTrue(TestHost.has(out, text), () -> "« " + text + " » absent de :\n" + String.join("\n", out));
    }

    /**
     * Lines starting with the prefix, in output order.
     */
    static List<String> only(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).toList();
    }

    static UUID uuid(String name) {
        return MinecraftServer.offlineUuid(name);
    }

    @Test
    void job1_2_3_bootstrapJoinThenSyncByTier() {
        // Logged at first start because no economy file existed.
        has(t.all(), "Aucune devise : devise par défaut « or » (lingot d'or, tier 1) créée.");
        // Ten ticks after joining, the vanilla player has no sidebar yet. Ten more and it shows
        // the title, then or, diamant and argent at 100, in tier order 1, 2, 3.
        List<String> out = run("join Cy vanilla", "tick 10", "sidebar");
        has(out, "Cy sees no sidebar");
        out = run("tick 10", "sidebar");
        assertEquals(List.of("[Cy sidebar] Seltefen", "[Cy sidebar] Or : 100", "[Cy sidebar] Diamant : 100",
                "[Cy sidebar] Argent : 100"), only(out, "[Cy sidebar]"));
        // A client-mod player gets HUD text lines instead of the scoreboard sidebar, in the same
        // currency order.
        out = run("join Cid client fr_fr", "tick 21", "render", "sidebar");
        assertEquals(List.of("[Cid client]   text (368,7) #FFFFFF \"Or 100\"",
                "[Cid client]   text (338,25) #FFFFFF \"Diamant 100\"",
                "[Cid client]   text (344,43) #FFFFFF \"Argent 100\""), only(out, "[Cid client]   text"));
        has(out, "Cid sees no sidebar");
    }

    @Test
    void job4_pay() {
        // Quin joins and leaves, so he is known but offline when paid 30 diamant, and shows 100 +
        // 30 = 130 after rejoining. Without a currency name /pay uses Or: 100 − 5 = 95. Paying
        // oneself, an unknown player, 500 argent against 100, an unknown currency and a zero
        // amount are each rejected, the last by the argument parser.
        List<String> out = run("join Quin vanilla", "leave Quin", "join Pia vanilla", "join Rex client fr_fr",
                "as Pia", "/pay Quin 30 diamant", "/pay Rex 5", "/pay Nobody 5", "/pay Pia 5", "/pay Rex 500 argent",
                "/pay Rex 5 cuivre", "/pay Rex 0", "join Quin vanilla", "/balance");
        has(out, "[Pia] [Tailes] Vous avez envoyé 30 Diamant à Quin. Nouveau solde : 70 Diamant.",
                "[Rex] [Tailes] Pia vous a envoyé 5 Or.", "[Pia] [Tailes] Vous avez envoyé 5 Or à Rex. Nouveau solde : 95 Or.",
                "[Pia] [Tailes] Joueur introuvable : Nobody.", "[Pia] [Tailes] Vous ne pouvez pas vous payer vous-même.",
                "[Pia] [Tailes] Solde insuffisant : 100 Argent (requis : 500 Argent).",
                "[Pia] [Tailes] Devise inconnue : cuivre. Voir /currency list.",
                "[Pia] Long must not be less than 1, found 0", "[Quin]   Diamant : 130");
    }

    @Test
    void job5_balanceAliases() {
        // Four own-balance aliases, two lookups of another player and one unknown name.
        List<String> out = run("join Val vanilla", "/balance", "/bal", "/wallet", "/money", "/balance Ada", "/bal Ada", "/bal Nobody");
        assertEquals(4, only(out, "[Val] [Tailes] Vos soldes :").size(), out::toString);
        assertEquals(2, only(out, "[Val] [Tailes] Soldes de Ada :").size(), out::toString);
        has(out, "[Val]   Argent : 100", "[Val] [Tailes] Joueur introuvable : Nobody.");
        // For a client-mod player every alias opens WalletScreen and sends no chat balance.
        for (String alias : List.of("/balance", "/bal", "/wallet", "/money")) {
            out = run("join Cal client fr_fr", alias, "screen", "press Fermer");
            has(out, "[Cal client] Screen WalletScreen \"Portefeuille\"");
            assertFalse(TestHost.has(out, "[Cal] [Tailes] Vos soldes"));
        }
    }

    @Test
    void job6_dailyOncePerCooldown() {
        // The first claim pays 100 Or, for 100 + 100 = 200. The second, inside the cooldown, is
        // refused.
        List<String> out = run("join Dax vanilla", "/daily", "/daily", "/balance");
        has(out, "[Dax] [Tailes] Récompense quotidienne : 100 Or. À demain !",
                "[Dax] [Tailes] Récompense déjà récupérée. Revenez dans ", "[Dax]   Or : 200");
        // 24 h moins le temps écoulé depuis la réclamation : "23 h" (ou "24 h" dans la même milliseconde).
        assertTrue(TestHost.has(out, "Revenez dans 23 h.") || TestHost.has(out, "Revenez dans 24 h."), out::toString);
    }

    @Test
    void job7_8_physicalWithdrawDeposit() {
        // Withdrawing 10 Or as items leaves 90, and depositing 4 gives 94. Without an amount,
        // deposit takes all marked currency items: the 6 left give 100. The second deposit finds
        // none, because the 3 given ingots carry no tailes:currency marker. 2304 stone is 36
        // stacks of 64, enough to take every free slot, so withdrawing 1 fails.
        List<String> out = run("join Phy vanilla", "/wallet withdraw or 10", "/wallet deposit or 4",
                "give minecraft:gold_ingot 3", "/wallet deposit or", "/wallet deposit or", "/wallet withdraw or 0",
                "/wallet withdraw cuivre 3", "give minecraft:stone 2304", "/wallet withdraw or 1", "/balance");
        has(out, "[Phy] [Tailes] Retrait de 10 Or en objets. Solde : 90 Or.", "[Phy] [Tailes] Dépôt de 4 Or. Solde : 94 Or.",
                // les 3 lingots sans marque tailes:currency restent
                "[Phy] [Tailes] Dépôt de 6 Or. Solde : 100 Or.",
                "[Phy] [Tailes] Aucun objet de monnaie « or » dans votre inventaire.",
                "[Phy] Long must not be less than 1, found 0", "[Phy] [Tailes] Devise inconnue : cuivre. Voir /currency list.",
                "[Phy] [Tailes] Inventaire insuffisant : 1 emplacement(s) libre(s) requis.", "[Phy]   Or : 100");
    }

    @Test
    void job9_currencyAdminSavedAndSynced() throws Exception {
        Path file = t.file("world/tailes/economy.json");
        // The currency added by the op is saved to economy.json at once, with no save command. The
        // console gives the vanilla player 9 of it.
        List<String> out = run("join Sid vanilla", "tick 21", "as Ada", "/currency add emeraude minecraft:emerald 2",
                "console /tailes eco give Sid emeraude 9", "as Sid", "sidebar");
        has(out, "[Ada] [Tailes] Devise « emeraude » ajoutée (tier 2, icône : Emerald).");
        // The sidebar puts the tier-2 Emeraude between Diamant (tier 2) and Argent (tier 3).
        assertEquals(List.of("[Sid sidebar] Seltefen", "[Sid sidebar] Or : 100", "[Sid sidebar] Diamant : 100",
                "[Sid sidebar] Emeraude : 9", "[Sid sidebar] Argent : 100"), only(out, "[Sid sidebar]"));
        assertTrue(Files.readString(file).contains("\"emeraude\""));
        // The second identical tier change only reports that the currency is already at tier 4. At
        // tier 4 it moves to the last sidebar line, index 4 after the title.
        out = run("as Ada", "/currency tier emeraude 4", "/currency tier emeraude 4", "/currency list", "as Sid", "sidebar");
        has(out, "[Ada] [Tailes] Devise « emeraude » : tier 4.", "[Ada] [Tailes] La devise « emeraude » est déjà au tier 4.",
                "[Ada]   [tier 4] emeraude — icône : Emerald");
        assertEquals("[Sid sidebar] Emeraude : 9", only(out, "[Sid sidebar]").get(4));
        // The non-op's /currency remove fails with an argument error. The uppercase name and the
        // unknown item are rejected. The op's removal clears the balances, the sidebar line and
        // the file entry, and a second removal reports an unknown currency.
        out = run("/currency remove emeraude", "as Ada", "/currency add Bad minecraft:emerald 2",
                "/currency add bad minecraft:nope 2", "/currency remove emeraude", "as Sid", "sidebar");
        has(out, "[Sid] Incorrect argument for command", "[Ada] [Tailes] Nom de devise invalide",
                "[Ada] Unknown item 'minecraft:nope'", "[Ada] [Tailes] Devise « emeraude » supprimée, ainsi que tous les soldes associés.");
        assertEquals(4, only(out, "[Sid sidebar]").size());
        assertFalse(Files.readString(file).contains("emeraude"));
        has(run("as Ada", "/currency remove emeraude"), "[Ada] [Tailes] Devise inconnue : emeraude.");
    }

    @Test
    void job10_adminBalances() {
        // Starting at 100 Or: give 50 gives 150, take 30 gives 120, set gives 7. Taking 500 from 7
        // and giving 0 are refused, the second with the full allowed range. An unknown player is
        // refused as well. The op setting their own balance gets no notification.
        List<String> out = run("join Eco vanilla", "as Ada", "/tailes eco give Eco or 50", "/tailes eco take Eco or 30",
                "/tailes eco set Eco or 7", "/tailes eco take Eco or 500", "/tailes eco give Eco or 0",
                "/tailes eco set Nobody or 5", "/tailes eco set Ada argent 100");
        has(out, "[Eco] [Tailes] Un administrateur a modifié votre solde : 150 Or.", "[Ada] [Tailes] Solde de Eco : 120 Or.",
                "[Eco] [Tailes] Un administrateur a modifié votre solde : 7 Or.",
                "[Ada] [Tailes] Solde insuffisant : 7 Or (requis : 500 Or).",
                "[Ada] [Tailes] Montant invalide : 1 à 1\u202f000\u202f000\u202f000\u202f000.", "[Ada] [Tailes] Joueur introuvable : Nobody.",
                "[Ada] [Tailes] Solde de Ada : 100 Argent.");
        assertFalse(TestHost.has(out, "[Ada] [Tailes] Un administrateur"));
        // The same change from the console does notify the player, even though the value stays
        // 100.
        has(run("console /tailes eco set Ada argent 100"), "[Ada] [Tailes] Un administrateur a modifié votre solde : 100 Argent.");
        // A vanilla player without op level sees the admin command as unknown.
        has(run("as Eco", "/tailes eco give Eco or 5"), "[Eco] Unknown or incomplete command");
    }

    @Test
    void job11_configReadLiveAfterReload() throws Exception {
        // The finally block writes back the original config, reapplies the starting balance of 100
        // and reloads, so later tests see the usual settings.
        try {
            // Each key is read live after the reload. maxTransaction 50 rejects paying 60, and the
            // new player starts at 7. A zero cooldown lets both claims pay 5 Or and 2 Diamant,
            // hence the count of 2. Physical withdraw and deposit are refused, maxTier 3 rejects a
            // tier-4 currency, the sidebar title becomes Bourse, and with the HUD disabled the
            // client draws nothing.
            config("\"maxTransaction\": 50", "\"maxTier\": 3", "\"startingBalance\": 7", "\"dailyReward\": {\"or\": 5, \"diamant\": 2}",
                    "\"dailyCooldownHours\": 0", "\"physicalWithdraw\": false", "\"title\": \"Bourse\"", "\"hudEnabled\": false");
            List<String> out = run("console /tailes reload", "join Liv vanilla", "tick 21", "sidebar", "/balance", "/pay Bob 60",
                    "/daily", "/daily", "/wallet withdraw or 3", "/wallet deposit or", "console /currency add rubis minecraft:emerald 4",
                    "as Ada", "render");
            has(out, "[Liv sidebar] Bourse", "[Liv]   Or : 7", "[Liv] [Tailes] Montant invalide : 1 à 50.",
                    "[Liv] [Tailes] Le retrait physique est désactivé sur ce serveur.",
                    "[Liv] [Tailes] Le dépôt physique est désactivé sur ce serveur.", "Tier invalide : 1 (basique) à 3.",
                    "[Ada client] HUD: nothing drawn");
            assertEquals(2, only(out, "[Liv] [Tailes] Récompense quotidienne : 5 Or, 2 Diamant. À demain !").size(), out::toString);
            // With the marker off, the 2 plain ingots can be deposited. maxPhysicalWithdraw 20
            // rejects 21. Without the scoreboard fallback, a new vanilla player gets no sidebar.
            config("\"physicalWithdraw\": true", "\"physicalMarker\": false", "\"maxPhysicalWithdraw\": 20", "\"scoreboardFallback\": false");
            out = run("console /tailes reload", "as Liv", "/wallet withdraw or 21", "give minecraft:gold_ingot 2",
                    "/wallet deposit or", "join Mo vanilla", "tick 21", "sidebar");
            has(out, "[Liv] [Tailes] Montant invalide : 1 à 20 par retrait.", "[Liv] [Tailes] Dépôt de 2 Or.", "Mo sees no sidebar");
        } finally {
            Files.writeString(config(), original);
            config("\"startingBalance\": 100");
            run("console /tailes reload");
        }
    }

    @Test
    void job12_publicApi() {
        // Currency names are matched without regard to case. 100 + 25 = 125, and has accepts 125
        // but not 126. The failed withdrawal of 1000 returns its message.
        run("join Api vanilla", "join Apo vanilla", "tick 21");
        EconomyApi eco = ETServices.economy();
        UUID a = uuid("Api");
        UUID b = uuid("Apo");
        assertEquals(125, eco.deposit(a, "Or", 25, "test").newBalance());
        assertTrue(eco.has(a, "or", 125));
        assertFalse(eco.has(a, "or", 126));
        assertEquals("Solde insuffisant : 125 Or (requis : 1\u202f000 Or).", eco.withdraw(a, "or", 1000, "test").message());
        // Moving 40 diamant leaves 100 − 40 = 60 for the sender and 100 + 40 = 140 for the
        // receiver.
        assertEquals(60, eco.transfer(a, b, "diamant", 40, "test").newBalance());
        assertEquals(140, eco.balance(b, "diamant"));
        assertEquals("Impossible de transférer vers soi-même.", eco.transfer(a, a, "or", 1, "test").message());
        assertEquals("Montant invalide : 1 à 1\u202f000\u202f000\u202f000\u202f000.", eco.deposit(a, "or", 0, "test").message());
        assertEquals("Devise inconnue : zzz.", eco.setBalance(a, "zzz", 1, "test").message());
        // setBalance accepts 0 where deposit rejects it, and the sidebar shows the API changes.
        assertTrue(eco.setBalance(a, "or", 0, "test").success());
        has(run("as Api", "sidebar"), "[Api sidebar] Or : 0", "[Api sidebar] Diamant : 60");
    }

    @Test
    void job13_formatColoursAmountsTiers() {
        // Amounts are grouped with the narrow no-break space U+202F, both on screen and in chat.
        // Each currency's colour and tier label show up in the wallet screen dump.
        List<String> out = run("join Fmt client fr_fr", "console /tailes eco set Fmt argent 1234567", "/wallet", "screen");
        has(out, "#FFAA00 \"Or\"", "#AAAAAA \"Tier 1 — basique\"", "#FFFFFF \"Diamant\"",
                "#AAAAAA \"Tier 2 — intermédiaire\"", "#55FFFF \"Argent\"", "#AAAAAA \"Tier 3 — importante\"",
                "\"1\u202f234\u202f567\"", "[console] [Tailes] Solde de Fmt : 1\u202f234\u202f567 Argent.");
    }

    @Test
    void job14_walletScreen() {
        // Uses the op's screen: the recipient field ends up holding Bob, amount 3, then "Payer".
        // 100 − 3 = 97 assumes the op still had 100 Or here.
        List<String> out = run("as Ada", "/wallet", "focus 1", "type B", "key ENTER", "type 3", "press Payer", "screen");
        has(out, "[Bob] [Tailes] Ada vous a envoyé 3 Or.", "\"Vous avez envoyé 3 Or à Bob. Nouveau solde : 97 Or.\"");
        // "wait 150" keeps each action more than the 100 ms apart below which a second action is
        // ignored. Withdrawing without an amount only shows a hint on screen.
        out = run("wait 150", "press Retirer en objets", "screen", "focus 2", "type 2", "press Retirer en objets", "wait 150",
                "press Déposer les objets", "wait 150", "press Récompense du jour");
        has(out, "\"Indiquez le montant à retirer en objets.\"", "[Ada] [Tailes] Retrait de 2 Or en objets.",
                "[Ada] [Tailes] Dépôt de 2 Or.", "[Ada] [Tailes] Récompense quotidienne : 100 Or");
        // The admin fields are filled with Bob and 5. Give takes him from 103 to 108, take brings
        // him back to 103, and set makes 5. After three backspaces the name "Nobody" shows the
        // error in red on screen.
        out = run("wait 150", "focus 3", "type Bob", "focus 4", "type 5", "press Donner", "wait 150", "press Retirer",
                "wait 150", "press Définir", "wait 150", "focus 3", "key BACKSPACE", "key BACKSPACE", "key BACKSPACE",
                "type Nobody", "press Donner", "screen");
        has(out, "[Bob] [Tailes] Un administrateur a modifié votre solde : 108 Or.", "[Ada] [Tailes] Solde de Bob : 103 Or.",
                "[Ada] [Tailes] Solde de Bob : 5 Or.", "#FF5555 \"Joueur introuvable : Nobody.\"");
        // Creates "rubis" at tier 2 from the screen, changes it to tier 4, and deletes it after
        // the "Oui" confirmation. Text typed into field 1 is still there, as "BobZz", when /wallet
        // reopens the screen.
        out = run("give minecraft:emerald 1", "wait 150", "focus 5", "type rubis", "focus 6", "key BACKSPACE", "type 2",
                "press Créer", "wait 150", "focus 6", "key BACKSPACE", "type 4", "press Changer le tier", "wait 150", "press Supprimer",
                "screen", "press Oui", "focus 1", "type Zz", "/wallet", "screen");
        has(out, "[Ada] [Tailes] Devise « rubis » ajoutée (tier 2, icône : Emerald).", "[Ada] [Tailes] Devise « rubis » : tier 4.",
                "button \"Oui\"", "[Ada] [Tailes] Devise « rubis » supprimée", "field 1 \"BobZz\"");
        // Sans droits : pas de bloc admin, action admin refusée ; deux actions en moins de 100 ms : la seconde est ignorée.
        out = run("join Nat client fr_fr", "/wallet", "screen", "press Fermer");
        // A player without op level gets no admin block on the wallet screen.
        assertFalse(TestHost.has(out, "\"Donner\""));
        // Switches the client context to the current player so the raw payloads go out as that
        // player. The server refuses the admin give with an on-screen message.
        class_310.switchTo(t.host.currentPlayer().client);
        ClientPlayNetworking.send(WalletActionPayload.eco(WalletActionPayload.ECO_GIVE, "Nat", "or", 5));
        has(run("tick 1", "screen"), "\"Action réservée aux administrateurs.\"");
        run("wait 150");
        ClientPlayNetworking.send(WalletActionPayload.pay("Bob", "or", 1));
        // Two payments sent back to back reach the server in the same tick, and only one is
        // carried out.
        ClientPlayNetworking.send(WalletActionPayload.pay("Bob", "or", 1));
        assertEquals(1, only(run("tick 1"), "[Bob] [Tailes] Nat vous a envoyé 1 Or.").size());
    }

    @Test
    void job15_hudTopRightHiddenByF1AndF3() {
        // Three item icons in one column at x = 407, 18 px apart, in tier order.
        List<String> out = run("join Hud client fr_fr", "tick 21", "render");
        assertEquals(List.of("[Hud client]   item (407,4) 1 x Gold Ingot", "[Hud client]   item (407,22) 1 x Diamond",
                "[Hud client]   item (407,40) 1 x Iron Ingot"), only(out, "[Hud client]   item"));
        has(out, "fill (365,3)-(425,21) #60000000");
        // F1 hides the HUD. Pressing F1 again and then F3 hides it as well.
        has(run("key F1", "render"), "[Hud client] HUD: nothing drawn");
        has(run("key F1", "key F3", "render"), "[Hud client] HUD: nothing drawn");
    }
}
