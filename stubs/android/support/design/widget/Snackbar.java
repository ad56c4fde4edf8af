// Stand-in for the design library's Snackbar. The real one (design, an AAR) runs only under the
// AppCompat theme. Shows a text and an action button at the bottom of the given view's screen; the
// bar stays until the action is tapped, which removes it and runs the listener.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar
{
	public static final int LENGTH_INDEFINITE = -2;

	private final ViewGroup parent;
	private final LinearLayout bar;

	private Snackbar(View view, int text)
	{
		parent = (ViewGroup)view.getRootView().findViewById(android.R.id.content);
		bar = new LinearLayout(view.getContext());
		bar.setBackgroundColor(0xFF323232);
		TextView message = new TextView(view.getContext());
		message.setText(text);
		message.setTextColor(0xFFFFFFFF);
		bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
	}

	/** Only LENGTH_INDEFINITE is used: the bar stays until its action is tapped. */
	public static Snackbar make(View view, int text, int duration)
	{
		// The duration argument is dropped here, whereas the real Snackbar hides itself after
		// LENGTH_SHORT or LENGTH_LONG.
		return new Snackbar(view, text);
	}

	public Snackbar setAction(int actionText, final View.OnClickListener listener)
	{
		Button action = new Button(bar.getContext());
		action.setText(actionText);
		action.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				parent.removeView(bar);
				listener.onClick(v);
			}
		});
		bar.addView(action);
		return this;
	}

	public void show()
	{
		parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}
}
