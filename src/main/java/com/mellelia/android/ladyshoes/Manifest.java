/*
 * Declares the app's C2D_MESSAGE permission name as a string constant.
 */
package com.mellelia.android.ladyshoes;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.mellelia.android.ladyshoes.permission.C2D_MESSAGE";
    }
}
