/*
 * Event with public fields; isDownLoad is an int state, not a boolean, so it can hold more than
 * two states.
 */
package com.norvedex.waxs.bean;

/**
 * Progress of a font download: the font file path and its download state.
 */
public class FontDownloadEvent {
    public String path;
    public int isDownLoad;

    public FontDownloadEvent(String path, int isDownLoad) {
        this.path = path;
        this.isDownLoad = isDownLoad;
    }
}
