/*
 * Shows the messaging menu with four rows, inbox, outbox, contacts and groups, and reports each
 * tap to the host activity as a fixed position from 0 to 3. The row icons are tinted through
 * ThemeManager. The host must implement OnItemSelectedListener, or attaching fails.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

public class MessageActivityFragment extends Fragment
{
	
	private OnItemSelectedListener listener;
	
	
	/**
	 * Required empty constructor
	 */
	public MessageActivityFragment()
	{
	}
	
	
	/** The system calls this to get the fragment's layout. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_message, container, false);
		
		// The positions are fixed: inbox is 0, outbox is 1, contacts is 2 and groups is 3. The
		// host has to map the same numbers.
		rootView.findViewById(R.id.layout_inbox).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onMasterItemSelected(0);
			}
		});
		
		rootView.findViewById(R.id.layout_outbox).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onMasterItemSelected(1);
			}
		});
		
		rootView.findViewById(R.id.layout_contacts).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onMasterItemSelected(2);
			}
		});
		
		rootView.findViewById(R.id.layout_groups).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				listener.onMasterItemSelected(3);
			}
		});
		
		ThemeManager themeManager = ThemeManager.getInstance();
		
		// Tints the drawable of each of the four icons with the current theme.
		themeManager.applyThemeToDrawable(((ImageView) rootView.findViewById(R.id.icon_inbox)).getDrawable());
		themeManager.applyThemeToDrawable(((ImageView) rootView.findViewById(R.id.icon_outbox)).getDrawable());
		themeManager.applyThemeToDrawable(((ImageView) rootView.findViewById(R.id.icon_contacts)).getDrawable());
		themeManager.applyThemeToDrawable(((ImageView) rootView.findViewById(R.id.icon_groups)).getDrawable());
		
		return rootView;
	}
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Any host that does not implement the callback fails at attach time with a
		// ClassCastException, so the click handlers can call listener directly.
		if(!(activity instanceof OnItemSelectedListener))
		{
			throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName()
					+ ".OnItemSelectedListener");
		}
		
		listener = (OnItemSelectedListener) activity;
	}
	
	
	public interface OnItemSelectedListener
	{
		void onMasterItemSelected(int position);
	}
}
