package com.d.a;

// Stand-in for the recording library's writer base, outside code that can't be had: a small
// replacement on Android's MediaCodec. A writer registers with its muxer, runs its codec on its own
// thread and hands each encoded sample to the muxer.

import android.media.MediaCodec;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class c_2 {

    /** The recording speed: 1 normal, below 1 slow motion, above 1 fast. */
    public static float c = 1;

    public interface a_2 {
        /** The writer is ready. */
        void a(c_2 writer);

        /** The writer has stopped. */
        void b(c_2 writer);
    }

    private static final long TIMEOUT_US = 10000;
    // How many empty waits of TIMEOUT_US the end of stream is given: a codec fed through a surface
    // need not report it.
    private static final int END_WAITS = 50;

    protected final d_2 muxer;
    protected final a_2 listener;
    protected MediaCodec codec;
    volatile boolean stopping;
    private int track = -1;

    protected c_2(d_2 muxer, a_2 listener) {
        this.muxer = muxer;
        this.listener = listener;
        muxer.add(this);
    }

    /** Sets the codec up, then tells the listener that the writer is ready. */
    abstract void prepare() throws IOException;

    /** Feeds the codec until stopping is set, then ends its input. */
    abstract void record();

    void start() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    record();
                    drain(true);
                } finally {
                    codec.stop();
                    codec.release();
                    muxer.end();
                    listener.b(c_2.this);
                }
            }
        }, getClass().getSimpleName()).start();
    }

    /** Hands what the codec has encoded to the muxer; at the end, waits for the end of stream. */
    void drain(boolean end) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int waits = 0;
        while (true) {
            int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!end || ++waits >= END_WAITS) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // Codec-specific data reaches the muxer in the track's format.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.write(track, data, info);
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Microseconds since the recording started, divided by the speed. */
    long time() {
        return (long) ((System.nanoTime() - muxer.startNanos) / 1000 / c);
    }
}
