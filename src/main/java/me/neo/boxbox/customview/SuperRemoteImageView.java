package me.neo.boxbox.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import me.neo.boxbox.R;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Shows a default image and swaps in a bitmap downloaded from a URL, with a progress bar while
 * loading.
 */
public class SuperRemoteImageView extends FrameLayout {
	
	private ImageView image;
	private ProgressBar progress_bar;
	private DownloadTask image_downloader;
	private int default_image_resource;
	public boolean image_loaded = false;
	private boolean is_progressbar_visible = true;

	public SuperRemoteImageView(Context context) {
		this(context, null);
	}

	public SuperRemoteImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SuperRemoteImageView(Context context, AttributeSet attrs,
			int default_style) {
		super(context, attrs, default_style);
		inflate(context, R.layout.super_remote_image, this);
		image = (ImageView) findViewById(R.id.super_remote_image_image_view);
		progress_bar = (ProgressBar) findViewById(R.id.super_remote_image_progress_bar);
		image_downloader = new DownloadTask();
		image.setScaleType(ImageView.ScaleType.FIT_START);
		image.setVisibility(View.VISIBLE);
		progress_bar.setVisibility(View.GONE);
	}
	
	/**
	 * This must be called before setImageURL, because the flag is read when a download starts.
	 */
	public void disableProgressBar() {
		is_progressbar_visible = false;
	}

	public void setDefaultImage(int res) {
		default_image_resource = res;
		// The drawable is shown at once, so it covers the wait before a download starts; 0 shows no
		// image.
		image.setImageResource(res);
	}

	/**
	 * An empty URL starts nothing and keeps the current image.
	 */
	public void setImageURL(String url) {
		if (!url.isEmpty()) {
			// An AsyncTask can execute only once, so each URL gets a fresh task; the previous one
			// is cancelled so that its late result cannot replace this URL's image.
			image_downloader.cancel(true);
			image_downloader = new DownloadTask();
			image_downloader.execute(url);
		}
	}

	public void setImageURL(String url, int default_resource) {
		setDefaultImage(default_resource);
		setImageURL(url);
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			String url = params[0];

			InputStream input_stream;
			BufferedInputStream buffered_input_stream;

			try {
				URL image_url = new URL(url);
				URLConnection conn = image_url.openConnection();
				input_stream = conn.getInputStream();
				buffered_input_stream = new BufferedInputStream(input_stream);
				// The buffer starts at 50 bytes and grows as bytes are appended; the whole
				// response is held in memory before decoding.
				ByteArrayBuffer byte_array_buffer = new ByteArrayBuffer(50);

				int current = 0;
				while ((current = buffered_input_stream.read()) != -1) {
					byte_array_buffer.append((byte) current);
				}
				buffered_input_stream.close();
				byte[] image_data = byte_array_buffer.toByteArray();
				// An empty body leaves bitmap null, which falls back to the default image.
				if (image_data.length > 0) {
					bitmap = BitmapFactory.decodeByteArray(image_data, 0,
							image_data.length);
				}
			} catch (Exception e) {

			}
			// Any failure, including bytes that BitmapFactory cannot decode, returns null.
			return bitmap;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			image.setVisibility(View.GONE);
			if (is_progressbar_visible) progress_bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				BitmapDrawable drawable_bitmap = new BitmapDrawable(result);
				image.setImageDrawable(drawable_bitmap);
				// image_loaded is set to true here and reset when a later download fails.
				image_loaded = true;
			} else {
				image_loaded = false;
				setDefaultImage(default_image_resource);
			}
			image.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// A download cancelled by a newer one leaves the view to it; otherwise it restores the
			// default image and hides the progress bar, just as a failed one does.
			if (this != image_downloader) return;
			setDefaultImage(default_image_resource);
			image.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
		}
	}
}
