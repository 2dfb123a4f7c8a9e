/*
 * A paged list of capture devices where clicking one selects it for the microphone manager. Each
 * widget build re-queries the devices and lays out up to seven device buttons for the current
 * page, plus previous, next and done buttons. Device and paging clicks change state and then call
 * method_41843, so the buttons are rebuilt with new labels and enabled states. Rendering adds the
 * title, the active device name and a "page of pages" line, and closing returns to the parent
 * screen.
 */
package com.lanrenex.micthresholdsculk.client;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MicInputScreen extends class_437 {
    private static final int PAGE_SIZE = 7;

    private final class_437 parent;
    private final MicInputManager microphone;
    /**
     * Starts with just DEFAULT, so maxPage has a list to work from before the first build.
     */
    private List<MicInputDevice> devices = List.of(MicInputDevice.DEFAULT);
    private int page;

    public MicInputScreen(class_437 parent, MicInputManager microphone) {
        super(class_2561.method_43471("mic_threshold_sculk_activation.screen.title"));
        this.parent = parent;
        this.microphone = microphone;
    }

    @Override
    protected void method_25426() {
        // Re-listed on every build, so the list reflects devices present when the screen is built
        // or rebuilt.
        devices = microphone.listDevices();
        int contentWidth = 260;
        int left = (this.field_22789 - contentWidth) / 2;
        int startY = 54;
        // For example, page 1 covers indices 7 to 13, cut short at the list's end.
        int from = page * PAGE_SIZE;
        int to = Math.min(devices.size(), from + PAGE_SIZE);

        for (int i = from; i < to; i++) {
            MicInputDevice device = devices.get(i);
            // Rows are spaced 24 px apart and buttons are 20 px tall, leaving a 4 px gap.
            int y = startY + (i - from) * 24;
            class_4185 button = class_4185.method_46430(deviceText(device), ignored -> {
                        // Saves the id and restarts capture, and the rebuild moves the "* " marker
                        // to this device.
                        microphone.selectDevice(device.id());
                        method_41843();
                    })
                    .method_46434(left, y, contentWidth, 20)
                    .method_46431();
            method_37063(button);
        }

        int bottomY = this.field_22790 - 52;
        class_4185 previous = class_4185.method_46430(class_2561.method_43471("mic_threshold_sculk_activation.screen.previous"), ignored -> {
                    page = Math.max(0, page - 1);
                    method_41843();
                })
                .method_46434(left, bottomY, 80, 20)
                .method_46431();
        // Previous is enabled only past the first page, and next only before the last.
        previous.field_22763 = page > 0;
        method_37063(previous);

        class_4185 next = class_4185.method_46430(class_2561.method_43471("mic_threshold_sculk_activation.screen.next"), ignored -> {
                    // The clamp keeps page within range even if the click lands after the list
                    // shrank.
                    page = Math.min(maxPage(), page + 1);
                    method_41843();
                })
                .method_46434(left + contentWidth - 80, bottomY, 80, 20)
                .method_46431();
        next.field_22763 = page < maxPage();
        method_37063(next);

        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), ignored -> method_25419())
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        // Title at y 20, then the manager's active device name at y 36. The page line shows page+1
        // of maxPage()+1 just above the bottom buttons.
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 20, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43469(
                "mic_threshold_sculk_activation.screen.active",
                microphone.activeDeviceName()), this.field_22789 / 2, 36, 0xA0A0A0);
        context.method_27534(this.field_22793, class_2561.method_43469(
                "mic_threshold_sculk_activation.screen.page",
                page + 1,
                maxPage() + 1), this.field_22789 / 2, this.field_22790 - 47, 0xA0A0A0);
    }

    @Override
    public void method_25419() {
        // Goes back to the screen this one was opened from, whenever field_22787 is set.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    private class_2561 deviceText(MicInputDevice device) {
        // DEFAULT's empty id matches an empty saved id, so the default entry is marked when
        // nothing else is chosen.
        boolean selected = device.id().equals(microphone.selectedDeviceId());
        String prefix = selected ? "* " : "";
        return class_2561.method_43470(prefix + trim(device.name(), 34));
    }

    /**
     * Integer division gives the last page index. For example, 7 devices give 0 and 8 give 1, so 8
     * devices span two pages.
     */
    private int maxPage() {
        return Math.max(0, (devices.size() - 1) / PAGE_SIZE);
    }

    /**
     * Long names keep maxLength-3 characters plus "...". For 34, that is 31 characters and the
     * ellipsis, 34 in total.
     */
    private static String trim(String value, int maxLength) {
        if (value.length() <= maxLength) {
            return value;
        }

        return value.substring(0, maxLength - 3) + "...";
    }
}
