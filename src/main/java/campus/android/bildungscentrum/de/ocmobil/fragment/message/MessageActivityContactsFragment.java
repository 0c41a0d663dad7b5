/*
 * Shows the user's personal contacts as a sorted list, where a tap opens a contact, a long press
 * starts a delete action bar, and in selection mode one contact is picked and its id and name are
 * handed back. Data moves through the inherited sync calls: fetchData issues "get", onSyncResult
 * receives entry lists, REST responses or completion flags, and setEntries sorts and displays the
 * list. Local adds and removals recorded by ContactsAddRemoveManager are posted by
 * sendUpdateContact, and a successful post clears them and forces a fresh fetch. selectedIDs holds
 * positions into entries rather than object ids, so it is emptied whenever entries is replaced.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.ContactListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.ContactsAddRemoveManager;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.BooleanWrapper;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.ContactsTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MessageActivityContactsFragment extends SyncableFragment<ContactsTask>
{
	
	/**
	 * Argument key read in onCreateView; when true, the FAB becomes a done button and row taps
	 * select rather than open a contact.
	 */
	public static final String ARGS_IS_SELECTION_MODE = "isSelectionMode";
	
	private ContactListAdapter adapter;
	private List<PersonEntry> entries;
	private Comparator<PersonEntry> entryComparator;
	private OnItemSelectedListener listener;
	
	private boolean isSelectionMode;
	
	private ActionMode mActionMode;
	/**
	 * Positions into entries of the selected rows. Both selection methods only add to an empty
	 * list or overwrite index 0, so it holds at most one position.
	 */
	private ArrayList<Integer> selectedIDs;
	private ActionMode.Callback mActionModeCallback;
	
	/**
	 * German collator whose strength is set to secondary in onCreateView, so it is only adjusted
	 * once the view has been built.
	 */
	private Collator collator;
	
	/**
	 * Set to true by pull to refresh and carried through recreation in the saved state.
	 */
	private boolean manualRefresh;
	
	
	/**
	 * Required empty constructor
	 */
	public MessageActivityContactsFragment()
	{
		super(new ContactsTask());
		// Collator.getInstance uses tertiary strength by default until onCreateView lowers it.
		collator = Collator.getInstance(Locale.GERMAN);
	}
	
	
	/** The system calls this to get the fragment's layout. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_message_contacts, container, false);
		
		// Set the collator strength for comparing names to secondary.
		collator.setStrength(Collator.SECONDARY);
		
		// Missing arguments fall back to the normal browse mode.
		isSelectionMode = getArguments() != null && getArguments().getBoolean(ARGS_IS_SELECTION_MODE, false);
		
		// The selected IDs, used to keep track of which persons are selected.
		selectedIDs = new ArrayList<>();
		
		if(savedInstanceState != null)
		{
			// Replaces the empty list created above with the positions selected before recreation.
			// These positions index into entries, so setEntries clears them when the list is loaded.
			selectedIDs = savedInstanceState.getIntegerArrayList("selectedIDs");
			manualRefresh = savedInstanceState.getBoolean("manualRefresh", false);
		}
		
		// Pull to refresh
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
		// Pull to refresh passes true as forceFetch, unlike the plain load in onResume.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				manualRefresh = true;
				fetchData(true);
			}
		});
		
		ImageButton fab = (ImageButton) rootView.findViewById(R.id.btn_fab);
		
		ThemeManager.getInstance().applyThemeToFAB(getActivity(), rootView.findViewById(R.id.btn_fab));
		
		if(isSelectionMode)
		{
			// In selection mode the FAB shows a done icon and its click returns the selection
			// instead of calling onContactsFABSelected.
			fab.setImageResource(R.drawable.ic_done);
		}
		
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(isSelectionMode)
				{
					// Collect the selected names and return them to the message detail.
					Map<Long, String> selectedNames = new HashMap<>();
					
					// The size check skips positions that do not fit the current entries, for
					// example a restored position 5 while only 3 entries are loaded. Because the
					// map is keyed by object id, duplicates collapse to one name.
					for(int index : selectedIDs)
					{
						if(index < entries.size() && entries.get(index) != null)
						{
							selectedNames.put(entries.get(index).getObjectid(), entries.get(index)
									.getFullname());
						}
					}
					
					// All row flags and selectedIDs are reset before the listener is called, so a
					// return to this list starts with nothing selected.
					for(int i = 0; i < adapter.getCount(); i++)
					{
						adapter.getItem(i).setIsSelected(false);
					}
					
					if(selectedIDs != null)
					{
						selectedIDs.clear();
					}
					
					if(listener != null)
					{
						listener.onContactsListDoneSelected(selectedNames);
					}
				}
				else
				{
					if(listener != null)
					{
						listener.onContactsFABSelected();
					}
				}
			}
		});
		
		// At secondary strength, case is ignored but accents are not, so "meier" and "Meier" tie
		// while "Muller" and "Müller" differ.
		entryComparator = new Comparator<PersonEntry>()
		{
			@Override
			public int compare(PersonEntry lhs, PersonEntry rhs)
			{
				// Sorting uses only the last name, a missing one as empty. Entries with equal last
				// names compare as equal, and Collections.sort keeps their incoming order.
				return collator.compare(lhs.getLastname() != null ? lhs.getLastname() : "",
						rhs.getLastname() != null ? rhs.getLastname() : "");
			}
		};
		
		// The callback has to exist before the long-click listener below can start an action mode
		// with it.
		initActionMode();
		
		entries = new ArrayList<>();
		ListView list = (ListView) rootView.findViewById(R.id.list_contacts);
		// The adapter is given the same entries list instance, so setEntries refills that list in
		// place and notifies rather than replacing it.
		list.setAdapter(adapter = new ContactListAdapter(getActivity(), R.layout.list_item_title, entries));
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
			{
				// Outside selection mode, a tap toggles the row while the delete action bar is
				// open and otherwise opens the contact.
				if(!isSelectionMode)
				{
					if(mActionMode != null)
					{
						updateSingleSelection(position);
					}
					else
					{
						listener.onContactsItemSelected(entries.get(position));
					}
				}
				else
				{
					updateSelection(position);
				}
			}
		});
		
		// A long press starts the action bar once and marks the pressed row. In selection mode it
		// does nothing but still returns true, which consumes the event.
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if(!isSelectionMode)
				{
					if(mActionMode == null && getActivity() != null)
					{
						mActionMode = getActivity().startActionMode(mActionModeCallback);
					}
					
					updateSingleSelection(position);
				}
				
				return true;
			}
		});
		
		if(getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
		{
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.contacts));
		}
		
		return rootView;
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle bundle)
	{
		super.onSaveInstanceState(bundle);
		
		// Stored under the same keys that onCreateView reads back after recreation.
		bundle.putIntegerArrayList("selectedIDs", selectedIDs);
		bundle.putBoolean("manualRefresh", manualRefresh);
	}
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		ContactsAddRemoveManager manager = new ContactsAddRemoveManager(getActivity());
		// Pending local add/remove changes are posted first. The fetch then follows once the
		// post succeeds in onSyncResult, so the server copy does not overwrite unsent
		// changes.
		if(manager.isDirty())
		{
			sendUpdateContact();
		}
		else
		{
			fetchData(false);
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
		
		// Any host that does not implement the callback interface fails at attach time with a
		// ClassCastException.
		if(!(activity instanceof OnItemSelectedListener))
		{
			throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName()
					+ ".OnItemSelectedListener");
		}
		
		listener = (OnItemSelectedListener) activity;
	}
	
	
	/**
	 * Loads the contacts, optionally forcing a fetch.
	 */
	public void fetchData(boolean forceFetch)
	{
		// The BooleanWrapper(true) is sent along with the "get" request. A BooleanWrapper result
		// whose value is true is what onSyncResult treats as a finished fetch.
		sync("get", forceFetch, new BooleanWrapper(true));
	}
	
	
	/**
	 * Saves the given contacts locally.
	 */
	public void saveDataDB(List<PersonEntry> contacts)
	{
		// Only ArrayList instances, which are Serializable, are passed to sync. Any other List
		// type is ignored without a save.
		if(contacts instanceof ArrayList<?>)
		{
			sync("saveLocal", contacts);
		}
	}
	
	
	public void sendUpdateContact()
	{
		ContactsAddRemoveManager manager = new ContactsAddRemoveManager(getActivity());
		
		Gson gson = CustomGsonBuilder.create();
		
		Bundle bundle = new Bundle();
		// The pending changes are turned into JSON with the project's Gson setup and sent as
		// "postUpdate" together with the onlyPersonalContacts flag.
		bundle.putBoolean("onlyPersonalContacts", true);
		bundle.putString("json", gson.toJson(manager.getWsContactChangeRest()));
		
		sync("postUpdate", bundle);
	}
	
	
	@Override
	protected void onSyncResult(String action, Serializable result, boolean fromCache)
	{
		// Three result kinds are handled here: a list of entries to show, an ApiResponse from
		// "postUpdate", and a BooleanWrapper marking a finished fetch.
		if(result instanceof List<?>)
		{
			// The element type is checked before the entries are used.
			//noinspection unchecked
			List<PersonEntry> contacts = (List<PersonEntry>) result;
			// An empty list passes this check, so the entries shown before are cleared.
			if(contacts.isEmpty() || contacts.get(0) instanceof PersonEntry)
			{
				for(PersonEntry entry : contacts)
				{
					// Every loaded entry is flagged as a personal contact before it is displayed.
					entry.setPersonalContact(true);
				}
				
				setEntries(contacts);
			}
		}
		else if(result instanceof ApiResponse)
		{
			// it is REST result:
			ApiResponse apiResult = (ApiResponse) result;
			// Only an error-free response drops the local changes and forces a fetch. On error the
			// manager stays dirty, so the next resume or finished fetch posts again.
			if(apiResult.getError() == null)
			{
				ContactsAddRemoveManager manager = new ContactsAddRemoveManager(getActivity());
				manager.clear();
				fetchData(true);
			}
		}
		else if(result instanceof BooleanWrapper)
		{
			BooleanWrapper finished = ((BooleanWrapper) result);
			
			// Changes that became dirty while the fetch ran are posted now. A successful post then
			// starts another forced fetch through the ApiResponse branch.
			if(finished.value)
			{
				ContactsAddRemoveManager manager = new ContactsAddRemoveManager(getActivity());
				if(manager.isDirty())
				{
					sendUpdateContact();
				}
			}
		}
	}
	
	
	/**
	 * A null list leaves the current entries untouched. The given list is sorted in place, so the
	 * caller's list is reordered too.
	 */
	public void setEntries(List<PersonEntry> persons)
	{
		if(persons == null)
		{
			return;
		}
		
		// Stored positions refer to the old order, so the selection is reset.
		if(mActionMode != null)
		{
			mActionMode.finish();
		}
		if(selectedIDs != null)
		{
			selectedIDs.clear();
		}
		
		// Sort person entries
		entries.clear();
		Collections.sort(persons, entryComparator);
		entries.addAll(persons);
		adapter.notifyDataSetChanged();
	}
	
	
	private void updateSelection(int position)
	{
		// Toggles one row in selection mode and keeps at most one row marked. For example, with
		// [4] selected, tapping row 2 gives [2], and tapping row 2 again gives [].
		boolean isNowSelected = !adapter.getItem(position).isSelected();
		
		for(PersonEntry entry : adapter.getItemList())
		{
			entry.setIsSelected(false);
		}
		adapter.getItem(position).setIsSelected(isNowSelected);
		
		if(selectedIDs == null)
		{
			selectedIDs = new ArrayList<>();
		}
		
		if(isNowSelected)
		{
			// single selection
			if(selectedIDs.isEmpty())
			{
				selectedIDs.add(position);
			}
			else
			{
				selectedIDs.set(0, position);
			}
		}
		else
		{
			// The cast to Integer removes the matching value rather than the element at that
			// index.
			selectedIDs.remove((Integer) position);
		}
		
		Out.i("SELECTED", "selected " + selectedIDs.size());
		
		if(selectedIDs.size() <= 0 && selectedIDs != null)
		{
			selectedIDs.clear();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Works like updateSelection but expects the action mode to be running, because an empty
	 * selection finishes it. Finishing it leads to onDestroyActionMode, which clears all flags and
	 * resets mActionMode.
	 */
	private void updateSingleSelection(int position)
	{
		boolean isNowSelected = !adapter.getItem(position).isSelected();
		
		for(PersonEntry entry : adapter.getItemList())
		{
			entry.setIsSelected(false);
		}
		adapter.getItem(position).setIsSelected(isNowSelected);
		
		if(selectedIDs == null)
		{
			selectedIDs = new ArrayList<>();
		}
		
		if(isNowSelected)
		{
			// Single selection
			if(selectedIDs.size() <= 0)
			{
				selectedIDs.add(position);
			}
			else
			{
				selectedIDs.set(0, position);
			}
		}
		else
		{
			selectedIDs.remove((Integer) position);
		}
		
		Out.i("SELECTED", "selected " + selectedIDs.size());
		
		if(selectedIDs.size() <= 0)
		{
			mActionMode.finish();
			if(selectedIDs != null)
			{
				selectedIDs.clear();
			}
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	private void initActionMode()
	{
		// The callback drives the delete action bar that is started by a long press.
		mActionModeCallback = new ActionMode.Callback()
		{
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu)
			{
				mode.getMenuInflater().inflate(R.menu.action_bar_delete, menu);
				return true;
			}
			
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu)
			{
				// Returning false reports that the menu was left unchanged.
				return false;
			}
			
			
			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item)
			{
				// Collects the ids to remove, deduplicated by the set, along with copies of the
				// entries to save as non-personal.
				Set<Long> deletedContacts = new HashSet<>();
				List<PersonEntry> allDeletedContacts = new ArrayList<>();
				// collect the selected contacts
				for(int index : selectedIDs)
				{
					if(entries.get(index) != null)
					{
						deletedContacts.add(entries.get(index).getObjectid());
						// copy of the contact marked as no longer personal, for saving
						PersonEntry entry = new PersonEntry((WsPerson) entries.get(index));
						entry.setPersonalContact(false);
						allDeletedContacts.add(entry);
					}
				}
				
				// switch which button has been pressed
				switch(item.getItemId())
				{
					case R.id.action_mark_as_deleted:
						
						if(getActivity() != null)
						{
							ContactsAddRemoveManager manager = new ContactsAddRemoveManager(getActivity());
							// The removal is recorded in the manager for a later post by
							// sendUpdateContact, and the copies are stored locally.
							manager.removeContacts(deletedContacts);
							
							saveDataDB(allDeletedContacts);
						}
						// Finishing the mode runs onDestroyActionMode, which clears the selection.
						mode.finish();
						break;
					default:
						// Any other menu item is reported as not handled.
						return false;
				}
				return true;
			}
			
			
			@Override
			public void onDestroyActionMode(ActionMode mode)
			{
				Out.i("ACTIONMODE", "DESTROYED");
				// Every flag is cleared and mActionMode is set to null, so the next long press
				// starts a new mode.
				for(int i = 0; i < adapter.getCount(); i++)
				{
					adapter.getItem(i).setIsSelected(false);
				}
				
				if(selectedIDs != null)
				{
					selectedIDs.clear();
				}
				
				adapter.notifyDataSetChanged();
				
				mActionMode = null;
			}
		};
	}
	
	
	/**
	 * Implemented by the host activity; it receives an opened contact, a FAB press in browse mode,
	 * or the id-to-name map from selection mode.
	 */
	public interface OnItemSelectedListener
	{
		void onContactsItemSelected(PersonEntry person);
		
		void onContactsFABSelected();
		
		void onContactsListDoneSelected(Map<Long, String> selectedPersons);
	}
}
