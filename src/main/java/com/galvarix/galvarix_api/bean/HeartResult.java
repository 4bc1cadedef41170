/*
 * Answer of the AAA heartbeat (aaa/term/epgHeart): {"status":int}, 1 while the session is alive.
 */
package com.galvarix.galvarix_api.bean;

public class HeartResult {

    private int status;

    public int getStatus() {
        return status;
    }
}
