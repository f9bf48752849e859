/*
 * Pairs the two visit statuses with integer codes 1 and 2, and maps codes back to values.
 */
package com.zalsatro.tablet.model;

public enum VisitStatus {
    ORIGINAL(1), EXPORTED(2);

    int st;

    VisitStatus(int status) {
        this.st = status;
    }

    public int status() {
        return st;
    }

    /**
     * Any code other than 1 or 2 returns null, so callers reading stored codes must handle null.
     */
    public static VisitStatus fromInt(int x) {
        switch (x) {
            case 1:
                return ORIGINAL;
            case 2:
                return EXPORTED;
            default:
                return null;
        }
    }
}
