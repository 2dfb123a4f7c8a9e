/*
 * Client entry point that wires the config, microphone capture, HUD, options button and speak
 * sending together. It loads the config and starts capture, then registers the tick handler,
 * shutdown hook, HUD renderer and screen hook. Each tick the handler counts the cooldown down. It
 * sends the no-field speak payload when a player and connection exist, the level meets the
 * threshold, the server accepts the payload and the cooldown is zero.
 */
package com.lanrenex.micthresholdsculk.client;

import com.lanrenex.micthresholdsculk.MicThresholdSculkActivation;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MicThresholdSculkActivationClient implements ClientModInitializer {
    private static final int SEND_COOLDOWN_TICKS = 8;

    /**
     * The config is shared with the manager, so device changes made there are what this instance
     * saved and loaded.
     */
    private final MicSculkClientConfig config = new MicSculkClientConfig();
    private final MicInputManager microphone = new MicInputManager(config);
    private int cooldownTicks;

    @Override
    public void onInitializeClient() {
        // Loading before start means the saved device is the one first opened.
        config.load();
        microphone.start();

        ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
        // Stops capture on shutdown so the line is closed.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> microphone.stop());
        // A fresh HUD object is made per frame; it holds only the manager reference.
        HudRenderCallback.EVENT.register((context, tickCounter) -> new MicIndicatorHud(microphone).render(context));
        ScreenEvents.AFTER_INIT.register(this::addOptionsButton);
    }

    /**
     * The decrement runs before any early return, so the cooldown also expires while disconnected.
     */
    private void onClientTick(class_310 client) {
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        if (client.field_1724 == null || client.method_1562() == null || cooldownTicks > 0) {
            return;
        }

        // canSend is false when the server has no receiver for this payload, so nothing is sent
        // there. For example, a send at tick T sets 8, and the counter reaches 0 at T+8, allowing
        // at most one send every 8 ticks.
        if (microphone.level() >= microphone.threshold()
                && ClientPlayNetworking.canSend(MicThresholdSculkActivation.SpeakPayload.ID)) {
            ClientPlayNetworking.send(new MicThresholdSculkActivation.SpeakPayload());
            cooldownTicks = SEND_COOLDOWN_TICKS;
        }
    }

    /**
     * Acts only on class_429 screens. It adds a 100 px button 6 px from the top and 6 px from the
     * right edge that opens the device screen with the current screen as its parent.
     */
    private void addOptionsButton(class_310 client, class_437 screen, int scaledWidth, int scaledHeight) {
        if (!(screen instanceof class_429)) {
            return;
        }

        Screens.getButtons(screen).add(class_4185.method_46430(
                        class_2561.method_43471("mic_threshold_sculk_activation.options_button"),
                        ignored -> client.method_1507(new MicInputScreen(screen, microphone)))
                .method_46434(scaledWidth - 106, 6, 100, 20)
                .method_46431());
    }
}
