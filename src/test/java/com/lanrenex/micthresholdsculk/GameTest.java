/*
 * Runs the mod end to end: writes short sine-wave WAV files as microphones, points the microphone
 * provider at their folder through a system property, loads the mods' entrypoints into a temporary
 * game directory, joins the player and waits for the HUD pixel at X, Y to turn green. The tests
 * then drive ticks, renders, screens and button presses, checking the player's game events, the
 * settings file, drawn texts and pixel colours. All tests share one client, server, player and
 * game directory, so those that clear the player, switch the connection or change the microphone
 * folder restore them at the end.
 */
package com.lanrenex.micthresholdsculk;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.sound.sampled.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import com.lanrenex.micthresholdsculk.client.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import standin.microphone.WavMixerProvider;

/** The mod in the stand-in host, hearing stand-in microphones: loud (RMS 0.354) and quiet (RMS 0.198). */
class GameTest {
    /**
     * Expected at X, Y while the loud default device, RMS about 0.354, is above the default
     * threshold of 0.3.
     */
    static final int GREEN = 0xFF43F06B;
    static final String SETTINGS = "config/mic_threshold_sculk_activation.properties";
    static final int X = 320 + 96 + 10; // in the HUD icon's level fill
    static final int Y = 360 - 25 + 12; // its lowest row
    /**
     * Static, so one directory serves the whole class and is ready before startGame runs.
     */
    @TempDir
    static Path gameDir;
    /**
     * Constructing it makes it the instance method_1551 returns, before the mod loads.
     */
    static class_310 client = new class_310(640, 360);
    static MinecraftServer server = new MinecraftServer(ServerPlayNetworking.RECEIVERS);
    static class_3222 player = new class_3222("Alex");

    @BeforeAll
    static void startGame() throws Exception {
        // RMS is peak over the square root of 2: .5 gives about 0.354 and .28 about 0.198; the
        // 8000 Hz file is left out of the device list a later test expects.
        writeWav("mics/loud", .5, 44_100);
        writeWav("mics/quiet", .28, 44_100);
        writeWav("mics/phone", .5, 8000);
        useMicrophones("mics");
        FabricLoader.getInstance().load(gameDir);
        // Without a player render draws no HUD, and without a connection nothing can be sent.
        join(server);
        // Up to about 3 seconds for the capture to measure the loud default device.
        await(() -> client.render().image.getRGB(X, Y) == GREEN);
    }

    static void useMicrophones(String folder) {
        System.setProperty(WavMixerProvider.FOLDER_PROPERTY, gameDir.resolve(folder).toString());
    }

