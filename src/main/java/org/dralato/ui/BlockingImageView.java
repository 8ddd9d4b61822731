package org.dralato.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for list-row icons that blocks the layout request a new image would make, since the
 * icon's size is fixed by the row; this keeps the list from re-laying out as icons load.
 */
public class BlockingImageView extends ImageView {
	private boolean mBlockLayout;

	public BlockingImageView(Context context) {
		super(context);
	}

	public BlockingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void requestLayout() {
		if (!mBlockLayout)
			super.requestLayout();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		mBlockLayout = true;
		super.setImageBitmap(bm);
		mBlockLayout = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		mBlockLayout = true;
		super.setImageDrawable(drawable);
		mBlockLayout = false;
	}
}
