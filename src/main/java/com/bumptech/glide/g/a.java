/*
 * Returns a cache-signature Key for the calling app's package, built from the installed
 * versionCode, or from a random UUID string when package info cannot be read, and memoises it per
 * package name in a static concurrent map so later calls reuse the same key.
 */
package com.bumptech.glide.g;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.load.Key;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class a {
    /**
     * One Key per package name, built on first request and reused while the class stays loaded.
     */
    private static final ConcurrentMap<String, Key> a = new ConcurrentHashMap<>();

    public static Key a(Context context) {
        String packageName = context.getPackageName();
        Key result = a.get(packageName);
        if (result == null) {
            result = b(context);
            // If another thread stored a key first, that key wins and the one just built is
            // dropped, so every caller gets one instance per package.
            Key val = a.putIfAbsent(packageName, result);
            if (val != null) {
                result = val;
            }
        }
        return result;
    }

    private static Key b(Context context) {
        return new com.bumptech.glide.signature.ObjectKey(a(c(context)));
    }

    private static String a(PackageInfo packageInfo) {
        return packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    }

    private static PackageInfo c(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
            return null;
        }
    }
}
