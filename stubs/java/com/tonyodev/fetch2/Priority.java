// Stand-in for the Fetch download library (com.tonyodev.fetch2), which no registry serves here:
// a small working replacement with only what Requests.download uses.
package com.tonyodev.fetch2;

/**
 * Fetch also has LOW, NORMAL.
 */
public enum Priority {
    HIGH
}
