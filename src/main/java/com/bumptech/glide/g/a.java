package com.bumptech.glide.g;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bumptech.glide.c.h;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class a {
    /**
     * One h per package name, built on first request and reused while the class stays loaded.
     */
    private static final ConcurrentMap<String, h> a = new ConcurrentHashMap<>();

    public static h a(Context context) {
        String packageName = context.getPackageName();
        h result = a.get(packageName);
        if (result == null) {
            result = b(context);
            // Two callers may both build one; putIfAbsent keeps the first, and the other returns
            // that one, so all callers share one instance.
            h val = a.putIfAbsent(packageName, result);
            if (val != null) {
                result = val;
            }
        }
        return result;
    }

    private static h b(Context context) {
        return new c(a(c(context)));
    }

    private static String a(PackageInfo packageInfo) {
        // Without package info a random UUID is used, so the value differs per process but stays
        // fixed within one through the cache.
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
