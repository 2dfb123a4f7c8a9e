// Stand-in microphone for Java Sound: one capture mixer per .wav file in the folder that the system property
// standin.microphone.dir names at each call. A mixer is named after its file and supplies a TargetDataLine in that
// file's format only, which delivers the file's samples at the real rate, looping.
package standin.microphone;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

public final class WavMixerProvider extends MixerProvider {
    public static final String FOLDER_PROPERTY = "standin.microphone.dir";

    @Override
    public Mixer.Info[] getMixerInfo() {
        String folder = System.getProperty(FOLDER_PROPERTY);
        try (Stream<Path> files = folder == null ? Stream.empty() : Files.list(Path.of(folder))) {
            return files.filter(file -> file.toString().endsWith(".wav")).sorted().map(WavInfo::new)
                    .toArray(Mixer.Info[]::new);
        } catch (IOException exception) {
            return new Mixer.Info[0];
        }
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (!(info instanceof WavInfo wav)) {
            throw new IllegalArgumentException("Not a stand-in microphone: " + info);
        }
        return implement(Mixer.class, (proxy, method, args) -> switch (method.getName()) {
            case "getMixerInfo" -> wav;
            case "isLineSupported" -> wav.format != null
                    && ((Line.Info) args[0]).matches(new DataLine.Info(TargetDataLine.class, wav.format));
            // Hands out a line for any Line.Info, even one isLineSupported rejects, whereas a Java
            // Sound mixer's getLine throws IllegalArgumentException for unsupported lines.
            case "getLine" -> implement(TargetDataLine.class, new WavLine(wav));
            // Everything else, such as getTargetLineInfo, does nothing and answers null here,
            // where a Java Sound mixer returns arrays of line infos.
            default -> null;
        });
    }

    /** What the handler leaves out does nothing and answers null, 0 or false. */
    private static <T> T implement(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(WavMixerProvider.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    Object result = handler.invoke(proxy, method, args);
                    Class<?> returns = method.getReturnType();
                    return result != null || !returns.isPrimitive() || returns == void.class
                            ? result : Array.get(Array.newInstance(returns, 1), 0);
                }));
    }

    private static final class WavInfo extends Mixer.Info {
        private final Path file;
        private final AudioFormat format;

        private WavInfo(Path file) {
            super(file.getFileName().toString().replace(".wav", ""), "stand-in", "", "1");
            this.file = file;
            AudioFormat fileFormat = null;
            try {
                fileFormat = AudioSystem.getAudioFileFormat(file.toFile()).getFormat();
            } catch (IOException | UnsupportedAudioFileException ignored) {
            }
            this.format = fileFormat;
        }
    }

    private static final class WavLine implements InvocationHandler {
        private final WavInfo wav;
        private byte[] samples;
        private boolean running;
        private long startNanos;
        private long delivered;

        private WavLine(WavInfo wav) {
            this.wav = wav;
        }

        @Override
        public synchronized Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                // Ignores any format or buffer size passed to open and always plays the file in
                // its own format.
                case "open" -> {
                    try (AudioInputStream input = AudioSystem.getAudioInputStream(wav.file.toFile())) {
                        samples = input.readAllBytes();
                    } catch (IOException | UnsupportedAudioFileException exception) {
                        throw new LineUnavailableException(wav.file + ": " + exception.getMessage());
                    }
                }
                case "start" -> {
                    running = true;
                    startNanos = System.nanoTime();
                    delivered = 0;
                }
                // Lets a waiting read return at once.
                case "stop", "close" -> {
                    running = false;
                    notifyAll();
                }
                case "read" -> {
                    return read((byte[]) args[0], (int) args[1], (int) args[2]);
                }
                // getFormat, available, isOpen and the rest answer null, 0 or false here, unlike a
                // real line.
                default -> {
                }
            }
            return null;
        }

        /** Waits until the asked-for frames have been "heard" since start, then copies them. Returns 0 once stopped. */
        private int read(byte[] buffer, int offset, int length) throws InterruptedException {
            // Rounds a partial frame down, where TargetDataLine.read throws
            // IllegalArgumentException for such a length.
            int bytes = length - length % wav.format.getFrameSize();
            double bytesPerSecond = wav.format.getFrameRate() * wav.format.getFrameSize();
            long due = startNanos + (long) ((delivered + bytes) / bytesPerSecond * 1e9);
            for (long wait; running && (wait = due - System.nanoTime()) > 0; ) {
                TimeUnit.NANOSECONDS.timedWait(this, wait);
            }
            if (!running) {
                return 0;
            }
            for (int i = 0; i < bytes; i++) {
                buffer[offset + i] = samples[(int) ((delivered + i) % samples.length)];
            }
            delivered += bytes;
            return bytes;
        }
    }
}
