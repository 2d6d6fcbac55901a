/*
 * Part of the stand-in for the ArcSoft face engines (not served by any registry): their licence
 * check. Initialisation refuses every app id and key; only a test's own call may switch it to
 * accept.
 */
package com.arcsoft.standin;

public final class FaceLicence {

    public static final int MERR_LICENCE = 0x7001;

    private static volatile boolean sAcceptedForTest;

    private FaceLicence() {
    }

    /**
     * For tests only: lets engine initialisation pass the licence check.
     */
    public static void acceptForTest(boolean accepted) {
        sAcceptedForTest = accepted;
    }

    public static boolean check(String appId, String key) {
        return sAcceptedForTest;
    }
}
