/*
 * Loads images into views through Glide, using a lazily created singleton. Plain loads share one
 * set of options built once in the constructor. Rounded loads build fresh options on each call,
 * cropping to the view and rounding the corners. Every load shows the default icon on error and is
 * skipped when the view has no context.
 */
package tv.fun.math.memory;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import tv.fun.math.R;

public class TVImageLoader {

    /**
     * Shared by every loadGlideImage call; RESOURCE caches the decoded result on disk rather than
     * the source data.
     */
    private RequestOptions requestOptions;

    public TVImageLoader() {
        requestOptions = new RequestOptions()
                .error(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
    }

    public static TVImageLoader getInstance() {
        return Holder.instance;
    }

    public void loadGlideImage(final ImageView img, String path) {
        if (img.getContext() != null) {
            Glide.with(img.getContext()).load(path).apply(requestOptions).into(img);
        }
    }

    public void loadRoundImage(final ImageView img, int resId, float radius) {
        Context context = img.getContext();
        if (context != null) {
        RequestOptions roundImageRequestOptions = new RequestOptions()
                    .error(R.drawable.icon_default)
                    .transforms(new CenterCrop(), new RoundedCorners((int)radius))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(resId).apply(roundImageRequestOptions).into(img);
        }
    }

    public void loadRoundImage(final ImageView img, String url, float radius) {
        Context context = img.getContext();
        if (context != null) {
            RequestOptions roundImageRequestOptions = new RequestOptions()
                    .error(R.drawable.icon_default)
                    .transforms(new CenterCrop(), new RoundedCorners((int)radius))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
            Glide.with(context).load(url).apply(roundImageRequestOptions).into(img);
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, which creates the one
     * instance under the JVM's class-initialisation guarantee.
     */
    private static class Holder {
        private static TVImageLoader instance = new TVImageLoader();
    }
}
