package com.norvedex.waxs.bean;

/**
 * The app upgrade download moved on; built by the upgrade download and posted as it is.
 */
public class UpgradeDownloadEvent {
}
