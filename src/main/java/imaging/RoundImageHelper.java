package imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Shows a bitmap or drawable resource in an ImageView with rounded corners (radius in px).
 * The border is not drawn: RoundedCorners rounds only.
 */
public class RoundImageHelper
{
	public static void showRoundedBitmap(Context context, Bitmap bitmap, ImageView imageView, int radiusPx, int borderWidthPx, int borderColor)
	{
		// Glide skips its scale-type crop when a transformation is set, so the whole decoded image
		// is rounded.
		Glide.with(context).load(bitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(radiusPx))).into(imageView);
	}

	public static void showRoundedResource(Context context, int resId, ImageView imageView, int radiusPx, int borderWidthPx, int borderColor)
	{
		Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new RoundedCorners(radiusPx))).into(imageView);
	}
}
