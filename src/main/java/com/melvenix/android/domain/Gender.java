/*
 * Two genders; valueOf maps MALE to m and FEMALE to f.
 */
package com.melvenix.android.domain;

public enum Gender {
    MALE, FEMALE;

    public static String valueOf(Gender g) {
        if (g.ordinal() == 0) {
            return "m";
        }

        return "f";
    }
}
