// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

import com.tonyodev.fetch2core.DownloadBlock;

import java.util.List;

/** Told of each step of every download of the Fetch it is added to, on the main thread. */
public interface FetchListener {
    /**
     * This stub's Fetch never waits on the network, so it never calls this.
     */
    void onWaitingNetwork(Download download);

    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onCompleted(Download download);

    void onError(Download download, Error error, Throwable throwable);

    void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks);

    void onStarted(Download download, List<? extends DownloadBlock> downloadBlocks, int totalBlocks);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onPaused(Download download);

    void onResumed(Download download);

    void onCancelled(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
