// Starts the stand-ins: the relay and update-API servers, or the client as a named player.
package stubs;

import java.nio.file.Path;
import java.util.Arrays;

public class Launcher {
    private static final String USAGE = String.join("\n",
            "servers <relay port> <api port> <updates folder> <player>...",
            "    the relay for those players on ws://localhost:<relay port>/ws and the update API",
            "    on http://localhost:<api port>/v2, listing the jars in the updates folder",
            "client <player>",
            "    the game as that player, with the current folder as the game folder and the jars in mods/;",
            "    -Dcyvator.relay.url=ws://localhost:<relay port>/ws -Dcyvator.update.api=http://localhost:<api port>/v2",
            "    before -jar point the mod at the servers. Lines:",
            GameClient.LINES);

    public static void main(String[] args) throws Exception {
        if (args.length >= 4 && args[0].equals("servers")) {
            RelayServer.launch(Integer.parseInt(args[1]), Arrays.asList(args).subList(4, args.length));
            new UpdateApiServer(Integer.parseInt(args[2]), Path.of(args[3])).start();
        } else if (args.length == 2 && args[0].equals("client")) {
            GameClient.run(args[1]);
        } else {
            System.out.println(USAGE);
        }
    }
}
