// Stand-in for the PiracyChecker library's signature check (not served by a registry here).
// It compares the SHA-256 (Base64) of the installed package's real signing certificates with the
// expected value and calls allow() only on a match; otherwise dontAllow(SIGNATURE_NOT_VALID).
package com.github.javiersantos.piracychecker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.github.javiersantos.piracychecker.callbacks.PiracyCheckerCallback;
import com.github.javiersantos.piracychecker.enums.PiracyCheckerError;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers only the signing-certificate check, unlike the PiracyChecker library, which also has
 * licensing, installer and other checks. start() reports allow() only when a SHA-256 Base64 hash
 * of an installed signing certificate is among the trimmed expected values.
 */
public class PiracyChecker {
    private final Context context;
    private final List<String> certificates = new ArrayList<>();
    private PiracyCheckerCallback callback;

    public PiracyChecker(Context context) {
        this.context = context;
    }

    public PiracyChecker enableSigningCertificates(String... signatures) {
        for (String signature : signatures) {
            if (signature != null) certificates.add(signature.trim());
        }
        return this;
    }

    public PiracyChecker callback(PiracyCheckerCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        boolean valid = false;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                    String actual = Base64.encodeToString(digest, Base64.NO_WRAP);
                    if (certificates.contains(actual)) valid = true;
                }
            }
        } catch (Exception e) {
            valid = false;
        }
        if (callback == null) return;
        if (valid) {
            callback.allow();
        } else {
            callback.dontAllow(PiracyCheckerError.SIGNATURE_NOT_VALID, null);
        }
    }
}
