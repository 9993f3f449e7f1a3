package com.belrera.a15puzzle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

/**
 * The part of the GL thread. Under Robolectric GLSurfaceView gets no surface, so nothing calls
 * MyGLRenderer: the start and the tests call it here, as the GL thread would on a device.
 */
final class GlThread
{
	static final int FRAME_MILLIS = 33;

	// the surface is created and gets the size of the MyGLSurfaceView
	static void start(MainActivity activity)
	{
		MyGLRenderer renderer = MyGLRenderer.getInstance();
		renderer.onSurfaceCreated(null, null);
		View surface = find(activity.getWindow().getDecorView(), MyGLSurfaceView.class);
		renderer.onSurfaceChanged(null, surface.getWidth(), surface.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	// draws frames about 30 times a second while the main looper runs
	static void frames(int count)
	{
		for (int i = 0; i < count; ++i)
		{
			MyGLRenderer.getInstance().onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MILLIS));
			try
			{
				Thread.sleep(FRAME_MILLIS);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	// the first view of that class in the tree
	static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i)
			{
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
