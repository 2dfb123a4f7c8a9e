/*
 * A selectable capture device: id is what gets matched and saved, name is what is shown. DEFAULT's
 * empty id selects the system default line.
 */
package com.lanrenex.micthresholdsculk.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record MicInputDevice(String id, String name) {
    public static final MicInputDevice DEFAULT = new MicInputDevice("", "System default");
}