    /** A tenth of a second of 440 Hz sine, 16-bit mono. */
    static void writeWav(String name, double peak, float rate) throws Exception {
        // The cast binds to rate before the division: 44 100 Hz gives 8 820 bytes, 4 410 two-byte
        // samples, a tenth of a second.
        byte[] data = new byte[(int) rate / 5];
        for (int i = 0; i < data.length; i += 2) {
            // i counts bytes, twice the sample index n, so π·440·i/rate equals 2π·440·n/rate.
            int sample = (int) (peak * 32767 * Math.sin(Math.PI * 440 * i / rate));
            data[i] = (byte) sample;
            data[i + 1] = (byte) (sample >> 8);
        }
        Path file = gameDir.resolve(name + ".wav");
        Files.createDirectories(file.getParent());
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(rate, 16, 1, true,
                false), data.length / 2), AudioFileFormat.Type.WAVE, file.toFile());
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 polls 30 ms apart, about 3 seconds; the final check turns a timeout into an
        // assertion failure.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void join(MinecraftServer to) {
        // A new client player each time, but the same server-side player, whose emittedEvents
        // keeps growing across tests.
        client.field_1724 = new class_746();
        client.connection = new class_634(to, player);
    }

    /** Returns the ticks at which the player emitted a game event. */
    static List<Integer> tick(int ticks) {
        List<Integer> heard = new ArrayList<>();
        for (int i = 0; i < ticks; i++) {
            // A tick that brought several events is recorded once; indexes start at 0 for each
            // call.
            int before = player.emittedEvents.size();
            // Client first, so a payload sent in its tick is handled by the server tick of the
            // same iteration.
            client.tick();
            server.tick();
            if (player.emittedEvents.size() > before) {
                heard.add(i);
            }
        }
        return heard;
    }

    static class_339 button(String text) {
        return client.screen.buttons.stream().filter(b -> b.message.getString().contains(text)).findFirst().get();
    }

    static List<String> openMicrophoneScreen() {
        // AFTER_INIT, fired here, is where the microphone button must come from, as class_429 adds
        // none.
        client.method_1507(new class_429());
        button("Microphone...").press();
        return client.render().texts;
    }

    @Test
    void theHostStartedBothEntrypointsAndCaptureRunsUntilShutdown() {
        assertTrue(ServerPlayNetworking.RECEIVERS.containsKey(MicThresholdSculkActivation.SpeakPayload.ID));
        Thread capture = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("Mic Threshold Sculk Capture")).findFirst().get();
        // isAlive is checked at once, without await, so the stopping listener must not return
        // until the thread has ended.
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(client);
        assertFalse(capture.isAlive());
    }

    @Test
    void settingsAreWrittenWithDefaultsThenReadWithTheThresholdClamped() throws Exception {
        Path file = gameDir.resolve(SETTINGS);
        Files.delete(file);
        MicSculkClientConfig config = new MicSculkClientConfig();
        config.load();
        assertTrue(Files.readString(file).matches("(?s).*deviceId=\\s+threshold=0.3\\s+"));
        Files.writeString(file, "deviceId=quiet\nthreshold=7");
        config.load();
        assertEquals("quiet 1.0", config.deviceId() + " " + config.threshold());
        Files.writeString(file, "threshold=loud");
        // A fresh config, so the fallback for the bad number is the default 0.3, not the 1.0 read
        // before.
        config = new MicSculkClientConfig();
        config.load();
        assertEquals(0.3f, config.threshold());
    }

    @Test
    void levelIsTheRmsOfTheDefaultOrChosenDeviceOrNoInputAndTheHudIsBlueBelowTheThreshold() throws Exception {
        MicInputManager microphone = new MicInputManager(new MicSculkClientConfig());
        List<MicInputDevice> devices = microphone.listDevices();
        assertEquals("[System default, loud, quiet]", devices.stream().map(MicInputDevice::name).toList() + "");
        microphone.start();
        await(() -> microphone.level() > .3f);
        assertEquals(.354, microphone.level(), .01);
        assertEquals("System default", microphone.activeDeviceName());
        microphone.selectDevice(devices.get(2).id());
        await(() -> microphone.level() < .3f);
        assertEquals(.198, microphone.level(), .01);
        assertEquals("quiet", microphone.activeDeviceName());
        // Quiet is below the threshold, so the first pass is blue; clearing the player makes the
        // second pass draw nothing, leaving black.
        for (int expected : new int[] {0xFF55C7FF, 0xFF000000}) { // nothing without a player
            class_332 frame = new class_332(640, 360);
            new MicIndicatorHud(microphone).render(frame);
            assertEquals(expected, frame.image.getRGB(X, Y));
            client.field_1724 = null;
        }
        join(server);
        useMicrophones("none");
        microphone.restart();
        await(() -> microphone.activeDeviceName().equals("No input"));
        assertEquals(0, microphone.level());
        useMicrophones("mics");
    }

    @Test
    void speakingSendsOnePayloadEveryEightTicks() {
        // Three sends 8 ticks apart: a first send at tick 2 gives [2, 10, 18], so the first must
        // come within ticks 0 to 7.
        List<Integer> sent = tick(24);
        int first = sent.get(0);
        assertEquals(List.of(first, first + 8, first + 16), sent);
    }

    @Test
    void nothingIsSentWithoutAPlayerOrToAServerWithoutTheReceiver() {
        client.field_1724 = null;
        assertEquals(List.of(), tick(10));
        join(new MinecraftServer(Map.of()));
        assertEquals(List.of(), tick(10));
        join(server);
    }

    @Test
    void eachPayloadMakesThePlayerEmitTheGameEventOnTheServerThread() {
        int before = player.emittedEvents.size();
        ClientPlayNetworking.send(new MicThresholdSculkActivation.SpeakPayload());
        // send has already called the receiver, yet the event appears only after server.tick, so
        // the handler must defer to the server thread.
        assertEquals(before, player.emittedEvents.size());
        server.tick();
        assertEquals(class_5712.field_45148, player.emittedEvents.get(before));
    }

    @Test
    void hudFillsRowsByLevelInGreenAndHidesWithF1() {
        client.method_1507(null);
        class_332 frame = client.render();
        // At the loud level the fill is four rows tall, Y - 3 to Y.
        assertEquals(GREEN, frame.image.getRGB(X, Y - 3));
        assertNotEquals(GREEN, frame.image.getRGB(X, Y - 4));
        // The flag F1 toggles to hide the HUD.
        client.field_1690.field_1842 = true;
        assertEquals(0xFF000000, client.render().image.getRGB(X, Y));
        client.field_1690.field_1842 = false;
    }

    @Test
    void optionsGetsAMicrophoneButtonTopRightThatOpensTheMicrophoneScreen() {
        client.method_1507(new class_429());
        class_339 button = button("Microphone...");
        assertEquals(List.of(534, 6), List.of(button.x, button.y));
        assertTrue(button.press());
        assertInstanceOf(MicInputScreen.class, client.screen);
        assertFalse(client.render().texts.contains("Microphone..."));
    }

    @Test
    void microphoneScreenListsDevicesAndPickingOneSavesAndCapturesIt() throws Exception {
        assertEquals(List.of("* System default", "loud", "quiet", "Previous", "Next", "Done", "Microphone",
                "Active device: System default", "Page 1 / 1"), openMicrophoneScreen());
        button("loud").press();
        assertEquals(List.of("System default", "* loud"), client.render().texts.subList(0, 2));
        await(() -> client.render().texts.contains("Active device: loud"));
        assertTrue(Files.readString(gameDir.resolve(SETTINGS))
                .contains("deviceId=loud|stand-in|1"));
        button("Done").press();
        assertInstanceOf(class_429.class, client.screen);
    }

    @Test
    void devicesArePagedSevenAtATime() throws Exception {
        // Seven files plus System default make eight entries: page 1 takes seven, page 2 only d7.
        for (int i = 1; i <= 7; i++) {
            writeWav("many/d" + i, .5, 44_100);
        }
        useMicrophones("many");
        openMicrophoneScreen();
        assertFalse(button("Previous").field_22763);
        button("Next").press();
        assertEquals(List.of("d7", "Previous", "Next", "Done"), client.render().texts.subList(0, 4));
        assertTrue(client.render().texts.contains("Page 2 / 2"));
        assertTrue(button("Previous").field_22763);
        assertFalse(button("Next").press());
        useMicrophones("mics");
    }
}
