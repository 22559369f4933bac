/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts), no real service and no audio: with
 * only the members the app calls.
 * An error reported to SpeechSynthesizerListener.onError.
 */
package com.baidu.tts.client;

public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }
}
