package me.neo.boxbox.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

import me.neo.boxbox.R;

/**
 * Map balloon showing an item's title, snippet and remote image.
 */
public class BoxboxCustomBalloonOverlayView extends
		BalloonOverlayView<BoxboxCustomOverlayItem> {

	private TextView title;
	private TextView snippet;
	private SuperRemoteImageView image;

	public BoxboxCustomBalloonOverlayView(Context context,
			int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	/**
	 * Sets up the content view, subclasses can override and inflate their own
	 * layout.
	 * 
	 * @param context
	 */
	@Override
	protected void setupView(Context context, ViewGroup parent) {
		// inflate our custom layout into parent
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate returns that root, so v is parent and the lookups search
		// the whole balloon.
		View v = inflater.inflate(R.layout.boxbox_custom_ballon_overlay, parent);

		// setup our fields
		title = (TextView) v.findViewById(R.id.boxbox_custom_balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.boxbox_custom_balloon_item_snippet);
		image = (SuperRemoteImageView) v.findViewById(R.id.boxbox_custom_balloon_item_image);

	} // end of setupView method

	/**
	 * everytime this methods gets called we know that a new balloon is set up
	 */
	@Override
	protected void setBalloonData(BoxboxCustomOverlayItem item, ViewGroup parent) {
		// Uses the fields found in setupView, so setupView must have run first.
		title.setText(item.getTitle());
		snippet.setText(item.getSnippet());
		// The launcher icon is the fallback when the item's image cannot be shown.
		image.setImageURL(item.getImageURL(), R.drawable.image_ic_launcher);
	}

} // end of class
