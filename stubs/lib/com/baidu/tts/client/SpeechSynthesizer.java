/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts), no real service and no audio: with
 * only the members the app calls.
 * It speaks nothing, but it goes through the texts given to speak() one after another, in the
 * order given, and reports for each on the main thread: synthesize start and finish, speech start,
 * progress every PROGRESS_STEP characters (one step per STEP_MILLIS), and speech finish. So code
 * that moves on when a text has been spoken keeps moving. pause()/resume() hold and continue the
 * current text; stop() drops all texts.
 */
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_PITCH = "pit";

    /** Characters reported per progress step, and the time one step takes. */
    static final int PROGRESS_STEP = 10;
    static final long STEP_MILLIS = 200;

    /** The SDK's error code for speak() before initTts(). */
    private static final int ERROR_NOT_INIT = -102;

    private static SpeechSynthesizer instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ArrayDeque<String[]> queue = new ArrayDeque<>();
    private SpeechSynthesizerListener listener;
    private boolean initialized;
    private boolean paused;
    private int utteranceCount;
    /** The text being spoken (id, text) and how far it has got, or null. */
    private String[] current;
    private int spoken;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            advance();
        }
    };

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * The context is ignored in this stub, while the Baidu SDK needs it set before initTts.
     */
    public void setContext(Context context) {
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    /**
     * Any app id is accepted here, while the SDK checks its credentials when initTts authorizes
     * the engine.
     */
    public int setAppId(String appId) {
        return 0;
    }

    /**
     * Any key pair is accepted here, while the SDK checks it during initTts.
     */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /** Voice, speed, volume, pitch, ...: accepted; nothing is heard. */
    public int setParam(String key, String value) {
        return 0;
    }

    /**
     * Always succeeds in this stub, whatever the mode, while the SDK's initTts can fail, for
     * example on authorization or on missing offline resources.
     */
    public int initTts(TtsMode mode) {
        initialized = true;
        return 0;
    }

    public int speak(String text) {
        return speak(text, String.valueOf(utteranceCount));
    }

    /** Queues the text; returns 0, or an error code when the engine is not initialised. */
    public int speak(String text, String utteranceId) {
        utteranceCount++;
        if (!initialized) {
            return ERROR_NOT_INIT;
        }
        queue.add(new String[]{utteranceId, text == null ? "" : text});
        if (current == null && !paused) {
            schedule(0);
        }
        return 0;
    }

    public int pause() {
        paused = true;
        main.removeCallbacks(step);
        return 0;
    }

    public int resume() {
        if (paused) {
            paused = false;
            schedule(0);
        }
        return 0;
    }

    public int stop() {
        main.removeCallbacks(step);
        queue.clear();
        current = null;
        paused = false;
        return 0;
    }

    public int release() {
        stop();
        listener = null;
        initialized = false;
        return 0;
    }

    private void advance() {
        if (paused) {
            return;
        }
        if (current == null) {
            current = queue.poll();
            if (current == null) {
                return;
            }
            spoken = 0;
            if (listener != null) {
                listener.onSynthesizeStart(current[0]);
                // An empty byte array is passed here, while the SDK delivers the synthesized audio
                // data.
                listener.onSynthesizeDataArrived(current[0], new byte[0], current[1].length());
                listener.onSynthesizeFinish(current[0]);
                listener.onSpeechStart(current[0]);
            }
            schedule(STEP_MILLIS);
            return;
        }
        String[] utterance = current;
        spoken = Math.min(utterance[1].length(), spoken + PROGRESS_STEP);
        if (listener != null) {
            listener.onSpeechProgressChanged(utterance[0], spoken);
        }
        if (current != utterance) {
            return; // stopped meanwhile
        }
        if (spoken >= utterance[1].length()) {
            current = null;
            if (listener != null) {
                listener.onSpeechFinish(utterance[0]);
            }
            if (current == null) {
                schedule(0); // the next queued text, if any
            }
            return;
        }
        schedule(STEP_MILLIS);
    }

    /** Keeps at most one step pending. */
    private void schedule(long delayMillis) {
        main.removeCallbacks(step);
        main.postDelayed(step, delayMillis);
    }
}
