package com.d.a;

// Stand-in for the recording library's audio writer, outside code that can't be had: a small
// replacement on Android's AudioRecord and MediaCodec, the microphone into AAC.

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

public class b_2 extends c_2 {

    private static final int SAMPLE_RATE = 44100;
    private AudioRecord recorder;

    public b_2(d_2 muxer, c_2.a_2 listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT) * 2);
        listener.a(this);
    }

    @Override
    void record() {
        recorder.startRecording();
        boolean last = false;
        while (!last) {
            int index = codec.dequeueInputBuffer(10000);
            if (index >= 0) {
                last = stopping;
                ByteBuffer buffer = codec.getInputBuffer(index);
                int read = last ? 0 : Math.max(recorder.read(buffer, buffer.remaining()), 0);
                codec.queueInputBuffer(index, 0, read, time(),
                        last ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            }
            drain(false);
        }
        recorder.stop();
        recorder.release();
    }
}
