/*
 * Names the five states a download can be reported in.
 */
package org.tornevio.map.download;

public enum DownloadStatus {
    Idle,
    Downloading,
    Paused,
    Completed,
    Failed
}
