/*
 * Two integer media event type codes for the p2p package.
 */
package com.mk.p2p;

public class Constants {
    public static final int MEDIA_EVENT_TYPE_VID_TS = 1;
    public static final int MEDIA_EVENT_TYPE_NEW_REC_FILE = 1180;
}
