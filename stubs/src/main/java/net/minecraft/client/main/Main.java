// Stand-in for the game and its launcher, not the real one: loads the mods through the stand-in Fabric Loader, puts a
// player in a world on an integrated server, and takes commands from standard input, one a line (see README.md).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_429;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.server.MinecraftServer;

public final class Main {
    public static void main(String[] args) throws Exception {
        Path gameDir = Files.createDirectories(Path.of(args.length > 0 ? args[0] : "").toAbsolutePath());
        FabricLoader.getInstance().load(gameDir);
        class_310 client = new class_310(640, 360);
        MinecraftServer server = new MinecraftServer(ServerPlayNetworking.RECEIVERS);
        class_3222 player = new class_3222("Player");
        client.field_1724 = new class_746();
        client.connection = new class_634(server, player);
        System.out.println("Loaded " + FabricLoader.getInstance().getModIds() + "; Player joined the world");

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        long tick = 0;
        for (String line; (line = input.readLine()) != null && !line.strip().equals("quit"); ) {
            String[] words = line.strip().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : null;
            switch (words[0]) {
                case "" -> { }
                case "tick" -> {
                    int ticks;
                    try {
                        ticks = Integer.parseInt(String.valueOf(argument));
                    } catch (NumberFormatException exception) {
                        System.out.println("tick needs a number of ticks");
                        continue;
                    }
                    long next = System.nanoTime();
                    for (int i = 0; i < ticks; i++, tick++) {
                        next += 50_000_000L;
                        Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
                        int heard = player.emittedEvents.size();
                        client.tick();
                        server.tick();
                        for (int event = heard; event < player.emittedEvents.size(); event++) {
                            System.out.println("tick " + tick + ": " + player.name + " emitted the game event");
                        }
                        client.render();
                    }
                    System.out.println("ran " + ticks + " ticks");
                }
                case "options" -> {
                    client.method_1507(new class_429());
                    System.out.println("opened Options");
                }
                case "click" -> System.out.println(click(client, argument));
                case "esc" -> {
                    if (client.screen != null) {
                        client.screen.method_25419();
                    }
                    System.out.println(client.screen == null ? "no screen open" : "screen: " + name(client));
                }
                case "f1" -> {
                    client.field_1690.field_1842 = !client.field_1690.field_1842;
                    System.out.println(client.field_1690.field_1842 ? "HUD hidden" : "HUD shown");
                }
                case "leave" -> {
                    client.field_1724 = null;
                    client.connection = null;
                    System.out.println("Player left the world");
                }
                case "join" -> {
                    client.field_1724 = new class_746();
                    client.connection = new class_634(server, player);
                    System.out.println("Player joined the world");
                }
                case "screen" -> {
                    List<class_339> buttons = client.screen == null ? List.of() : client.screen.buttons;
                    for (String text : client.render().texts) {
                        boolean inactive = buttons.stream()
                                .anyMatch(button -> !button.field_22763 && button.message.getString().equals(text));
                        System.out.println("  " + text + (inactive ? "  (inactive)" : ""));
                    }
                }
                case "shot" -> {
                    if (argument == null) {
                        System.out.println("shot needs a file name");
                        continue;
                    }
                    class_332 frame = client.render();
                    ImageIO.write(frame.image, "png", new File(argument));
                    System.out.println("wrote " + argument);
                }
                default -> System.out.println("unknown command: " + words[0]
                        + " (tick N, options, click TEXT, esc, f1, leave, join, screen, shot FILE, quit)");
            }
        }

        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        System.out.println("stopped");
    }

    private static String click(class_310 client, String text) {
        if (text == null) {
            return "click needs the text of a button";
        }
        if (client.screen == null) {
            return "no screen open";
        }
        for (class_339 button : client.screen.buttons) {
            String label = button.message.getString();
            if (label.contains(text)) {
                return button.press() ? "pressed \"" + label + "\"; screen: " + name(client)
                        : "\"" + label + "\" is inactive";
            }
        }
        return "no button matches \"" + text + "\"";
    }

    private static String name(class_310 client) {
        return client.screen == null ? "none" : client.screen.getClass().getSimpleName();
    }
}
