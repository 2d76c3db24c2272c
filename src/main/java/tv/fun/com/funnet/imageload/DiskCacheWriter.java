package tv.fun.com.funnet.imageload;

import android.support.annotation.NonNull;
import android.util.Log;

import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the given bytes into the cache file; false (abort) when the file can't be written.
 */
public class DiskCacheWriter implements DiskCache.Writer {
    private final byte[] data;

    public DiskCacheWriter(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean write(@NonNull File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            Log.e("DiskCacheWriter", "write error", e);
            return false;
        }
    }
}
