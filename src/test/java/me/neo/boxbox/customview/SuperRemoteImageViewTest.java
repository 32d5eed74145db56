/*
 * Checks SuperRemoteImageView's downloads. A failed download with no default image still reveals
 * the image view, but with no drawable, and an older download must not overwrite the image of a
 * newer URL.
 */
package me.neo.boxbox.customview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import me.neo.boxbox.BoxboxTestCase;
import me.neo.boxbox.R;
import me.neo.boxbox.util.BoxboxEnum;

import org.junit.Test;

public class SuperRemoteImageViewTest extends BoxboxTestCase {

	private final SuperRemoteImageView view = new SuperRemoteImageView(context());
	private final ImageView image = (ImageView) view.findViewById(R.id.super_remote_image_image_view);

	@Test
	public void aFailedDownloadWithoutDefaultImageShowsNoImage() {
		view.setImageURL(BoxboxEnum.URL.RootPath + "/none.png");
		waitFor(() -> image.getVisibility() == View.VISIBLE);
		assertNull(image.getDrawable());
	}

	@Test
	public void anEarlierDownloadDoesNotReplaceTheImageOfANewerUrl() throws Exception {
		// The local socket is never answered, so the second download stays waiting. Its backlog is
		// one, and accept gives up after ten seconds, so the test cannot hang.
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		held.setSoTimeout(10000);
		view.setImageURL(BoxboxEnum.URL.RootPath + "/img/merchant1.png", R.drawable.image_icon_merchant);
		view.setImageURL("http://localhost:" + held.getLocalPort() + "/b.png", R.drawable.image_icon_merchant);
		// Downloads run one at a time, so the first has ended once the second connects.
		Socket second = held.accept();
		shadowOf(Looper.getMainLooper()).idle();
		// While the second download is still waiting, the finished first one must not have marked
		// the image loaded.
		assertFalse(view.image_loaded);
		second.close();
		held.close();
		waitFor(() -> image.getVisibility() == View.VISIBLE);
	}
}
