/*
 * Loads bitmaps through two caches: soft references in memory, keyed by cache name plus requested
 * size, and files under baseDir named by the cache name. On a memory hit the bitmap is returned at
 * once. Otherwise null is returned, and a pool task reads the cache file, downloads http or https
 * URLs into it, or decodes a local path, stores the bitmap in memory and posts the result to the
 * listener on the main thread.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载器：图片先从内存缓存、再从baseDir下的缓存文件读取，都没有时在后台下载（http地址）
 * 或读取（本地路径）并存入缓存文件，完成后在UI线程回调监听器。
 */
public class AsyncImageLoader
{
	private static final String TAG = AsyncImageLoader.class.getSimpleName();
	/**
	 * Shared by all loader instances, so at most three fetches run at once across them.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** 图片加载完成（或失败）的监听器，回调在UI线程执行。 */
	public interface AsyncImageListener
	{
		void onImageLoaded(ImageView imageView, Bitmap bitmap);

		default void onImageLoadFailed(ImageView imageView)
		{}
	}

	private final String baseDir;
	/**
	 * Written from pool threads and read on the caller's thread, hence the synchronized blocks; a
	 * reference the runtime has cleared counts as a miss.
	 */
	private final HashMap<String, SoftReference<Bitmap>> memoryCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * @param baseDir 缓存文件存放的目录。
	 */
	public AsyncImageLoader(String baseDir)
	{
		this.baseDir = baseDir;
	}

	/**
	 * 加载原图。
	 *
	 * @param urlPathKey 缓存文件名，null时由url生成。
	 * @return 已缓存时直接返回图片，否则返回null并在加载后回调listener。
	 */
	public Bitmap loadImage(ImageView imageView, String url, String urlPathKey, AsyncImageListener listener)
	{
		return loadImageScaled(imageView, url, urlPathKey, listener, 0, 0);
	}

	/**
	 * 加载并按maxWidth×maxHeight缩小采样（为0时不缩小）。
	 */
	public Bitmap loadImageScaled(final ImageView imageView, final String url, String urlPathKey
			, final AsyncImageListener listener, final int maxWidth, final int maxHeight)
	{
		// Without an explicit key the name comes from the URL's hash code; String.valueOf turns a
		// null URL into the text null, so every null URL shares one key.
		final String key = urlPathKey != null ? urlPathKey : "img_" + Integer.toHexString(String.valueOf(url).hashCode());
		// Each size gets its own memory entry, e.g. key@0x0 for the original and key@200x200 for a
		// thumbnail.
		final String memKey = key + "@" + maxWidth + "x" + maxHeight;
		synchronized (memoryCache)
		{
			SoftReference<Bitmap> ref = memoryCache.get(memKey);
			if (ref != null && ref.get() != null)
				return ref.get();
		}

		EXECUTOR.execute(() -> {
			final Bitmap bmp = fetch(url, key, maxWidth, maxHeight);
			if (bmp != null)
			{
				synchronized (memoryCache)
				{
					memoryCache.put(memKey, new SoftReference<Bitmap>(bmp));
				}
			}
			if (listener != null)
				MAIN.post(() -> {
					if (bmp != null)
						listener.onImageLoaded(imageView, bmp);
					else
						listener.onImageLoadFailed(imageView);
				});
		});
		return null;
	}

	private Bitmap fetch(String url, String key, int maxWidth, int maxHeight)
	{
		try
		{
			File cacheFile = new File(baseDir, key);
			// For a non-http URL the local file itself is decoded and nothing is copied into
			// baseDir.
			if (!cacheFile.exists() && url != null)
			{
				if (url.startsWith("http://") || url.startsWith("https://"))
					download(url, cacheFile);
				else
					cacheFile = new File(url);
			}
			return cacheFile.exists() ? decode(cacheFile.getAbsolutePath(), maxWidth, maxHeight) : null;
		}
		catch (Exception e)
		{
			Log.w(TAG, "图片" + url + "加载失败：" + e);
			return null;
		}
	}

	private static void download(String url, File toFile) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try
		{
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return;
			toFile.getParentFile().mkdirs();
			// The download goes to a .tmp file and is renamed only after the loop ends, so a
			// broken transfer never sits under the cache name.
			File tmp = new File(toFile.getPath() + ".tmp");
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp))
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
					out.write(buf, 0, n);
			}
			tmp.renameTo(toFile);
		}
		finally
		{
			conn.disconnect();
		}
	}

	private static Bitmap decode(String path, int maxWidth, int maxHeight)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (maxWidth > 0 && maxHeight > 0)
		{
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			// Doubles the sample while both sides divided by twice the sample still reach the
			// limits: 4000x3000 with 1000x1000 stops at sample 2 (2000x1500), since 3000/4 is 750.
			while (opts.outWidth / (sample * 2) >= maxWidth && opts.outHeight / (sample * 2) >= maxHeight)
				sample *= 2;
			// Fresh options clear inJustDecodeBounds so the second call decodes pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
