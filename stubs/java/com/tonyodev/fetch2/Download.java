// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

/** A request's download as it stood when a listener was told of it. */
public class Download {
    private final int id;
    private final int progress;

    Download(int id, int progress) {
        this.id = id;
        this.progress = progress;
    }

    public int getId() {
        return id;
    }

    /** Percent done, 0 to 100. */
    public int getProgress() {
        return progress;
    }
}
