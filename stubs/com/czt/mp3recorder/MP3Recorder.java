// Replacement for AndroidMP3Recorder (com.czt.mp3recorder), which no registry serves. That library encodes
// to MP3 with a native LAME build, which is not available here: this recorder reads the microphone through
// AudioRecord and writes the sound as a WAV file (16-bit PCM, mono, 44.1 kHz) to the file given, whatever
// its name says. Android's MediaPlayer plays it by its content.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private final File file;
    private volatile boolean recording;
    private volatile boolean pausing;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /**
     * Starts recording into the file, replacing what it held; while paused, goes on recording into it.
     */
    public void start() throws IOException {
        if (recording) {
            pausing = false;
            return;
        }
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            throw new IOException("audio recording is not supported: " + bufferSize);
        }
        File folder = file.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        // Room for the WAV header, filled in by writeHeader once recording ends; the library
        // writes MP3 frames instead.
        out.write(new byte[HEADER_SIZE]);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IOException("microphone not available");
            }
            audioRecord.startRecording();
        } catch (IOException | RuntimeException e) {
            audioRecord.release();
            out.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        recording = true;
        pausing = false;
        final byte[] buffer = new byte[bufferSize];
        thread = new Thread(() -> record(audioRecord, out, buffer), "MP3Recorder");
        thread.start();
    }

    private void record(AudioRecord audioRecord, RandomAccessFile out, byte[] buffer) {
        try {
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0 && !pausing) {
                    out.write(buffer, 0, read);
                }
            }
            writeHeader(out, (int) (out.length() - HEADER_SIZE));
        } catch (IOException e) {
            Log.e("MP3Recorder", "cannot write " + file, e);
        } finally {
            audioRecord.stop();
            audioRecord.release();
            try {
                out.close();
            } catch (IOException e) {
                Log.e("MP3Recorder", "cannot close " + file, e);
            }
        }
    }

    private static void writeHeader(RandomAccessFile out, int dataSize) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(36 + dataSize));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));      // PCM
        out.writeShort(Short.reverseBytes((short) 1));      // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2));      // bytes per frame
        out.writeShort(Short.reverseBytes((short) 16));     // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(dataSize));
    }

    /**
     * Keeps the recording open but drops the sound until start() is called again.
     */
    public void pause() {
        if (recording) {
            pausing = true;
        }
    }

    public boolean isPausing() {
        return pausing;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Ends the recording and completes the file; returns once it is written.
     */
    public void stop() {
        if (!recording) {
            return;
        }
        recording = false;
        pausing = false;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
