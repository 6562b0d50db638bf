package app.common;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * Records the microphone to an AMR file. While recording, onDurationChanged (milliseconds since
 * start) and onVolumeChanged (the peak amplitude since the last report, 0..32767) are called on
 * the main thread every 200 ms.
 */
public abstract class VoiceRecorder
{
	private static final long REPORT_INTERVAL_MILLIS = 200;

	protected final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaRecorder mediaRecorder = null;
	private String filePath = null;
	private long startTime = 0;
	private long durationMillis = 0;

	private final Runnable reporter = new Runnable()
	{
		@Override
		public void run()
		{
			// Stops rescheduling itself once stopAndGetPath has cleared the recorder.
			if (!isRecording())
				return;
			durationMillis = System.currentTimeMillis() - startTime;
			onDurationChanged(durationMillis);
			// getMaxAmplitude returns the peak since its previous call, so each report covers
			// about 200 ms. The first report after start gives 0.
			onVolumeChanged(mediaRecorder.getMaxAmplitude());
			handler.postDelayed(this, REPORT_INTERVAL_MILLIS);
		}
	};

	public VoiceRecorder(Context context)
	{
		this.context = context;
	}

	protected abstract void onDurationChanged(long durationMillis);

	protected abstract void onVolumeChanged(double volume);

	/** Clears the duration of the previous recording. */
	public void reset()
	{
		durationMillis = 0;
	}

	/** Starts recording into filePath (its folder is created if missing). */
	public synchronized void start(String filePath) throws IOException
	{
		// Folders are created first because the recorder cannot create the output file in a
		// missing folder.
		java.io.File dir = new java.io.File(filePath).getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		MediaRecorder r = new MediaRecorder();
		try
		{
			// MediaRecorder requires this order: source, format, encoder, file, then prepare and
			// start. Any other order throws IllegalStateException.
			r.setAudioSource(MediaRecorder.AudioSource.MIC);
			r.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			r.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			r.setOutputFile(filePath);
			r.prepare();
			r.start();
		}
		catch (IOException | RuntimeException e)
		{
			// Releasing on failure frees the microphone. The fields are not touched, so
			// isRecording stays as it was.
			r.release();
			throw e;
		}
		this.mediaRecorder = r;
		this.filePath = filePath;
		this.durationMillis = 0;
		this.startTime = System.currentTimeMillis();
		// The first report is posted at once rather than after 200 ms.
		handler.post(reporter);
	}

	public synchronized boolean isRecording()
	{
		return mediaRecorder != null;
	}

	/**
	 * Stops recording and returns the file's path; the duration stays readable until the next
	 * start or reset.
	 */
	public synchronized String stopAndGetPath()
	{
		if (mediaRecorder == null)
			return null;
		// The duration is fixed before stop, so the time stop takes is not counted.
		durationMillis = System.currentTimeMillis() - startTime;
		handler.removeCallbacks(reporter);
		try
		{
			// stop throws a RuntimeException when nothing usable was recorded. The recorder is
			// still released, and the exception reaches the caller instead of a path.
			mediaRecorder.stop();
		}
		finally
		{
			mediaRecorder.release();
			mediaRecorder = null;
		}
		return filePath;
	}

	public synchronized long getDurationMillis()
	{
		return durationMillis;
	}
}
