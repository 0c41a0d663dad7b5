/*
 * Shows the details of one event, passed in the arguments under "event", as date and time text
 * above a list of rows: title, change note, people, address, room and links. Row taps are handled
 * by row type: links open a URL, and the other types go to the host activity's
 * OnItemSelectedListener, which onAttach requires before onCreateView runs. When ARG_SHOW_FAB is
 * set, a recorder button can upload a voice note through the sync job "uploadVoiceNote". A
 * blocking progress dialog stays up until onSyncFinished, and its visibility survives recreation
 * through the saved instance state. The options menu exports the event to a calendar, and building
 * the rows also removes the event from the stored set of changed events.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.events;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.EventDetailListAdapter;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventDetailEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventDetailEntry.Type;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.EventEntry;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.CourseContentFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.RecorderFabHelper;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.RecorderHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.AppFile;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.EventLink;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Raum;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.VoiceNoteTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The constructor hands a new VoiceNoteTask to the SyncableFragment base; sync() and the
 * onSyncResult/onSyncFinished overrides below work through that base.
 */
public class EventActivityDetailFragment extends SyncableFragment<VoiceNoteTask> {
	/**
	 * Set in onAttach; the row click handler returns early while it is null.
	 */
	private OnItemSelectedListener listener;
	/**
	 * Argument keys read in onCreateView; a missing course id becomes -1, which disables voice
	 * note upload.
	 */
	public static final String ARG_COURSEID = "arg_courseId";
	public static final String ARG_SHOW_FAB = "arg_fab";
	public static final String ARG_WEBINAR = "arg_webinar";
	/**
	 * Sent as the event id of an uploaded voice note; only values above zero allow an upload.
	 */
	private long courseId;
	private String webinarlink;
	/**
	 * Created only when ARG_SHOW_FAB is true, so it stays null otherwise and every use checks it
	 * first.
	 */
	private RecorderFabHelper fabHelper;
	private ProgressDialog progressDialog;

	/**
	 * Same list instance the adapter was built with, so setEntries mutates it in place and then
	 * notifies the adapter.
	 */
	private ArrayList<EventDetailEntry> entries;
	private EventDetailListAdapter adapter;
	private EventEntry event;
	private TextView txtDate;
	private TextView txtTime;
	private ThemeManager themeManager;

	public EventActivityDetailFragment() {
		super(new VoiceNoteTask());
	}


