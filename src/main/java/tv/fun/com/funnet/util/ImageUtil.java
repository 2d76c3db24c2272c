/*
 * Loads image files as streams and stores Base64-encoded images in the shared disk cache. readFile
 * wraps a file in a 32 KB buffered stream, then in ContentLengthInputStream with the file's
 * length. put Base64-decodes the image text and writes the bytes through the disk cache held by
 * ApiManager, keyed by the URL.
 */
package tv.fun.com.funnet.util;

import android.util.Base64;
import android.util.Log;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import tv.fun.com.funnet.ApiManager;
import tv.fun.com.funnet.imageload.ContentLengthInputStream;
import tv.fun.com.funnet.imageload.DiskCacheKey;
import tv.fun.com.funnet.imageload.DiskCacheWriter;

public class ImageUtil {

    protected static final int BUFFER_SIZE = 32 * 1024; // 32Kb
    private static final String TAG = "ImageUtil";

    public static InputStream readFile(File file) {
        InputStream is = null;
        try {
            is = new BufferedInputStream(new FileInputStream(file), BUFFER_SIZE);
            is = new ContentLengthInputStream(is, (int) file.length());
        } catch (Exception e) {
            e.printStackTrace();
            is = null;
        }
        return is;
    }

    public static void put(String url, String imgStr) {
        // Without a disk cache, nothing is decoded or stored.
        if (ApiManager.getInstance().getDiskCache() == null) return;
        try {
            byte[] b = Base64.decode(imgStr, Base64.DEFAULT);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {
                    b[i] += 256;
                }
            }
            // The key is built from the URL and an empty signature, so another put for the same
            // URL builds an equal key.
            Key key = new DiskCacheKey(new ObjectKey(url), EmptySignature.obtain());
            ApiManager.getInstance().getDiskCache().put(key, new DiskCacheWriter(b));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "ProxyClient.getInstance().generateImage：,imgStr:" + imgStr);
        }
    }
}
