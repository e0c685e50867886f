// Stand-in for the PiracyChecker library's error type (see PiracyChecker.java).
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    /**
     * This stub defines only SIGNATURE_NOT_VALID, while the library's enum also has other errors
     * such as NOT_LICENSED.
     */
    SIGNATURE_NOT_VALID
}
