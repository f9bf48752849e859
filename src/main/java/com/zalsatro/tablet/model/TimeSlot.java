/*
 * Enumerates seven consecutive two-hour slots, from 08 to 22.
 */
package com.zalsatro.tablet.model;

public enum TimeSlot {
    FROM08TO10,
    FROM10TO12,
    FROM12TO14,
    FROM14TO16,
    FROM16TO18,
    FROM18TO20,
    FROM20TO22;
}
