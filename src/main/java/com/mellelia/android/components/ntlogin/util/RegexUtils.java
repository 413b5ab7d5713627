/*
 * Checks e-mail addresses against one precompiled pattern. matches() needs the whole string to
 * fit, and a null address throws.
 */
package com.mellelia.android.components.ntlogin.util;

import java.util.regex.Pattern;

public class RegexUtils {
    private static final Pattern EMAIL = Pattern.compile("[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}");

    /**
     * True for a whole address like name@host.com; spaces or a missing domain part fail.
     */
    public static boolean validEmail(String email) {
        return EMAIL.matcher(email).matches();
    }
}
