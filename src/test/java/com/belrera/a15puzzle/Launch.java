package com.belrera.a15puzzle;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn test -Dtest=Launch`. MainActivity is built by Robolectric, the host here, the
 * GL thread's part is done by GlThread for a few seconds, then what the screen shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GlThread.start(activity);
		GlThread.frames(90);

		MainView mainView = MainActivity.getMainView();
		StringBuilder screen = new StringBuilder("15 Puzzle is running. Visible on the screen:\n");
		for (int i = 0; i < mainView.getChildCount(); ++i)
		{
			View child = mainView.getChildAt(i);
			if (child.getVisibility() == View.VISIBLE && child.getId() == View.NO_ID)
				screen.append("  ").append(child.getClass().getSimpleName()).append('\n');
		}
		screen.append("  time: ").append(((TextView) activity.findViewById(R.id.gameTimeTextView)).getText()).append('\n');
		screen.append("  moves: ").append(((TextView) activity.findViewById(R.id.gameMovesTextView)).getText()).append('\n');
		screen.append("  game active: ").append(GLESProxy.isGameActive());
		System.out.println(screen);
	}
}
