/*
 * A base screen that reads an image source from its Intent, decodes the image at a bounded size
 * and shows it, with a send button whose click goes to sendPreviewedImage. parseIntent fills
 * imageDataType, imageSource and the send fields. initViews then calls loadBitmap, which reads
 * those fields, so they must already be filled. Decoding reads the image twice: once for its
 * bounds, then with a power-of-two sample size.
 */
package com.selsatec.android.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.selsatec.chat.R;

import java.io.InputStream;

import app.common.ActivityIntentBuilder;

/**
 * 图片查看界面基类。Intent参数（{@link ActivityIntentBuilder}的格式）：localType为图片来源的类型
 * （0 绝对路径，1 uri），arg1为图片的路径或uri，arg3、arg4为发送图片时用的目标及其类型（原样交给子类）。
 * 子类可显示"发送"按钮，点击时调用{@link #sendPreviewedImage()}。
 */
public abstract class ImageViewActivity extends ActivityRoot
{
	private static final String TAG = ImageViewActivity.class.getSimpleName();
	/** 图片的最大显示边长（超出时缩小采样）。 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 1 means imageSource is a content uri string; any other value is treated as a file path.
	 */
	protected int imageDataType = 0;
	protected String imageSource;
	protected Bitmap imageBitmap;
	/**
	 * Together with sendImageDataType, this is kept as read from the Intent for subclasses to use
	 * when sending.
	 */
	protected String sendImagePath;
	protected String sendImageDataType;
	protected Button viewOriginalButton;
	private View sendButtonLayout;
	private Button sendButton;

	@Override
	protected void parseIntent()
	{
		imageDataType = getIntent().getIntExtra(ActivityIntentBuilder.EXTRA_LOCAL_TYPE, 0);
		// as ActivityIntents.createPreviewAndSendIntent puts them: the image in "from", then the send target and its chat type
		imageSource = getIntent().getStringExtra(ActivityIntentBuilder.EXTRA_FROM);
		sendImagePath = getIntent().getStringExtra(ActivityIntentBuilder.EXTRA_ARG_PREFIX + 1);
		sendImageDataType = getIntent().getStringExtra(ActivityIntentBuilder.EXTRA_ARG_PREFIX + 2);
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		titleBarId = R.id.widget_image_view_titleBar;
		setContentView(R.layout.widget_image_view_activity);
		ImageView imageView = (ImageView) findViewById(R.id.widget_image_view_image);
		viewOriginalButton = (Button) findViewById(R.id.widget_image_view_originalBtn);
		sendButtonLayout = findViewById(R.id.widget_image_view_sendLayout);
		sendButton = (Button) findViewById(R.id.widget_image_view_sendBtn);

		// Null when the source is missing or decoding fails; the ImageView then keeps whatever its
		// layout gives it.
		imageBitmap = loadBitmap();
		if (imageBitmap != null)
			imageView.setImageBitmap(imageBitmap);
	}

	@Override
	protected void initListeners()
	{
		sendButton.setOnClickListener(v -> sendPreviewedImage());
	}

	private Bitmap loadBitmap()
	{
		if (imageSource == null)
			return null;
		try
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			decode(opts);
			// Doubles the sample until the longer side fits MAX_SIDE. For example, 5000x3000 gives
			// 5000/2=2500, then 5000/4=1250, so sample is 4. If the bounds pass fails, outWidth
			// and outHeight are -1 and sample stays 1.
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
				sample *= 2;
			// A fresh Options clears inJustDecodeBounds, so the second pass returns pixels.
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			return decode(opts);
		}
		catch (Exception e)
		{
			Log.w(TAG, "图片" + imageSource + "读取失败：" + e);
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options opts) throws Exception
	{
		if (imageDataType == 1)
		{
			// Each call opens a new stream, because the bounds pass has already consumed the first
			// one.
			try (InputStream in = getContentResolver().openInputStream(Uri.parse(imageSource)))
			{
				return BitmapFactory.decodeStream(in, null, opts);
			}
		}
		return BitmapFactory.decodeFile(imageSource, opts);
	}

	public View getSendButtonLayout()
	{
		return sendButtonLayout;
	}

	public Button getSendButton()
	{
		return sendButton;
	}

	/**
	 * 点击"发送"按钮时调用，默认什么也不做。
	 */
	protected void sendPreviewedImage()
	{}
}
