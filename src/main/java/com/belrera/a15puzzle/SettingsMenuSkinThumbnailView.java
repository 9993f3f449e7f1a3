/*
 * Shows its image clipped to a circle centered in the view.
 */
package com.belrera.a15puzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SettingsMenuSkinThumbnailView extends AppCompatImageView
{
	public SettingsMenuSkinThumbnailView(Context context)
	{
		super(context);
	}

	public SettingsMenuSkinThumbnailView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SettingsMenuSkinThumbnailView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();
		
		Path clipPath = new Path();
		clipPath.reset();
		
		// The radius is 0.491 of the width, just under half, so a 100-pixel-wide view gets a
		// 49.1-pixel circle inside its edges; height does not change the radius.
		clipPath.addCircle(0.5f * getWidth(), 0.5f * getHeight(), 0.491f * getWidth(), Path.Direction.CCW);
		
		canvas.clipPath(clipPath);
		
		super.onDraw(canvas);
		
		// Restoring drops the clip so later drawing on this canvas is not confined to the circle.
		canvas.restore();
	}
}
