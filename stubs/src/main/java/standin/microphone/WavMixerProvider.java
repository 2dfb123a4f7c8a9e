// Stand-in microphone, not part of the host: Java Sound finds it through META-INF/services. It offers one capture mixer
// per .wav file in the folder named by the system property standin.microphone.dir, read at each call (no property, no
// mixers). A mixer is named after its file and supplies a TargetDataLine in that file's format only; the line delivers
// the file's samples at the real rate, looping.
package standin.microphone;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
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
        if (folder == null) {
            return new Mixer.Info[0];
        }
        try (Stream<Path> files = Files.list(Path.of(folder))) {
            return files.filter(file -> file.toString().endsWith(".wav")).sorted().map(WavInfo::new)
                    .toArray(Mixer.Info[]::new);
        } catch (IOException exception) {
            return new Mixer.Info[0];
        }
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info instanceof WavInfo wavInfo) {
            return new WavMixer(wavInfo);
        }
        throw new IllegalArgumentException("Not a stand-in microphone: " + info);
    }

    private static final class WavInfo extends Mixer.Info {
        private final Path file;

        private WavInfo(Path file) {
            super(file.getFileName().toString().replaceFirst("\\.wav$", ""), "stand-in", "a .wav file as a microphone",
                    "1");
            this.file = file;
        }
    }

    private static final class WavMixer implements Mixer {
        private final WavInfo info;
        /**
         * The one capture line the file can supply, or none when it is no readable audio file.
         */
        private final Line.Info[] targetLines;

        private WavMixer(WavInfo info) {
            this.info = info;
            Line.Info[] lines;
            try {
                AudioFormat format = AudioSystem.getAudioFileFormat(info.file.toFile()).getFormat();
                lines = new Line.Info[] {new DataLine.Info(TargetDataLine.class, format)};
            } catch (IOException | UnsupportedAudioFileException exception) {
                lines = new Line.Info[0];
            }
            this.targetLines = lines;
        }

        @Override
        public boolean isLineSupported(Line.Info lineInfo) {
            return targetLines.length > 0 && lineInfo.matches(targetLines[0]);
        }

        @Override
        public Line getLine(Line.Info lineInfo) {
            if (!isLineSupported(lineInfo)) {
                throw new IllegalArgumentException("Not supported: " + lineInfo);
            }
            return new WavLine(info.file, (DataLine.Info) targetLines[0]);
        }

        @Override
        public Mixer.Info getMixerInfo() {
            return info;
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return targetLines;
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info lineInfo) {
            return isLineSupported(lineInfo) ? targetLines : new Line.Info[0];
        }

        @Override
        public int getMaxLines(Line.Info lineInfo) {
            return isLineSupported(lineInfo) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        // The rest of Mixer and Line, which neither AudioSystem nor the mod calls here.
        public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info lineInfo) { return new Line.Info[0]; }
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
        public void unsynchronize(Line[] lines) { throw new IllegalArgumentException(); }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    private static final class WavLine implements TargetDataLine {
        private final Path file;
        private final DataLine.Info info;
        private final AudioFormat format;
        private byte[] samples;
        private boolean running;
        private long startNanos;
        private long delivered;

        private WavLine(Path file, DataLine.Info info) {
            this.file = file;
            this.info = info;
            this.format = info.getFormats()[0];
        }

        @Override
        public void open(AudioFormat requested) throws LineUnavailableException {
            try (AudioInputStream input = AudioSystem.getAudioInputStream(file.toFile())) {
                samples = input.readAllBytes();
            } catch (IOException | UnsupportedAudioFileException exception) {
                throw new LineUnavailableException(file + ": " + exception.getMessage());
            }
        }

        @Override
        public void open(AudioFormat requested, int bufferSize) throws LineUnavailableException {
            open(requested);
        }

        @Override
        public void open() throws LineUnavailableException {
            open(format);
        }

        @Override
        public synchronized void start() {
            running = true;
            startNanos = System.nanoTime();
            delivered = 0;
        }

        /**
         * Lets a waiting read return at once.
         */
        @Override
        public synchronized void stop() {
            running = false;
            notifyAll();
        }

        @Override
        public void close() {
            stop();
        }

        /**
         * Waits until the asked-for whole frames have been "heard" since start, then copies them, looping over the
         * file. Returns 0 once stopped.
         */
        @Override
        public synchronized int read(byte[] buffer, int offset, int length) {
            int bytes = length - length % format.getFrameSize();
            double bytesPerSecond = format.getFrameRate() * format.getFrameSize();
            long due = startNanos + (long) ((delivered + bytes) / bytesPerSecond * 1e9);
            try {
                for (long wait; running && (wait = due - System.nanoTime()) > 0; ) {
                    TimeUnit.NANOSECONDS.timedWait(this, wait);
                }
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return 0;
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

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public Line.Info getLineInfo() {
            return info;
        }

        // The rest of TargetDataLine, which neither AudioSystem nor the mod calls.
        public void drain() { }
        public void flush() { }
        public boolean isActive() { return running; }
        public int getBufferSize() { return 0; }
        public int available() { return 0; }
        public int getFramePosition() { return 0; }
        public long getLongFramePosition() { return 0; }
        public long getMicrosecondPosition() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public boolean isOpen() { return samples != null; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }
}