	/**
	 * Creates a new non-cancelable dialog on each call, so the user must wait until onSyncFinished
	 * or onDestroy dismisses it.
	 */
	private void showProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// Only the recorder's permission request is handled; an empty grantResults array, which
		// arrives when the permission request is interrupted, is ignored so the recorder stays
		// uninitialised.
		if (requestCode == RecorderHelper.PERMISSION_REQUEST_CODE && grantResults.length > 0) {
			// Only the first result is examined.
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Out.d("AUDIO", "PERMISSION INIT");
				// Null when the fragment was opened without the recorder button.
				if(fabHelper != null)
					fabHelper.initRecorder(getActivity(), interactionListener);
			}
		}
	}

	/**
	 * Defined as a field initialiser so it already exists when onCreateView and the permission
	 * callback pass it to the recorder helper.
	 */
	private RecorderFabHelper.InteractionListener interactionListener = new RecorderFabHelper.InteractionListener() {
		@Override
		public void onUpload() {
			// With the default -1 from missing arguments, nothing is uploaded and no dialog
			// appears.
			if (courseId > 0) {
				AppFile appFile = new AppFile();
				appFile.setTitle("Sprachnotiz");
			    appFile.setFilename("recorded.m4a");
				appFile.setEventid((int) courseId);
				// Needs event to be non-null; a missing owner module id is sent as null.
				appFile.setCourseid(event.getOwnermoduleid() != null ? event.getOwnermoduleid().intValue() : null);
				appFile.setFormat("m4a");
				// onSyncResult recognises the finished upload by this job name appearing in the
				// job id.
				sync("uploadVoiceNote", appFile);
				// Shown after the job is started; onSyncFinished dismisses it whether or not the
				// upload succeeded.
				showProgress();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_events_detail,
				container, false);
		// Restores the waiting dialog when onSaveInstanceState recorded it as visible, so a
		// recreation during an upload keeps the screen blocked.
		if(savedInstanceState != null) {
			if(savedInstanceState.getBoolean("progressDialog", false))
				showProgress();
		}

		themeManager = ThemeManager.getInstance();
		txtDate = (TextView) rootView.findViewById(R.id.txt_date);
		txtTime = (TextView) rootView.findViewById(R.id.txt_time);
		final ListView list = (ListView) rootView
				.findViewById(R.id.list_event_details);
		// Starts empty; rows appear only when setEntries runs with a non-null event.
		entries = new ArrayList<EventDetailEntry>();
		adapter = new EventDetailListAdapter(getActivity(),
				R.layout.list_item_title, entries);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
									int position, long id) {
				// Taps are ignored when there is no item, no listener or no row type; otherwise
				// the row type decides the action.
				EventDetailEntry item = adapter.getItem(position);
				if(item == null)
					return;
				if(listener == null)
					return;
				if(item.getType() == null)
					return;

				switch (item.getType()) {
					case LINK:
						if(item.getLink() != null) {
							if(getActivity() != null)
								IntentManager.startURL(getActivity(), item.getLink());
						}
						break;
					case TITLE:
						// This local value is the event's owner module id and shadows the courseId
						// field; it is sent with the event's booking id and title.
						Long courseId = event.getOwnermoduleid();
						if(courseId != null) {
							listener.onEventDetailCourseItemSelected(courseId, event.getBuchungsfid(), event.getTitle());

						}
						break;
					case PERSON:
						// Finds the person behind the row by comparing object ids; each matching
						// person triggers the contact callback.
						List<WsPerson> persons = event.getAllPersons();
						if(persons != null){
							if(persons.size() > 0) {
								for(WsPerson person : persons) {
									if(person == null)
										continue;
									if(item.getPersonId() == null)
										continue;

									if(person.getObjectid().equals(item.getPersonId())) {
										listener.onEventDetailContactItemSelected(person);
									}
								}
							}
						}
						break;
					// Coordinates are passed only as a pair. For example, with an address, a
					// latitude and no longitude, the callback gets (null, null, address). The
					// callback is skipped when neither an address nor both coordinates exist.
					case ADDRESS:
						String address = null;
						if(event.getRoom().getAdresse() != null)
							address = event.getRoom().getAdresse();
						Double latitude = null;
						Double longitude = null;
						if(event.getRoom().getLat() != null && event.getRoom().getLon() != null) {
							latitude = event.getRoom().getLat();
							longitude = event.getRoom().getLon();
						}
						if(latitude != null && longitude != null || address != null)
							listener.onEventDetailAddressItemSelected(latitude, longitude, address);
						break;
					// The room row leads to the support callback rather than to a location.
					case ROOM:
						listener.onEventDetailSupportItemSelected();
						break;

				}
			}
		});

		// Arguments are read after the list is wired up; without an "event" argument the list
		// stays empty and the date and time views keep their layout text.
		if (getArguments() != null) {
			event = (EventEntry) getArguments().getSerializable("event");
			courseId = getArguments().getLong(ARG_COURSEID, -1);
			webinarlink = getArguments().getString(ARG_WEBINAR, null);
			if (getArguments().getBoolean(ARG_SHOW_FAB, false)) {
				fabHelper = new RecorderFabHelper(rootView, getActivity(), interactionListener);
				// The saved state can be null on first creation; it is passed on as is.
				fabHelper.restoreState(savedInstanceState);
			}
			else
			{
				// Without the recorder, the whole audio area is hidden instead of only the button.
				rootView.findViewById(R.id.audioLayout).setVisibility(View.GONE);
			}
		}
		if (event != null) {
			Out.i(getClass().getSimpleName(), "Event: "+event.getTitle());
			setEntries(event);
		}

		// Needed for onCreateOptionsMenu to be called, which adds the calendar export action.
		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_export_cal, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The description and location are built only when the event has a room; the location
			// prefers the address over the site, and an empty string is sent when neither exists.
			case R.id.action_export:
				if (event != null){
					Raum room = event.getRoom();
					StringBuilder description = new StringBuilder();
					String location = null;

					if(room != null) {
						if(event.getSubtitle() != null) {
							description.append(event.getSubtitle());
							description.append("\n");
						}
						description.append(event.getType());
						if(room.getRaum() != null) {
							description.append("\nRaum: ");
							description.append(room.getRaum());
						}
						if (room.getAdresse() != null)
							location = room.getAdresse();
						else if (room.getStandort() != null)
							location = room.getStandort();
					}

					Date start = event.getVon();
					Date end = event.getBis();

					// Without a start date, the end date is used as start
					if(start == null && end != null)
						start = end;

					// When both dates are missing, null is passed for both times; when only the
					// end exists, start and end are the same instant.
					IntentManager.startCalendarExport(getActivity(),
                            (start != null ? start.getTime() : null),
							(end != null ? end.getTime() : null),
                            event.getTitle(),
                            description.toString(),
							(location == null ? "" : location));
				}
				break;

			default:
		}

		// Every item, including the handled export, still goes to the base class, and its result
		// is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(fabHelper != null)
			fabHelper.onSaveInstanceState(outState);
		if(progressDialog != null && progressDialog.isShowing()) {
			outState.putBoolean("progressDialog", true);
		}
	}

	@Override
	protected void onSyncResult(String jobId, Serializable result, boolean success) {
		Out.d(getClass().getName(), "uid"+jobId);
		if(jobId != null) {
			if(jobId.contains("uploadVoiceNote")) {
				Out.d(getClass().getName(), "RESETTING CourseContentFragment");
				GlobalFragmentStateManager.clearAll(CourseContentFragment.class.getName());
				CourseContentFragment.dirty = true;
				fabHelper.showInfoDialog();
			}
		}
	}

	@Override
	protected void onSyncFinished() {
		super.onSyncFinished();
		if(progressDialog != null) {
			if(progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Fills the detail list with the data of the given event and removes the
	 * event from the set of changed events.
	 */
	private void setEntries(EventEntry event) {
		Out.i(getClass().getSimpleName(), "SETENTRIES "+event);
		Out.i(getClass().getSimpleName(), "Activity "+((getActivity() == null) ? "null" : "not null"));
		if(getActivity() != null) {
			// Preferences "col_sync" hold a JSON set of changed booking ids under
			// "syncEventsChanged". Viewing an event removes its id and stores the new set size as
			// "syncBadgeEvents". For example, {4, 7} viewing 7 becomes {4} with a badge count of
			// 1. Gson returns null for an absent key, which skips the update.
			SharedPreferences prefs = getActivity().getSharedPreferences("col_sync", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			Gson gson = CustomGsonBuilder.create();
			String json = prefs.getString("syncEventsChanged", null);
			HashSet<Long> changedEvents = gson.fromJson(json, new TypeToken<HashSet<Long>>() {
			}.getType());
			if(changedEvents != null) {
				changedEvents.remove(event.getBuchungsfid());
				edit.putInt("syncBadgeEvents", changedEvents.size()).apply();
				edit.putString("syncEventsChanged", gson.toJson(changedEvents)).apply();
			}
		}

		// Formats getVon() only when it is set, like the time text below.
		txtDate.setText(event.getVon() != null ? GlobalSettings.DATE_FORMAT.DATE_LONG.format(event.getVon()) : "");
		// Time text cases: start and end give "start - end", start alone gives the start time, end
		// alone gives a text beginning "Bis", and no dates give an empty string.
		String timeText = "";
		if(event.getVon() != null) {
			if(event.getBis() != null) {
				timeText = GlobalSettings.DATE_FORMAT.TIME_ONLY.format(event.getVon()) + " - " + GlobalSettings.DATE_FORMAT.TIME_ONLY.format(event.getBis()) + " Uhr";
			}
			else {
				timeText = GlobalSettings.DATE_FORMAT.TIME_ONLY.format(event.getVon()) + " Uhr";
			}
		} else {
			if(event.getBis() != null) {
				timeText = "Bis " + GlobalSettings.DATE_FORMAT.TIME_ONLY.format(event.getBis()) + " Uhr";
			}
		}

		txtTime.setText(timeText);
		// Cleared before rebuilding, so repeated calls do not duplicate rows.
		entries.clear();

		// The title row exists only when the event has a type; the icon is picked by exact type
		// text, with a general icon for any other value.
		if (event.getType() != null) {
			EventDetailEntry info = new EventDetailEntry();
			switch (event.getType()) {
            case "Vorlesung":
                info.setIconRessource(R.drawable.vorlesung);
                break;

            case "Prüfung":
                info.setIconRessource(R.drawable.pruefung_type);
                break;

            default:
                info.setIconRessource(R.drawable.termine);
                break;
			}
			// Title, subtitle, type and abbreviation are joined on separate lines, and missing
			// parts are left out.
			String title = "";
			if (event.getTitle() != null)
				title += event.getTitle() + "\n";
			if (event.getSubtitle() != null)
				title += event.getSubtitle() + "\n";
			if (event.getType() != null)
				title += event.getType();
			if (event.getKuerzel() != null)
				title += "\n" + event.getKuerzel();
			info.setTitle(title);
			info.setType(Type.TITLE);
			entries.add(info);
		}

		// The change note row gets no row type here, so tapping it does nothing beyond what the
		// adapter does.
		if (event.getAenderung() != null) {
			EventDetailEntry change = new EventDetailEntry();
			change.setIconColor(themeManager.getTheme().getColorAccent());
			change.setIconRessource(R.drawable.information);
			change.setTitle("Änderungsnotiz: " + event.getAenderung());
			entries.add(change);
		}

		// Roles are looked up by the person's object id; each role becomes its own line in
		// parentheses, so the second line is an empty string or starts with a line break.
		List<WsPerson> persons = event.getAllPersons();
		Map<Long, List<String>> personRoles = event.getReferentenAufgaben();

		if (persons != null && persons.size() > 0) {
			List<EventDetailEntry> personList = new ArrayList<>();

			for (WsPerson p : persons) {
				if (p == null) {
					continue;
				}

				EventDetailEntry person = new EventDetailEntry();
				person.setIconRessource(R.drawable.profil);

				String roles = "";
				if (personRoles != null) {
					List<String> r = personRoles.get(p.getObjectid());
					if (r != null) {
						for(String role : r)
							roles += "\n("+role+")";
					}
				}
				person.setTitle(p.getFullname());
				person.setSecondLine(roles);
				person.setPersonId(p.getObjectid());
				person.setType(Type.PERSON);
				personList.add(person);
			}

			// Sorts by the role text first, then by name. Since roles are never null here, a
			// person without roles ("") sorts before one with "\n(role)", because the empty string
			// is a prefix of it.
			Collections.sort(personList, new Comparator<EventDetailEntry>() {
				@Override
				public int compare(EventDetailEntry lhs, EventDetailEntry rhs) {
					if (lhs == null) {
						return -1;
					}
					if (rhs == null) {
						return 1;
					}

					int roleComparison = compareRole(lhs.getSecondLine(), rhs.getSecondLine());

					if (roleComparison != 0) {
						return roleComparison;
					}

					return compareName(lhs.getTitle(), rhs.getTitle());
				}

				private int compareRole(String lhsRole, String rhsRole) {
					if (lhsRole == null) {
						return 0;
					}
					if (rhsRole == null) {
						return 0;
					}
					return lhsRole.compareTo(rhsRole);
				}

				// Null names sort before non-null names.
				private int compareName(String lhsName, String rhsName) {
					if (lhsName == null) {
						return rhsName == null ? 0 : -1;
					}
					if (rhsName == null) {
						return 1;
					}
					return lhsName.compareTo(rhsName);
				}
			});

			entries.addAll(personList);
		}

		// This condition matches the check in the ADDRESS click case; coordinates alone give a row
		// titled "Standort".
		if (event.getRoom() != null && (event.getRoom().getAdresse() != null || (event.getRoom().getLat() != null && event.getRoom().getLon() != null))) {
			EventDetailEntry address = new EventDetailEntry();
			address.setIconRessource(R.drawable.navigation);
			if(event.getRoom().getAdresse() != null)
				address.setTitle(event.getRoom().getAdresse());
			else
				address.setTitle("Standort");
			address.setType(Type.ADDRESS);
			entries.add(address);
		}

		// The room row is added whenever a room object exists, independent of the address row.
		if (event.getRoom() != null) {
			EventDetailEntry room = new EventDetailEntry();
			room.setIconRessource(R.drawable.raum);
			room.setTitle("Raum "+event.getRoom().getRaum());
			room.setType(Type.ROOM);
			entries.add(room);
		}

		// Links without a URL are skipped. The title is the link title or, failing that, the URL,
		// with any text added after a blank line. A missing link type gets the information icon.
		if(event.getLinks() != null) {
			for(EventLink link : event.getLinks()) {
				if(link.getUrl() != null) {
					EventDetailEntry e = new EventDetailEntry();
					
					if(link.getType() != null) {
						switch(link.getType()){
							case "DOODLE":
								e.setIconRessource(R.drawable.ic_doodle);
								break;

							case "WEBINAR":
								e.setIconRessource(R.drawable.raum);
								break;

							default:
								e.setIconRessource(R.drawable.ic_link);
								break;
						}
					} else {
						e.setIconRessource(R.drawable.information);
					}

					String title = "";
					if(link.getTitle() != null) {
						title += link.getTitle();
					} else {
						title += link.getUrl();
					}

					if(link.getText() != null) {
						title += "\n\n"+link.getText();
					}

					e.setLink(link.getUrl());
					e.setTitle(title);
					e.setType(Type.LINK);
					entries.add(e);
				}
			}
		}

		// Required because the list was changed in place rather than replaced.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Dismissed here so the dialog does not outlive the fragment.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof OnItemSelectedListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
		}

		listener = (OnItemSelectedListener) activity;
	}

	@Override
	public void onDetach() {
		// Releases the recorder when the fragment leaves its activity; nothing is done when the
		// recorder button was never created.
		super.onDetach();
		if(fabHelper != null)
			fabHelper.deinitRecorder();
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface OnItemSelectedListener {

		/**
		 * Callback for when the address item has been selected.
		 * @param latitude latitude of the location, or null
		 * @param longitude longitude of the location, or null
		 * @param destination address of the location, or null
		 */
		void onEventDetailAddressItemSelected(Double latitude, Double longitude, String destination);

		/**
		 * Called from the title row with the event's owner module id, booking id and title; not
		 * called when the owner module id is null.
		 */
		void onEventDetailCourseItemSelected(Long courseId, Long bookingId, String courseTitle);

		/**
		 * Called with each event person whose object id matches the tapped row.
		 */
		void onEventDetailContactItemSelected(WsPerson person);

		/**
		 * Called when the room row is tapped.
		 */
		void onEventDetailSupportItemSelected();
	}
}
