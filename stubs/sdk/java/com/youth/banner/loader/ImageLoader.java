// Stand-in for the banner library's ImageLoader (1.4 API): makes each slide's view and fills it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract ImageView createImageView(Context context);

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
