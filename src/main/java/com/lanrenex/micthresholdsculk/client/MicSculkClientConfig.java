/*
 * Holds the client's chosen capture device id and level threshold, persisted as a properties file
 * in Fabric's config directory. load writes a defaults file when none exists and otherwise reads
 * both keys, keeping current values for a missing or bad threshold. save writes both keys back,
 * and I/O errors in either direction are swallowed.
 */
package com.lanrenex.micthresholdsculk.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class MicSculkClientConfig {
    private static final String DEVICE_ID_KEY = "deviceId";
    private static final String THRESHOLD_KEY = "threshold";

    private final Path path = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("mic_threshold_sculk_activation.properties");

    private String deviceId = "";
    private float threshold = 0.3f;

    /**
     * A read error partway through leaves the fields as they were before the failing step.
     */
    public void load() {
        if (!Files.exists(path)) {
            save();
            return;
        }

        Properties properties = new Properties();
        try (InputStream input = Files.newInputStream(path)) {
            properties.load(input);
            deviceId = properties.getProperty(DEVICE_ID_KEY, "");
            // A missing or unparsable threshold keeps the previous value, 0.3 on first load.
            threshold = parseThreshold(properties.getProperty(THRESHOLD_KEY), threshold);
        } catch (IOException ignored) {
        }
    }

    public void save() {
        Properties properties = new Properties();
        properties.setProperty(DEVICE_ID_KEY, deviceId);
        properties.setProperty(THRESHOLD_KEY, Float.toString(threshold));

        try {
            // The config directory is created first so the write can succeed on a fresh install.
            Files.createDirectories(path.getParent());
            try (OutputStream output = Files.newOutputStream(path)) {
                properties.store(output, "Mic Threshold Sculk Activation client settings");
            }
        } catch (IOException ignored) {
        }
    }

    public String deviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        // Null becomes empty, which openLine treats as the system default.
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public float threshold() {
        return threshold;
    }

    private static float parseThreshold(String raw, float fallback) {
        if (raw == null) {
            return fallback;
        }

        try {
            // For example, "1.5" becomes 1.0 and "0" becomes 0.01, so silence (level 0) never
            // reaches the threshold.
            return Math.clamp(Float.parseFloat(raw), 0.01f, 1.0f);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }
}
