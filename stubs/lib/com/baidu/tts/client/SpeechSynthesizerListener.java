/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts), no real service and no audio: with
 * only the members the app calls.
 * Progress of each text given to SpeechSynthesizer.speak, by its utterance id.
 */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {
    void onSynthesizeStart(String utteranceId);

    void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress);

    void onSynthesizeFinish(String utteranceId);

    void onSpeechStart(String utteranceId);

    /** progress: how many characters of the text have been spoken. */
    void onSpeechProgressChanged(String utteranceId, int progress);

    void onSpeechFinish(String utteranceId);

    void onError(String utteranceId, SpeechError error);
}
