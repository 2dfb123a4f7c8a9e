/*
 * Lets a client ask the server to emit a game event for its player. A play-phase client-to-server
 * payload type with no fields is registered, along with a receiver for it. Each payload that
 * arrives makes the server pass the fixed constant class_5712.field_45148 to the sending player's
 * method_32876.
 */
package com.lanrenex.micthresholdsculk;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5712;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class MicThresholdSculkActivation implements ModInitializer {
    public static final String MOD_ID = "mic_threshold_sculk_activation";
    public static final class_2960 SPEAK_EVENT_ID = class_2960.method_60655(MOD_ID, "speak");
    public static final int SERVER_COOLDOWN_TICKS = 8;

    @Override
    public void onInitialize() {
        // The payload type has to be registered for the client-to-server play direction before a
        // receiver can be bound to the same ID.
        PayloadTypeRegistry.playC2S().register(SpeakPayload.ID, SpeakPayload.CODEC);

        // The receiver runs off the server thread, so execute hands the work to the server thread
        // before the player is touched.
        ServerPlayNetworking.registerGlobalReceiver(SpeakPayload.ID, (payload, context) ->
                context.server().execute(() -> triggerSculkSensors(context.player())));
    }

    private static void triggerSculkSensors(class_3222 player) {
        player.method_32876(class_5712.field_45148);
    }

    /**
     * Carries no data: the codec is built from one shared instance, so nothing is written and
     * decoding yields that instance.
     */
    public record SpeakPayload() implements class_8710 {
        public static final class_8710.class_9154<SpeakPayload> ID =
                new class_8710.class_9154<>(SPEAK_EVENT_ID);
        public static final class_9139<class_9129, SpeakPayload> CODEC =
                class_9139.method_56431(new SpeakPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }
}
