/*
 * Captures microphone audio on a daemon thread and publishes a 0..1 RMS level for the HUD and the
 * send check. start launches captureLoop, which opens the configured mixer's line (or the system
 * default), then reads buffers and updates level until running clears. stop clears running and
 * closes the shared line to unblock a pending read, then waits briefly for the thread. Device
 * choice is read from the shared config, and selectDevice saves it and restarts capture.
 */
package com.lanrenex.micthresholdsculk.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class MicInputManager {
    /**
     * 44.1 kHz, 16-bit, mono, signed, little-endian; calculateRms decodes bytes assuming exactly
     * this layout.
     */
    private static final AudioFormat FORMAT = new AudioFormat(44_100.0f, 16, 1, true, false);
    /**
     * 2048 bytes is 1024 samples, about 23 ms of audio per read, which sets how often the level
     * updates.
     */
    private static final int BUFFER_SIZE = 2048;

    private final MicSculkClientConfig config;
    private final AtomicBoolean running = new AtomicBoolean();
    /**
     * Written by the capture thread and read from the client thread, hence atomic.
     */
    private final AtomicReference<Float> level = new AtomicReference<>(0.0f);
    private Thread thread;
    /**
     * Shared so stop can close a line the capture thread is blocked reading from.
     */
    private TargetDataLine line;
    private volatile String activeDeviceName = MicInputDevice.DEFAULT.name();

    public MicInputManager(MicSculkClientConfig config) {
        this.config = config;
    }

    public float level() {
        return level.get();
    }

    public float threshold() {
        return config.threshold();
    }

    public String selectedDeviceId() {
        return config.deviceId();
    }

    public String activeDeviceName() {
        return activeDeviceName;
    }

    /**
     * Persists the choice first, so the restarted capture's openLine reads the new id from config.
     */
    public void selectDevice(String deviceId) {
        config.setDeviceId(deviceId);
        config.save();
        restart();
    }

    public synchronized void start() {
        // The compare-and-set makes a second start a no-op while a capture is marked running.
        if (!running.compareAndSet(false, true)) {
            return;
        }

        thread = new Thread(this::captureLoop, "Mic Threshold Sculk Capture");
        // Daemon, so this thread alone never keeps the JVM running.
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void restart() {
        stop();
        start();
    }

    /**
     * Clearing running before closing the line makes the loop exit once read returns. join is
     * skipped when called from the capture thread itself, and thread is cleared even if the
     * one-second wait times out.
     */
    public synchronized void stop() {
        running.set(false);
        TargetDataLine currentLine = line;
        if (currentLine != null) {
            currentLine.stop();
            currentLine.close();
        }

        Thread currentThread = thread;
        if (currentThread != null && currentThread != Thread.currentThread()) {
            try {
                currentThread.join(1_000);
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            }
        }

        thread = null;
    }

    /**
     * DEFAULT always comes first, followed by each mixer that can supply a capture line in FORMAT,
     * with ids built by toId so they match what openLine looks for.
     */
    public List<MicInputDevice> listDevices() {
        List<MicInputDevice> devices = new ArrayList<>();
        devices.add(MicInputDevice.DEFAULT);

        DataLine.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, FORMAT);
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(mixerInfo);
            if (mixer.isLineSupported(targetLineInfo)) {
                devices.add(new MicInputDevice(toId(mixerInfo), mixerInfo.getName()));
            }
        }

        return devices;
    }

    private void captureLoop() {
        DataLine.Info targetLineInfo = new DataLine.Info(TargetDataLine.class, FORMAT);
        TargetDataLine openedLine = null;
        try {
            openedLine = openLine(targetLineInfo);
            // The line is published before open, so a stop during opening can still close it.
            line = openedLine;
            openedLine.open(FORMAT);
            openedLine.start();

            byte[] buffer = new byte[BUFFER_SIZE];
            while (running.get()) {
                int bytesRead = openedLine.read(buffer, 0, buffer.length);
                if (bytesRead > 0) {
                    level.set(calculateRms(buffer, bytesRead));
                }
            }
        } catch (LineUnavailableException | IllegalArgumentException ignored) {
            activeDeviceName = "No input";
            level.set(0.0f);
        } finally {
            if (openedLine != null) {
                openedLine.stop();
                openedLine.close();
                // Cleared only if no newer capture has replaced it, so a restart's new line is not
                // lost.
                if (line == openedLine) {
                    line = null;
                }
            }
        }
    }

    /**
     * The first mixer whose id matches and supports the format wins. A blank id, no match, or no
     * support falls back to the system default line and name.
     */
    private TargetDataLine openLine(DataLine.Info targetLineInfo) throws LineUnavailableException {
        String selectedDeviceId = config.deviceId();
        if (!selectedDeviceId.isBlank()) {
            for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
                if (selectedDeviceId.equals(toId(mixerInfo))) {
                    Mixer mixer = AudioSystem.getMixer(mixerInfo);
                    if (mixer.isLineSupported(targetLineInfo)) {
                        activeDeviceName = mixerInfo.getName();
                        return (TargetDataLine) mixer.getLine(targetLineInfo);
                    }
                }
            }
        }

        activeDeviceName = MicInputDevice.DEFAULT.name();
        return (TargetDataLine) AudioSystem.getLine(targetLineInfo);
    }

    /**
     * Joins name, vendor and version with "|". Mixers sharing all three get the same id, and
     * openLine takes the first.
     */
    private static String toId(Mixer.Info info) {
        return info.getName() + "|" + info.getVendor() + "|" + info.getVersion();
    }

    /**
     * Each little-endian pair is decoded as an unmasked high byte (sign-extended by the shift)
     * plus the masked low byte. For example, 0x00,0x40 gives 16384, and a buffer of all 16384
     * samples yields RMS 16384, which maps to 0.5. An odd trailing byte is skipped, and samples
     * counts the same pairs the loop reads.
     */
    private static float calculateRms(byte[] buffer, int bytesRead) {
        long sum = 0;
        int samples = bytesRead / 2;
        for (int i = 0; i + 1 < bytesRead; i += 2) {
            int sample = (buffer[i] & 0xFF) | (buffer[i + 1] << 8);
            sum += (long) sample * sample;
        }

        if (samples == 0) {
            return 0.0f;
        }

        double rms = Math.sqrt((double) sum / samples);
        // Full-scale -32768 gives exactly 1.0, and the min keeps the result in 0..1.
        return (float) Math.min(1.0, rms / 32768.0);
    }
}
