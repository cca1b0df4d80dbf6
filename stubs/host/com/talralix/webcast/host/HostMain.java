package com.talralix.webcast.host;

import com.talralix.webcast.stub.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app for a person: starts the stand-in server and the app, then runs the commands read from standard
 * input, one a line, printing the screen after each (build/start.sh runs it; not a test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostMain {
    private static final String HELP = "commands: tap X | type X = text | back | menu | choose X | drawer | scroll | wait N"
            + " | notif X | network wifi|mobile|none | follow X | submit k=v&k2=v2 | start .Activity | screen"
            + " | launch (the app's process ends and it is started again) | quit";

    @Test
    public void run() throws Exception {
        BackendServer server = new BackendServer();
        server.start();
        try {
            Host host = new Host();
            host.launch().screen();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                String cmd = line.split("\\s+", 2)[0], arg = line.substring(cmd.length()).trim();
                if (line.isEmpty()) {
                    continue;
                }
                System.out.println("> " + line);
                try {
                    switch (cmd) {
                        case "tap": host.tap(arg); break;
                        case "type": host.type(arg.substring(0, arg.indexOf('=')).trim(), arg.substring(arg.indexOf('=') + 1).trim()); break;
                        case "back": host.back(); break;
                        case "menu": host.menu(); break;
                        case "choose": host.choose(arg); break;
                        case "drawer": host.drawer(); break;
                        case "scroll": host.scroll(); break;
                        case "wait": host.waitSeconds(Integer.parseInt(arg)); break;
                        case "notif": host.notification(arg); break;
                        case "network": server.setOffline(arg.equals("none")); host.network(arg); break;
                        case "follow": host.follow(arg); break;
                        case "submit": host.submit(fields(arg)); break;
                        case "start": host.start(arg); break;
                        case "screen": break;
                        case "launch": host.quit(); host = new Host().launch(); break;
                        case "quit": host.quit(); return;
                        default: System.out.println(HELP); continue;
                    }
                } catch (Throwable e) {
                    if (e.getStackTrace().length > 0 && e.getStackTrace()[0].getClassName().startsWith(Host.class.getPackage().getName())) {
                        System.out.println(e.getMessage());
                    } else {
                        e.printStackTrace(System.out);
                    }
                }
                host.screen();
            }
            host.quit();
        } finally {
            server.stop();
        }
    }

    private static Map<String, String> fields(String arg) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : arg.split("&")) {
            int eq = kv.indexOf('=');
            m.put(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
        }
        return m;
    }
}
