package net.seltefen.tales;

import net.minecraft.server.Host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Démarre le mod par la console de l'hôte ({@link Host}), dans un dossier temporaire, et garde ce
 * que voient les joueurs, la console et le journal. Une JVM par classe de test (surefire).
 */
public final class TestHost {

    public final Path dir;
    public final Host host;
    private final List<String> lines = new ArrayList<>();

    private TestHost(Path dir) {
        this.dir = dir;
        this.host = new Host(dir, this::add);
    }

    /** Nouveau dossier, log capturé, serveur démarré. */
    public static TestHost start() throws IOException {
        return start(Files.createTempDirectory("tailes-test"));
    }

    /** Démarre sur {@code dir} (à préparer avant, p. ex. un ancien dossier de configuration). */
    public static TestHost start(Path dir) {
        TestHost t = new TestHost(dir);
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                if (b == '\n') {
                    t.add(bytes.toString(StandardCharsets.UTF_8));
                    bytes.reset();
                } else {
                    bytes.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        t.host.start();
        return t;
    }

    private synchronized void add(String line) {
        lines.add(line);
    }

    /** Exécute les lignes de console et rend ce qu'elles ont produit. */
    public List<String> run(String... commands) {
        int from;
        synchronized (this) {
            from = lines.size();
        }
        for (String c : commands) host.run(c);
        synchronized (this) {
            return new ArrayList<>(lines.subList(from, lines.size()));
        }
    }

    /** Tout ce qui a été produit depuis le démarrage. */
    public synchronized List<String> all() {
        return new ArrayList<>(lines);
    }

    /** Vrai si une ligne contient {@code text}. */
    public static boolean has(List<String> out, String text) {
        return out.stream().anyMatch(l -> l.contains(text));
    }

    public Path file(String relative) {
        return dir.resolve(relative);
    }
}
