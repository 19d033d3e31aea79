/*
 * Shows a GenericMessageView inside a container and routes its button clicks to a subclass. show
 * first removes any child carrying the generic message view id, then lets the view attach itself
 * with this controller as its click listener. A click removes the view, invalidates the container
 * and passes the clicked view's tag to onActionSelected.
 */
package com.solrefen.android.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solrefen.android.ViewIds;
import com.solrefen.android.ui.GenericMessageView;
import com.solrefen.android.ui.GenericMessageView.ActionButton;

public abstract class GenericMessageController implements View.OnClickListener
{
	private GenericMessageView messageView;
	private Context context;
	private ViewGroup container;
	
	public GenericMessageController(Context context, ViewGroup container, String message, ActionButton[] buttons)
	{
		messageView = new GenericMessageView(context, message, buttons);
		this.context = context;
		this.container = container;
	}
	
	@Override
	public void onClick(View v)
	{
		removeMessageView();
		container.invalidate();
		// The clicked view's tag must be an ActionButton; any other tag type makes this cast
		// throw.
		onActionSelected((ActionButton)v.getTag());
	}
	
	protected abstract void onActionSelected(ActionButton button);
	
	private void removeMessageView()
	{
		if (container != null)
		{
			for (int i = 0; i < container.getChildCount(); i++)
			{
				View child = container.getChildAt(i);
				if (child != null && child.getId() == ViewIds.generic_message_view)
				{
					container.removeView(child);
				}
			}
		}
	}
	
	public final void show()
	{
		removeMessageView();
		messageView.show(this.container, this);
	}
}
