/*
 * Captures microphone audio as PCM and delivers it in fixed-size frames. configure records the
 * format and callback, then start builds an AudioRecord and spawns a thread running recordLoop.
 * Each pass reads one chunk into an AudioBuffer and hands out every complete frame it holds. stop
 * clears the flag, stops and releases the recorder, then waits for the loop to clear
 * recordingThread before resetting state, so configure must run again before the next start.
 */
package app.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import com.zennenor.android.redx.rp.RpStruct;

/**
 * Captures microphone PCM on a dedicated thread, accumulates reads in an AudioBuffer and hands
 * fixed-size frames to a FrameCallback. Fields are guarded by this object's monitor except
 * recording, which is volatile so stop can signal the loop without the lock, and recordingThread,
 * which is volatile so stop sees the loop clear it.
 */
public final class MicManager {
    public static final Companion Companion = new Companion();

    public AudioRecord audioRecord;
    public AcousticEchoCanceler echoCanceler;
    public volatile Thread recordingThread;
    public volatile boolean recording;
    /**
     * Sized by configure to the format's output size and reused for every frame, so a callback
     * must copy the bytes it keeps before returning.
     */
    public byte[] frameBuffer;
    public AudioBuffer buffer;
    /**
     * Minimum size reported by getMinBufferSize; it sizes both the AudioRecord and each read in
     * recordLoop.
     */
    public int bufferSize;
    public RpStruct.AudioFormat audioFormat;
    public FrameCallback callback;


    /**
     * Returns true only when a canceler was requested, is available and was created, and in that
     * case leaves it enabled in echoCanceler.
     */
    @TargetApi(16)
    public final boolean setupEchoCanceler(AudioRecord recorder, boolean useEchoCanceler) {

        // audio effect
        if (useEchoCanceler) {
            if (!AcousticEchoCanceler.isAvailable()) {
                Log.v("c","AcousticEchoCanceler is not available");
                return false;
            }

            Log.v("c","AcousticEchoCanceler create");
            echoCanceler = AcousticEchoCanceler.create(recorder.getAudioSessionId());
            if (echoCanceler == null) {
                Log.v("c","AcousticEchoCanceler null");
                return false;
            }

            Log.v("c","AcousticEchoCanceler enable");
            echoCanceler.setEnabled(true);
            return true;
        } else {
            return false;
        }
    }

    // ----------------- [Public] -------------------------------------------------------------------------------

    public final void configure(RpStruct.AudioFormat audioFormat, FrameCallback callback) {

        // Checked outside the lock: while a capture thread exists, format and frame size cannot
        // change, and the call is ignored.
        if (null != recordingThread) {
            return;
        }

        synchronized (this) {
            this.callback = callback;

            frameBuffer = new byte[audioFormat.getOutputSize()];
            this.audioFormat = audioFormat;
        }
    }


