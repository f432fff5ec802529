// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

/** Why a download failed. */
public class Error {
    private final String cause;

    /**
     * Holds free text here, whereas Fetch's own Error is an enum of fixed codes.
     */
    public Error(String cause) {
        this.cause = cause;
    }

    @Override
    public String toString() {
        return cause;
    }
}
