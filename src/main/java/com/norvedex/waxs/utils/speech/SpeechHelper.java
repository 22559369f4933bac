/*
 * Static wrapper around the SDK's synthesizer singleton. init starts a background thread that
 * configures and initializes the engine and sets the volatile ready flag. Until then, speak
 * reports an error and pause, resume and stop do nothing. One BRIDGE listener is installed on the
 * engine; it forwards the start, finish and error events for each text id to whichever Listener is
 * set at that moment.
 */
package com.norvedex.waxs.utils.speech;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.norvedex.waxs.XsApp;
import com.norvedex.waxs.manager.PrefsManager;
import com.norvedex.waxs.utils.Logger;

/**
 * Reading aloud through the speech synthesis SDK. {@link #init()} starts the engine in the
 * background ({@link #isInitializing()} until it is done, {@link #isReady()} after); texts are then
 * spoken one after another with the voice and speed chosen in the listen settings, and the
 * {@link Listener} hears when each starts, finishes or fails.
 */
public final class SpeechHelper {

    private static final String APP_ID = "YOUR_TTS_APP_ID";
    private static final String API_KEY = "YOUR_TTS_API_KEY";
    private static final String SECRET_KEY = "YOUR_TTS_SECRET_KEY";

    /**
     * Callbacks are keyed by the id passed to speak; the error message is null when the engine
     * gives no error object.
     */
    public interface Listener {
        void onSpeechStart(String id);

        void onSpeechFinish(String id);

        void onSpeechError(String id, String message);
    }

    /**
     * Written from the init thread and read from others, hence volatile.
     */
    private static volatile boolean ready;
    private static volatile boolean initializing;
    private static volatile Listener listener;

    /**
     * Only the playback and error callbacks are forwarded; synthesis progress and audio data are
     * ignored.
     */
    private static final SpeechSynthesizerListener BRIDGE = new SpeechSynthesizerListener() {
        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
        }

        @Override
        public void onSpeechStart(String utteranceId) {
            // Reads the field once, so a setListener call between the check and the call cannot
            // turn it null.
            Listener l = listener;
            if (l != null) l.onSpeechStart(utteranceId);
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
            Listener l = listener;
            if (l != null) l.onSpeechFinish(utteranceId);
        }

        @Override
        public void onError(String utteranceId, SpeechError error) {
            Listener l = listener;
            if (l != null) l.onSpeechError(utteranceId, error == null ? null : error.description);
        }
    };

    private SpeechHelper() {
    }

    /**
     * Starts the engine in the background, unless it is ready or starting.
     */
    public static synchronized void init() {
        // The method is synchronized, so two callers cannot both pass this check and start two
        // threads.
        if (ready || initializing) return;
        initializing = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
                    synthesizer.setContext(XsApp.getInstance());
                    synthesizer.setSpeechSynthesizerListener(BRIDGE);
                    synthesizer.setAppId(APP_ID);
                    synthesizer.setApiKey(API_KEY, SECRET_KEY);
                    // 0 is taken as success; any other code leaves ready false and is logged.
                    int result = synthesizer.initTts(TtsMode.ONLINE);
                    ready = result == 0;
                    if (!ready) Logger.e("speech engine failed to start: " + result);
                } finally {
                    // Runs even if the SDK throws, so a failed start leaves both flags false and
                    // init can be tried again.
                    initializing = false;
                }
            }
        }, "speech-init");
        thread.start();
    }

    public static boolean isReady() {
        return ready;
    }

    public static boolean isInitializing() {
        return initializing;
    }

    /**
     * The listener of the texts being spoken (one at a time; a new one replaces the old).
     */
    public static void setListener(Listener l) {
        listener = l;
    }

    /**
     * Queues the text, spoken after those before it.
     */
    public static void speak(String text, String id) {
        // Before the engine is ready nothing is queued; instead the listener hears an error for
        // the id.
        if (!ready) {
            Listener l = listener;
            if (l != null) l.onSpeechError(id, "speech engine not ready");
            return;
        }
        SpeechSynthesizer synthesizer = SpeechSynthesizer.getInstance();
        // Voice and speed are reread on every call, so a change in settings applies from the next
        // text.
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, PrefsManager.getSpeakVoice());
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(PrefsManager.getSpeakSpeed()));
        int result = synthesizer.speak(text, id);
        if (result != 0) {
            Listener l = listener;
            if (l != null) l.onSpeechError(id, "speak failed: " + result);
        }
    }

    public static void pause() {
        // Does nothing before the engine is ready, and resume and stop behave the same way.
        if (ready) SpeechSynthesizer.getInstance().pause();
    }

    public static void resume() {
        if (ready) SpeechSynthesizer.getInstance().resume();
    }

    /**
     * Stops speaking and drops the texts queued.
     */
    public static void stop() {
        if (ready) SpeechSynthesizer.getInstance().stop();
    }
}
