/*
 * Holds integer constants: two update-mode values, 1 and 0, and a request code.
 */
package com.fentatia.kei.utils;

public class UpdateManagerConstant {

    public static final int IMMEDIATE = 1;
    public static final int FLEXIBLE = 0;
    public static final int REQUEST_CODE = 781;
}
