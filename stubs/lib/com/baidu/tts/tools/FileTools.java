/*
 * Stand-in for the Baidu speech synthesis SDK (com.baidu.tts), no real service and no audio: with
 * only the members the app calls.
 * File helpers.
 */
package com.baidu.tts.tools;

import java.io.File;

public class FileTools {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
