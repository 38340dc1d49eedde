package com.d.a;

// Stand-in for the recording library's muxer, outside code that can't be had: a small replacement
// on Android's MediaMuxer, writing MPEG-4 once every writer has added its track.

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class d_2 {

    private final MediaMuxer muxer;
    private final List<c_2> writers = new CopyOnWriteArrayList<>();
    private int tracks;
    private int ended;
    private boolean started;
    private volatile boolean running;
    volatile long startNanos;

    public d_2(String path) throws IOException {
        muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    void add(c_2 writer) {
        writers.add(writer);
    }

    /** Prepares every writer; each tells its listener when it is ready. */
    public void a() throws IOException {
        for (c_2 writer : writers) {
            writer.prepare();
        }
    }

    /** Starts recording. */
    public void b() {
        startNanos = System.nanoTime();
        running = true;
        for (c_2 writer : writers) {
            writer.start();
        }
    }

    /** Asks every writer to stop. */
    public void c() {
        for (c_2 writer : writers) {
            writer.stopping = true;
        }
    }

    /** True from the start until the last writer has ended and the file is closed. */
    public boolean d() {
        return running;
    }

    synchronized int addTrack(MediaFormat format) {
        int track = muxer.addTrack(format);
        if (++tracks == writers.size()) {
            for (c_2 writer : writers) {
                if (writer instanceof e_2) {
                    muxer.setOrientationHint(((e_2) writer).degrees);
                }
            }
            muxer.start();
            started = true;
        }
        return track;
    }

    /** Writes the sample once the muxer has started; earlier ones are dropped. */
    synchronized void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            muxer.writeSampleData(track, data, info);
        }
    }

    synchronized void end() {
        if (++ended < writers.size()) {
            return;
        }
        if (started) {
            muxer.stop();
        }
        muxer.release();
        running = false;
    }
}
