/*
 * Command line for the stand-in POS server (and, optionally, the sign-in cloud stand-in), for local
 * runs only; it is not part of the app. Everything listens on 127.0.0.1.
 *
 *   java -cp <classes>:gson-2.11.0.jar stubs.posserver.Main [--seed stubs/server/seed.json]
 *        [--port 8978] [--pair CODE]... [--printer-port 8989] [--signin-port 8443]
 *
 * Defaults may also come from -Dposserver.seed, -Dposserver.port, -Dposserver.printerPort and
 * -Dposserver.signinPort. A port of 0 picks a free one.
 */
package stubs.posserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class Main {

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String seedFile = System.getProperty("posserver.seed", "stubs/server/seed.json");
        int port = Integer.getInteger("posserver.port", PosServer.DEFAULT_PORT);
        int printerPort = Integer.getInteger("posserver.printerPort", PosServer.DEFAULT_PRINTER_PORT);
        Integer signInPort = Integer.getInteger("posserver.signinPort");
        List<String> pairCodes = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--seed": seedFile = value; i++; break;
                case "--port": port = Integer.parseInt(value); i++; break;
                case "--pair": pairCodes.add(value); i++; break;
                case "--printer-port": printerPort = Integer.parseInt(value); i++; break;
                case "--signin-port": signInPort = Integer.parseInt(value); i++; break;
                default:
                    System.err.println("usage: Main [--seed file] [--port n] [--pair code]... [--printer-port n] [--signin-port n]");
                    System.exit(2);
            }
        }

        JsonObject seed = JsonParser.parseString(Files.readString(Path.of(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        PosServer pos = new PosServer(seed, port);
        pairCodes.forEach(pos::addPairCode);
        pos.start();
        int boundPrinterPort = pos.startPrinterListener(printerPort);
        System.out.println("Stand-in POS server on 127.0.0.1:" + pos.port() + " (TCP and UDP), seed " + seedFile);
        System.out.println("Pair codes: " + String.join(", ", pos.pairCodes()));
        System.out.println("Listening for MOBILEPRINTERADDME on UDP 127.0.0.1:" + boundPrinterPort);

        SignInServer signIn = null;
        if (signInPort != null) {
            signIn = new SignInServer(seed, signInPort).start();
            System.out.println("Sign-in stand-in on " + signIn.url());
        }
        SignInServer finalSignIn = signIn;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            pos.close();
            if (finalSignIn != null) finalSignIn.close();
        }));
        Thread.currentThread().join();
    }
}
