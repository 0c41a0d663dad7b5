/*
 * Searches contacts as the user types and lists the matches for picking. Each text change of at
 * least START_SEARCH_MIN_LETTERS characters queues a "search" request on SyncManager with the
 * encoded text plus a trailing '*'. onSyncResult then fills the list, and a field shorter than
 * that minimum empties it. A tapped row is passed to the host activity, which must implement
 * OnItemSelectedListener.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.PersonSearchListAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ContactsTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageActivityContactsSearchFragment extends SyncableFragment<ContactsTask>
{
	
	/**
	 * With a value of 1, any non-empty text starts a search and only an empty field clears the
	 * list.
	 */
	private static final int START_SEARCH_MIN_LETTERS = 1;
	
	private PersonSearchListAdapter adapter;
	private List<WsPerson> entries;
	private OnItemSelectedListener listener;
	
	private EditText editSearch;
	
	
	/**
	 * Required empty constructor
	 */
	public MessageActivityContactsSearchFragment()
	{
		super(new ContactsTask());
	}
	
	
	/** The system calls this to get the fragment's layout. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_message_contacts_search, container, false);
		
		//Edit text search listener
		editSearch = (EditText) rootView.findViewById(R.id.edit_search);
		editSearch.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(s.length() >= START_SEARCH_MIN_LETTERS)
				{
					// Uri.encode escapes the text, so "Anna M" becomes "Anna%20M", and the '*' is
					// added after encoding, giving "Anna%20M*".
					search(Uri.encode(s.toString()) + '*');
				}
				else
				{
					// Clears the shown results without sending a request.
					setEntries(null);
				}
			}
			
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		
		entries = new ArrayList<>();
		ListView list = (ListView) rootView.findViewById(R.id.list_contacts_search);
		list.setAdapter(adapter = new PersonSearchListAdapter(getActivity(), R.layout.list_item_person_search, entries));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				if(listener != null)
				{
					listener.onContactsSearchItemSelected(entries.get(position));
				}
			}
		});
		
		if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
		{
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.contacts_search));
		}
		
		return rootView;
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	@Override
	protected void onSyncResult(String action, Serializable result, boolean fromCache)
	{
		// Results that arrive after the field was emptied are ignored, so a late reply does not
		// refill a cleared list.
		if(result instanceof List<?> && editSearch.getText().length() >= START_SEARCH_MIN_LETTERS)
		{
			// The element type is checked before the entries are used.
			//noinspection unchecked
			List<WsPerson> contacts = (List<WsPerson>) result;
			// An empty list or a list of any other element type shows no results.
			if(contacts.size() > 0 && contacts.get(0) instanceof WsPerson)
			{
				setEntries(contacts);
			}
			else
			{
				setEntries(new ArrayList<WsPerson>());
			}
		}
	}
	
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Any host that does not implement the callback fails at attach time with a
		// ClassCastException.
		if(!(activity instanceof OnItemSelectedListener))
		{
			throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName()
					+ ".OnItemSelectedListener");
		}
		
		listener = (OnItemSelectedListener) activity;
	}
	
	
	public void search(String query)
	{
		// The request is queued directly on SyncManager with the task's group ident and the query
		// as payload, using the REMOVE_SAME_TASK stack mode.
		SyncRequest request = new SyncRequest(syncTask.getGroupIdent(), "search", syncTask, true, query);
		SyncManager.addSyncRequest(getActivity(), request, false, SyncManager.StackMode.REMOVE_SAME_TASK);
	}
	
	
	public void setEntries(List<WsPerson> persons)
	{
		// The list is always cleared and notified first, so a null argument leaves it empty.
		entries.clear();
		adapter.notifyDataSetChanged();
		
		if(persons == null)
		{
			return;
		}
		
		entries.addAll(persons);
		adapter.notifyDataSetChanged();
	}
	
	
	public interface OnItemSelectedListener
	{
		void onContactsSearchItemSelected(WsPerson person);
	}
}
