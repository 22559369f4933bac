/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts), no real service and no audio: with
 * only the members the app calls.
 * Where synthesis runs: online, offline, or mixed.
 */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
