// Stand-in for the game and its launcher: loads the mods through the stand-in Fabric Loader, puts a player in a world
// on an integrated server, then runs the commands of README.md from standard input, one a line.
package net.minecraft.client.main;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Scanner;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_339;
import net.minecraft.class_429;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Main {
    public static void main(String[] args) throws Exception {
        // Takes the game directory as a bare first argument rather than Minecraft's --gameDir
        // option; with none, the working directory is used.
        FabricLoader.getInstance().load(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        class_310 client = new class_310(640, 360);
        MinecraftServer server = new MinecraftServer(ServerPlayNetworking.RECEIVERS);
        class_3222 player = new class_3222("Player");
        String[] words = {"join"};
        Scanner input = new Scanner(System.in);
        // Commands from standard input drive the loop instead of a window; end of input counts as
        // quit, and the client-stopping event fires after.
        for (long tick = 0; !words[0].equals("quit");
             words = (input.hasNextLine() ? input.nextLine() : "quit").strip().split("\\s+", 2)) {
            String argument = words.length > 1 ? words[1] : null;
            System.out.println(switch (words[0]) {
                case "tick" -> {
                    int ticks = argument != null && argument.matches("\\d+") ? Integer.parseInt(argument) : -1;
                    long start = System.currentTimeMillis();
                    for (int i = 0; i < ticks; i++, tick++) {
                        Thread.sleep(Math.max(0, start + 50L * i - System.currentTimeMillis()));
                        int heard = player.emittedEvents.size();
                        client.tick();
                        server.tick();
                        for (int event = heard; event < player.emittedEvents.size(); event++) {
                            System.out.println("tick " + tick + ": " + player.name + " emitted the game event");
                        }
                        client.render();
                    }
                    yield ticks < 0 ? "tick needs a number" : "ran " + ticks + " ticks";
                }
                case "options" -> {
                    client.method_1507(new class_429());
                    yield "screen: Options";
                }
                case "click" -> argument == null ? "click needs a text" : click(client, argument);
                case "esc" -> {
                    if (client.screen != null) {
                        client.screen.method_25419();
                    }
                    yield "screen: " + (client.screen == null ? "none" : client.screen.getClass().getSimpleName());
                }
                case "f1" -> (client.field_1690.field_1842 ^= true) ? "HUD hidden" : "HUD shown";
                case "join", "leave" -> {
                    boolean join = words[0].equals("join");
                    client.field_1724 = join ? new class_746() : null;
                    client.connection = join ? new class_634(server, player) : null;
                    yield join ? "Player is in the world" : "Player left the world";
                }
                case "screen" -> String.join("\n", client.render().texts.stream().map(text -> "  " + text
                        + (client.screen != null && client.screen.buttons.stream().anyMatch(button ->
                        !button.field_22763 && button.message.getString().equals(text)) ? "  (inactive)" : ""))
                        .toList());
                case "shot" -> argument == null ? "shot needs a file"
                        : ImageIO.write(client.render().image, "png", new File(argument)) ? "wrote " + argument : "";
                default -> "unknown command: " + words[0];
            });
        }
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
    }

    private static String click(class_310 client, String text) {
        for (class_339 button : client.screen == null ? List.<class_339>of()
                : client.screen.buttons) {
            if (button.message.getString().contains(text)) {
                return (button.press() ? "pressed " : "inactive: ") + button.message.getString();
            }
        }
        return "no button matches " + text;
    }
}
