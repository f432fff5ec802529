// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

/** What to download (url) and where to save it (file). */
public class Request {
    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    // Every download here starts as soon as a place is free, on whatever network there is.
    public void setPriority(Priority priority) {
    }

    /**
     * Ignored here; Fetch stores it.
     */
    public void setNetworkType(NetworkType networkType) {
    }

    public int getId() {
        return (url + file).hashCode();
    }
}