    public final void start() {

        Log.v("c","audio start - 1");

        if (null != recordingThread) {
            Log.v("c","recordingThread is not null.");
            return;
        }

        Log.v("c","audio start - 2");

        synchronized (this) {

            // stop nulls audioFormat, so start after stop does nothing until configure is called
            // again.
            if (null == audioFormat) {
                Log.v("c","audio start stopped");
                return;
            }

            Log.v("c","audio start with synchronized code.");


            final int sampleRateInHz = audioFormat.getSampling();
            // For example channel 2 gives stereo and any other value mono; bitPerSample 8 gives
            // 8-bit PCM and every other value, such as 24, gives 16-bit.
            final int channelConfig = 2 == audioFormat.getChannel() ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
            final int audioFormatEncoding = 8 == audioFormat.getBitPerSample() ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;

            bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormatEncoding);
            Log.v("c","Mic bufferSize = " + bufferSize);


            // Unsupported rate, channel or encoding combinations end start here, before any buffer
            // or recorder exists.
            if (AudioRecord.ERROR == bufferSize || AudioRecord.ERROR_BAD_VALUE == bufferSize) {
                return;
            }

            buffer = new AudioBuffer();

            try {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormatEncoding, bufferSize);
            } catch (final Exception e) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormatEncoding, bufferSize);
            }

            if (null != audioRecord) {
                // With false the method returns false without creating an effect.
                setupEchoCanceler(audioRecord, false);

                // wait up to 30 tries for the recorder to become initialized
                int maxTry = 0;
                // Polls the state every 100 ms, giving up after 30 tries (about 3 seconds); on
                // timeout the recorder is released and start returns with nothing running.
                while (true) {

                    if (AudioRecord.STATE_INITIALIZED == audioRecord.getState()) {
                        audioRecord.startRecording();
                        // Set before the thread starts so recordLoop's first while check does not
                        // end it at once.
                        recording = true;

                        recordingThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.v("c","recordingThread started.");
                                recordLoop();
                                Log.v("c","recordingThread stopped.");
                            }
                        }, "AudioRecorder Thread");
                        recordingThread.start();

                        Log.v("c","recording started");
                        return;
                    }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    maxTry++;
                    if (30 == maxTry) {
                        break;
                    }
                }

                // Timeout path: nothing is recording, so the recorder and buffer are dropped and
                // recordingThread stays null.
                releaseEchoCanceler(false);
                buffer = null;
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    public final void stop() {
        // Cleared before taking the monitor, since recordLoop holds it during a blocking read; the
        // loop sees false at its next check.
        recording = false;
        Log.v("c","Mic Manager stop()");
        synchronized (this) {
            Log.v("c","recording stop() in synchronized.");
            if (null != audioRecord) {

                recording = false;
                try {
                    // An IllegalStateException from stop is swallowed so release still runs.
                    audioRecord.stop();
                } catch (final IllegalStateException e) {
                }

                audioRecord.release();
            }
        }

        Log.v("c","recording stop() out synchronized.");
        // Polls outside the lock so recordLoop can take the monitor, see recording false and clear
        // recordingThread; if no thread was started, the field is already null and this is
        // skipped.
        while (null != recordingThread) {
            Log.v("c","recording stop() - Is recording thread null?");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            releaseEchoCanceler(false);
            audioRecord = null;
            recordingThread = null;
            buffer = null;
            audioFormat = null;
        }
        Log.v("c","recording stop() - end");
    }

    /**
     * The volatile flag is read under the monitor, so this waits while recordLoop holds it during
     * a read.
     */
    public final boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }


    @TargetApi(16)
    public final void releaseEchoCanceler(boolean use) {
        if (use) {
            if (null != echoCanceler) {
                echoCanceler.release();
                echoCanceler = null;
            }
        }
    }

    public final void recordLoop() {
        // recording is checked again inside the lock below because stop clears it before taking
        // the monitor; whichever check sees false ends the loop and clears recordingThread, which
        // is what stop polls for.
        while (recording) {
            Log.v("c","write Audio Data()");

            synchronized (this) {
                Log.v("c","write Audio Data() in synchronized.");
                if (!recording) {
                    recordingThread = null;
                    return;
                }

                // A new array per read, because each queued Chunk keeps its array; reusing one
                // would overwrite data not yet framed.
                final byte[] tempBuf = new byte[bufferSize];
                int read = audioRecord.read(tempBuf, 0, tempBuf.length);
                if (read > 0) {
                    // available counts queued bytes; only positive reads are queued, so zero or
                    // error codes add nothing.
                    buffer.available += read;
                    buffer.chunks.add(buffer.new Chunk(tempBuf, read));
                }


                Log.v("c","recorder.read = " + read + "/" + bufferSize);
                // After an invalid-operation error, framing is skipped for this pass and the loop
                // retries.
                if (AudioRecord.ERROR_INVALID_OPERATION != read) {

                    while (true) {
                        // Drains every complete frame now queued, stopping when buffer.read
                        // returns false, so several frames can go out per read.
                        if (!buffer.read(frameBuffer, frameBuffer.length)) break;

                        boolean send = false;
                        if (null != callback) {
                            // Runs on the capture thread while holding the monitor, so a slow
                            // callback also delays stop and isRecording.
                            send = callback.accept(frameBuffer, frameBuffer.length);
                        }

                        String addMsg = send ? "true" : "false";
                        // The second figure adds this frame's length back to buffer.available.
                        Log.v("c","writeAudioData send = " + frameBuffer.length + "/" + (buffer.available + frameBuffer.length) + " " + addMsg);
                    }
                }
            }
            // Yields between passes so a waiting stop can take the monitor.
            Thread.yield();
        }

        // Reached when the outer check sees recording false; clearing the field ends stop's
        // polling.
        recordingThread = null;
        Log.v("c","recording thread closed.");
    }


    public interface FrameCallback {
        /**
         * The returned value is only logged by recordLoop.
         */
        boolean accept(final byte[] data, final int bytes);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
