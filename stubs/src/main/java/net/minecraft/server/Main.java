/** The console start (stand-in for the server's Main): args [runDir]; reads verbs from standard input, one tick after each. */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    public static void main(String[] args) throws IOException {
        // Netty's buffers without sun.misc.Unsafe: no JDK warning lines in the output.
        System.setProperty("io.netty.noUnsafe", "true");
        Path runDir = Path.of(args.length > 0 ? args[0] : ".");
        PrintStream stdout = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Host host = new Host(runDir, line -> {
            stdout.println(line);
        });
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!host.isStopped() && (line = in.readLine()) != null) {
            host.run(line);
        }
        if (!host.isStopped()) host.server().stop();
        stdout.flush();
    }
}
