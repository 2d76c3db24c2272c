/*
 * Glide cache key made of a source key and a signature. It is equal only when both parts are
 * equal, and it feeds both parts into the disk digest.
 */
package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * Disk cache key over a source key and a signature, built like Glide's data cache key.
 */
public final class DiskCacheKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    public DiskCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DiskCacheKey) {
            DiskCacheKey other = (DiskCacheKey) o;
            // Neither part may be null, since equals and hashCode call methods on both.
            return sourceKey.equals(other.sourceKey) && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The factor 31 makes the hash depend on order, matching equals, which compares source
        // with source and signature with signature.
        return 31 * sourceKey.hashCode() + signature.hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Source first, then signature: a swapped order would give a different digest, so existing
        // cache entries would no longer be found.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
