/*
 * Shows one level of a course's content tree as a list, with an optional progress header, and
 * passes clicks on sublevels, events or detail rows to the host activity's OnItemSelectedListener.
 * Course data arrives through the sync framework in onSyncResult as a CourseBean. That bean is
 * kept in the static parentContent, which every instance shares. loadEntries then copies the level
 * for contentId, or the top level when none is given, into entries and sets notTop. Each instance
 * keeps its state in GlobalFragmentStateManager under a key built from the class name, written in
 * onPause and read back in onCreateView. A push broadcast, the dirty flag and a voice-note upload
 * each trigger a reload.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.CourseContentListAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.CoursesConstants;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.RecorderFabHelper;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.RecorderHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.AppFile;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsCheckResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.push.PushType;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.manager.SyncManager;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Each instance owns one CourseContentTask, handed to SyncableFragment in the constructor. The
 * task's group ident keys this fragment's sync requests and its refresh indicator.
 */
public class CourseContentFragment extends SyncableFragment<CourseContentTask> {

    /**
     * Key of the ListView's scroll state in the saved bundle. When it is present on restore, the
     * list position is restored and the cached-data fetch that a fresh instance performs is
     * skipped.
     */
    public static final String LIST_INSTANCE_STATE = "listState";
    // Backup / Saved state:
    private Long ownermoduleid;
    /**
     * Header title. It comes from the arguments, is overwritten by saved state, and becomes "name
     * (location code)" once a CourseBean carrying both parts arrives.
     */
    private String moduleName;
    /**
     * Rows of the current level. The field is replaced only on restore, before the adapter is
     * built. After that it is cleared and refilled in place by loadEntries and loadEntriesForId,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Content> entries;

    private OnItemSelectedListener listener;
    private CourseContentListAdapter adapter;
    private TextView txtTitle;
    private ListView listView;
    /**
     * Content node shown by this instance; null means the course's top level. It also forms part
     * of the state key.
     */
    private Long contentId;

    /**
     * Shared by all instances. When true, onResume clears the list and reloads, and
     * fetchCachedData() asks for remote data. Only a CourseBean that arrives with remote set
     * resets it to false.
     */
    public static boolean dirty = false;
    /**
     * Last CourseBean received by any instance. A sublevel instance finds its node inside this
     * tree, so the bean must be loaded before contentId can resolve to entries.
     */
    private static CourseBean parentContent;
    /**
     * Row to scroll to; jumpToFid selects the entry whose fid equals this value.
     */
    private Long fid;
    private boolean isPlp;
    private boolean blearning;
    private String plpRolle;
    /**
     * Passed on with event clicks and saved under "eventIds"; it is cast to ArrayList when saved.
     */
    private List<Long> eventIds;
    private ProgressDialog progressDialog;
    private TextView txtPercent;
    private TextView txtSubTitle;
    private TextView txtSubSub;
    private TextView txtProgressTitle;
    private ProgressBar progressBar;
    private View layoutSubsub;
    private View layoutProgress;
    private View dividerProgress;
    private ImageView imgSubIcon;

    /**
     * True only when parentContent exists and contentId is set. It enables the progress header and
     * makes fetchCachedData use "loadLocal" instead of fetchData when remote data is not
     * requested.
     */
    private boolean notTop;

    /**
     * Header values gathered while loadEntriesForId walks down to contentId. viewPercent and
     * subTitle come from the depth-2 ancestor. subSubTitle and subSubDone come from the last node
     * of depth 3 or more on the path.
     */
    private Integer viewPercent;
    private String subTitle;
    private String subSubTitle;
    private Integer subSubDone;

    private RecorderFabHelper fabHelper;

    public CourseContentFragment() {
        super(new CourseContentTask());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case RecorderHelper.PERMISSION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Out.d("AUDIO", "PERMISSION INIT");
                    // The recorder is set up only when the first requested permission is granted;
                    // a denial leaves fabHelper as it was.
                    if (fabHelper != null)
                        fabHelper.initRecorder(getActivity(), interactionListener);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_courses, container, false);
        Out.i(getClass().getSimpleName(), "onCreateView");

        this.listView = (ListView) rootView.findViewById(R.id.list_courses);
        this.swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        this.txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        this.dividerProgress = rootView.findViewById(R.id.divider_progress);
        this.txtPercent = (TextView) rootView.findViewById(R.id.txt_progress);
        this.txtSubSub = (TextView) rootView.findViewById(R.id.txt_subsubtitle);
        this.imgSubIcon = (ImageView) rootView.findViewById(R.id.iconCheck);
        this.layoutSubsub = rootView.findViewById(R.id.layout_subsub);
        this.layoutProgress = rootView.findViewById(R.id.layoutProgress);
        this.txtSubTitle = (TextView) rootView.findViewById(R.id.txt_subtitle);
        this.txtProgressTitle = (TextView) rootView.findViewById(R.id.txt_progress_title);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarPercent);
        this.progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);

        if (rootView.getContext() != null) {
            progressDialog.setMessage(rootView.getContext().getString(R.string.please_wait));
        }


        this.entries = new ArrayList<>();

        // Bundle.getLong returns 0 for a missing key, so ownermoduleid and fid become 0 rather
        // than null. contentId is read only when its key exists, so it stays null for the top
        // level.
        if (getArguments() != null) {
            if (getArguments().containsKey("contentId")) {
                this.contentId = getArguments().getLong("contentId");
            }

            this.ownermoduleid = getArguments().getLong("ownermoduleid");
            this.moduleName = getArguments().getString("moduleName");
            this.fid = getArguments().getLong("fid");
            this.eventIds = (List<Long>) getArguments().getSerializable("eventIds");
            this.blearning = getArguments().getBoolean("blearning", false);
        }

        // The key is the class name followed by contentId, or by ownermoduleid when contentId is
        // null; contentId 7 gives "...CourseContentFragment7". onSaveInstanceState and onDestroy
        // build the same key, so all three must stay in step.
        Bundle savedState = GlobalFragmentStateManager.getSavedState(getClass().getName() + (contentId == null ? ownermoduleid : contentId));

        fabHelper = new RecorderFabHelper(rootView, getActivity(), interactionListener);
        fabHelper.restoreState(savedState);

        // If there is a saved state for this fragment, restore it:
        if (savedState != null) {
            Out.i(getClass().getSimpleName(), "Restoring state");

            // Reopens the wait dialog if it was showing when the state was saved; onSyncFinished
            // dismisses it later.
            if (savedState.getBoolean("progressDialog", false) && progressDialog != null) {
                progressDialog.show();
            }

            // Saved values override the ones just read from the arguments.
            this.ownermoduleid = savedState.getLong("ownermoduleid");
            this.moduleName = savedState.getString("moduleName");
            this.isPlp = savedState.getBoolean("isPlp");
            this.blearning = savedState.getBoolean("blearning");
            this.plpRolle = savedState.getString("plpRolle", null);
            Out.i(getClass().getSimpleName(), "Restoring plpRolle " + plpRolle);
            this.entries = (ArrayList<Content>) savedState.getSerializable("entries");

            if (savedState.containsKey("viewPercent"))
                viewPercent = savedState.getInt("viewPercent");
            if (savedState.containsKey("subTitle"))
                subTitle = savedState.getString("subTitle");

            eventIds = (List<Long>) savedState.getSerializable("eventIds");

            // Scrolls to fid within the restored entries; loadEntries below then rebuilds entries
            // from parentContent.
            jumpToFid();
        }

        // Must run before setHeader and fetchCachedData, because both read notTop and the header
        // fields that this call sets.
        loadEntries();

        Out.i(getClass().getSimpleName(), "is top element? " + !notTop);

        // The adapter calls this when an activation is clicked. The dialog stays up until
        // onSyncFinished.
        final OnActivationClickedListener activationListener = new OnActivationClickedListener() {
            @Override
            public void onClicked() {
                if (progressDialog != null)
                    progressDialog.show();
            }
        };

        setHeader();


        // isPlp is the restored value here, or false on first creation. onSyncResult later passes
        // the server's value to the adapter through setPlp.
        adapter = new CourseContentListAdapter(getActivity(), R.layout.list_item_plp_course_content, entries, ownermoduleid, activationListener, isPlp);
        adapter.setBlearning(blearning);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Content content = adapter.getItem(position);
                if (content != null && listener != null) {
                    // Parent containers open a sublevel. Types from TYPE_UE_EVENT up to, but not
                    // including, TYPE_PARENT_MULTIPLE_CHOICE, plus TYPE_PARENT_WBT, form the event
                    // range, and only UE and FIX events react inside it. Any other type is handled
                    // as a detail row.
                    if (content.getType() == CoursesConstants.TYPE_PARENT_CONTAINER) {
                        listener.onCourseContentSublevelItemSelected(content.getContentid(), ownermoduleid);
                    } else if (content.getType() >= CoursesConstants.TYPE_UE_EVENT && (content.getType() < CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE || content.getType() == CoursesConstants.TYPE_PARENT_WBT)) {
                        if (content.getType() == CoursesConstants.TYPE_UE_EVENT || content.getType() == CoursesConstants.TYPE_FIX_EVENT) {
                            Out.i(getClass().getSimpleName(), "Clicked Event");
                            // The webinar link is read from the shared parentContent, which
                            // therefore has to be loaded before an event can be opened.
                            listener.onCourseContentEventItemSelected(content.getFid(), eventIds, content.getContentid(), parentContent.getWebinarlink());
                        }
                    } else {
                        Out.d(CourseContentFragment.this.getClass().getName(), "content.isConverting " + content.getConverting());
                        // Hidden or converting rows ignore the click. A detail row without
                        // children only shows a short toast.
                        if (content.isHidden() || content.isConverting()) return;
                        if (content.getList() != null && content.getList().size() > 0) {
                            listener.onCourseContentDetailItemSelected(content, ownermoduleid, moduleName, isPlp, plpRolle);
                        } else if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Keine Inhalte", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always asks for remote data and shows the wait dialog.
                fetchData(true, true);
            }

        });

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Lehr-/Lernmedien");

        setHasOptionsMenu(false);

        if(moduleName != null) {
            txtTitle.setText(moduleName);
        }

        // With saved state, no fetch happens here; only a fresh instance loads cached data. The
        // fid jump is repeated after the scroll state is restored, so it takes priority over it.
        if (savedState != null) {
            if (savedState.getParcelable(LIST_INSTANCE_STATE) != null) {
                this.listView.onRestoreInstanceState(savedState.getParcelable(LIST_INSTANCE_STATE));
                jumpToFid();
            }
        } else {
            fetchCachedData();
        }

        return rootView;
    }

    /**
     * The progress block is shown only for blended-learning sublevels, that is when both blearning
     * and notTop are true. Inside the block, each part hides itself when its value is null.
     */
    private void setHeader() {
        if (blearning && notTop) {
            layoutProgress.setVisibility(View.VISIBLE);
            if (subTitle != null) {
                txtSubTitle.setVisibility(View.VISIBLE);
                txtSubTitle.setText(subTitle);
            } else {
                txtSubTitle.setVisibility(View.GONE);
            }

            if (viewPercent != null) {
                txtProgressTitle.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                txtPercent.setVisibility(View.VISIBLE);
                txtPercent.setText(viewPercent + "%");
                // The progress value is posted to the current thread's looper, so it is applied
                // after the current message finishes rather than immediately.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(viewPercent);
                    }
                });

            } else {
                txtProgressTitle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                txtPercent.setVisibility(View.GONE);
            }

            if (subSubTitle != null) {
                dividerProgress.setVisibility(View.VISIBLE);
                txtSubSub.setVisibility(View.VISIBLE);
                txtSubSub.setText(subSubTitle);
                layoutSubsub.setBackgroundColor(Color.rgb(191, 229, 229));
                // A subsection counts as done at 100 percent or more: the check icon shows and the
                // text turns green. Below that, the icon is INVISIBLE, so it still keeps its
                // space.
                if (subSubDone != null && subSubDone >= 100) {
                    imgSubIcon.setVisibility(View.VISIBLE);
                    txtSubSub.setTextColor(Color.rgb(0, 153, 137));
                    imgSubIcon.setImageResource(R.drawable.plp_check);
                } else {
                    imgSubIcon.setVisibility(View.INVISIBLE);
                    txtSubSub.setTextColor(Color.BLACK);
                }
            } else {
                txtSubSub.setVisibility(View.GONE);
                imgSubIcon.setVisibility(View.GONE);
                dividerProgress.setVisibility(View.GONE);
            }
        } else {
            layoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search for contentId that records header values for the nodes passed on the way.
     * On a hit, entries is replaced with that node's children and true is returned. Example: node
     * 7 at depth 3 under a depth-2 node with prefix "Modul 1" and title "Intro" gives subTitle
     * "Modul 1: Intro", sets subSubTitle from node 7, and fills entries with node 7's children.
     * Synchronized with loadEntries, so both use the instance lock.
     */
    private synchronized boolean loadEntriesForId(List<Content> contentList, boolean clear) {
        if (contentList != null && contentId != null) {
            for (Content content : contentList) {
                if (content != null) {
                    if (content.getDepth() != null) {
                        // Reaching a depth-2 node starts a new branch, so deeper values from an
                        // earlier branch are dropped.
                        if (content.getDepth() == 2) {
                            this.viewPercent = content.getViewpercentage();
                            this.subTitle = (content.getPrefix() != null ? content.getPrefix() + ": " : "") + content.getTitle();
                            this.subSubTitle = null;
                            this.subSubDone = null;
                        } else if (content.getDepth() >= 3) {
                            this.subSubTitle = (content.getPrefix() != null ? content.getPrefix() + "\n" : "") + content.getTitle();
                            this.subSubDone = content.getViewpercentage();
                        }
                    }

                    // The match check runs after the header update, so the target node's own depth
                    // also feeds the header.
                    if (contentId.equals(content.getContentid())) {
                        entries.clear(); 
                        entries.addAll(content.getList());
                        return true;
                    } else {
                        // Recursive calls pass false, so a miss deeper down keeps the values of
                        // the ancestors on the current path.
                        if (loadEntriesForId(content.getList(), false)) {
                            return true;
                        }
                    }
                }
                // Only the outermost call resets. After each top-level entry whose subtree lacked
                // the target, including null entries, all four header values are cleared, so the
                // next branch starts from nothing.
                if(clear) {
                    this.viewPercent = null;
                    this.subTitle = null;
                    this.subSubTitle = null;
                    this.subSubDone = null;
                }
            }
        }
        return false;
    }

    /**
     * notTop decides both the header and the data path: true means a sublevel is shown and data
     * comes from local storage via "loadLocal" unless remote data is asked for, false means the
     * top level fetched via fetchData.
     */
    private synchronized void loadEntries() {
        // Three cases set notTop. No course yet: the list is empty and notTop is false. A
        // contentId: the matching sublevel is loaded and notTop is true. Otherwise: the course's
        // top-level list is shown and notTop is false.
        if (parentContent == null) {
            entries.clear();
            this.notTop = false;
        } else if (contentId != null) {
            loadEntriesForId(parentContent.getList(), true);
            this.notTop = true;
        } else {
            entries.clear();
            entries.addAll(parentContent.getList());
            this.notTop = false;
        }
    }

    /**
     * Builds the upload metadata for a recorded voice note and hands it to the sync task. Nothing
     * happens while ownermoduleid is null.
     */
    private RecorderFabHelper.InteractionListener interactionListener = new RecorderFabHelper.InteractionListener() {
        @Override
        public void onUpload() {
            if (ownermoduleid != null) {

                AppFile file = new AppFile();
                file.setTitle("Sprachnotiz");
                file.setFilename("recorded.m4a");
                // intValue keeps only the low 32 bits of the module id.
                file.setCourseid(ownermoduleid.intValue());
                file.setFormat("m4a");

                // The result comes back to onSyncResult under the "uploadVoiceNote" command, which
                // reloads remotely and shows the info dialog.
                sync("uploadVoiceNote", file);

            }
        }
    };

    /**
     * The loop does not stop at a match, so if several rows share the fid, the last of them is
     * selected.
     */
    private void jumpToFid() {
        if (fid != null && entries != null && entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                if (entries.get(i) != null && entries.get(i).getFid() != null && entries.get(i).getFid().equals(fid)) {
                    listView.setSelection(i);

                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_bar_courses, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        Out.i(getClass().getSimpleName(), "Saving state");
        super.onSaveInstanceState(state);
        // Null values are left out. Each key written here is read back in onCreateView under the
        // same name.
        state.putBoolean("isPlp", isPlp);
        state.putBoolean("blearning", blearning);
        if (plpRolle != null)
            state.putString("plpRolle", plpRolle);
        if (progressDialog != null) state.putBoolean("progressDialog", progressDialog.isShowing());
        if (listView != null) state.putParcelable(LIST_INSTANCE_STATE, listView.onSaveInstanceState());
        if(ownermoduleid != null) state.putLong("ownermoduleid", ownermoduleid);
        if(moduleName != null)state.putString("moduleName", moduleName);
        if(entries != null)state.putSerializable("entries", entries);
        if(eventIds != null)state.putSerializable("eventIds", (ArrayList<Long>) eventIds);
        if(fabHelper != null) fabHelper.onSaveInstanceState(state);
        if(viewPercent != null) state.putInt("viewPercent", viewPercent);
        if(subTitle != null) state.putString("subTitle", subTitle);


        // Mirrors the key built in onCreateView. The bundle is stored globally so that a later
        // instance for the same node can restore it.
        GlobalFragmentStateManager.setSavedState(getClass().getName() + (contentId == null ? ownermoduleid : contentId), state);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving into a fresh bundle on every pause puts the state into GlobalFragmentStateManager
        // even when the system does not request a save. Unregistering here pairs with the
        // registration in onResume.
        onSaveInstanceState(new Bundle());
        if (getActivity() != null)
            getActivity().unregisterReceiver(broadcastReceiverPush);
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroy();

        // The stored state is dropped only when the fragment is being removed. Otherwise it stays
        // available under its key for a later instance.
        if (isRemoving())
            GlobalFragmentStateManager.clearAll(getClass().getName() + (contentId == null ? ownermoduleid : contentId));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            getActivity().registerReceiver(broadcastReceiverPush, new IntentFilter("campus.android.bildungscentrum.de.ocmobil.sync.push.ACTION_NOTIFY_ACTIVITY"));
            cancelNotifications();
        }

        Out.d(this.getClass().getName(), "ONRESUME");
        // Clears the rows at once and reloads, remotely because dirty is still set; the CourseBean
        // result then rebuilds the list.
        if (dirty) {
            entries.clear();
            adapter.notifyDataSetChanged();
            fetchCachedData();
        }
    }

    /**
     * Notification tags join ownermoduleid, "|" and a fid. The module-wide tag ends in the text
     * "null", as string concatenation renders a null. Content and survey pushes are cancelled for
     * the module and for every row currently in entries.
     */
    private void cancelNotifications() {
        if (getActivity() != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(ownermoduleid + "|" + null, PushType.COURSE_CONTENT.getId());
            notificationManager.cancel(ownermoduleid + "|" + null, PushType.COURSE_SURVEY.getId());
            for(Content contentEntry : entries) {
                notificationManager.cancel(ownermoduleid + "|" + contentEntry.getFid(), PushType.COURSE_CONTENT.getId());
                notificationManager.cancel(ownermoduleid + "|" + contentEntry.getFid(), PushType.COURSE_SURVEY.getId());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement OnItemSelectedListener, otherwise attaching fails with
        // ClassCastException.
        if (activity instanceof OnItemSelectedListener) {
            this.listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
        }

    }

    /**
     * Queues a "load" request for ownermoduleid in this task's group, passing remote and
     * showDialog through. It then marks the group's refresh indicator as visible.
     */
    public void fetchData(boolean remote, boolean showDialog) {
        Out.i(getClass().getSimpleName(), "fetchData for ownermoduleid: " + ownermoduleid);
        SyncRequest request = new SyncRequest(syncTask.getGroupIdent(), "load", syncTask, remote, ownermoduleid);
        SyncManager.addSyncRequest(getActivity(), request, showDialog, SyncManager.StackMode.REMOVE_SAME_GROUP);
        SyncManager.setRefreshViewVisible(swipeRefreshLayout, syncTask.getGroupIdent(), true);
    }

    /**
     * Depth-first search returning the first node whose contentid equals contentId, or null when
     * contentId or the list is null.
     */
    private Content findCurrentElement(List<Content> contentList) {
        if (contentId != null && contentList != null) {
            for(Content contentEntry : contentList) {
                if (contentEntry != null && contentEntry.getContentid().equals(contentId)) {
                    return contentEntry;
                }
                else if(contentEntry != null && contentEntry.getList() != null && contentEntry.getList().size() > 0) {
                    Content found = findCurrentElement(contentEntry.getList());
                    if (found != null) return found;
                }
            }
        }

        return null;
    }

    public void fetchCachedData() {
        // Uses the shared dirty flag as the remote choice.
        fetchCachedData(dirty);
    }

    /**
     * Top level loads through fetchData, remote only when asked; sublevels reload the local copy
     * with "loadLocal" unless remote data is asked for.
     */
    public void fetchCachedData(boolean remote) {
        // The top level always goes through fetchData. A sublevel reloads with "loadLocal" unless
        // remote is true. Example: a sublevel with dirty false syncs "loadLocal", while the same
        // sublevel after a push calls fetchData(true, false).
        if (!notTop || remote)
            fetchData(remote, false);
        else
            sync("loadLocal", ownermoduleid);
    }

    @Override
    protected void onSyncFinished() {
        super.onSyncFinished();
        // Closes the wait dialog opened by an activation click or by restoring state.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Same depth-first search as findCurrentElement, taking the id as a parameter and not checking
     * list entries for null.
     */
    private Content getContentForId(List<Content> contentList, Long contentId) {
        if (contentId != null && contentList != null) {
            for (Content contentEntry : contentList) {
                if (contentId.equals(contentEntry.getContentid())) {
                    return contentEntry;
                } else if (contentEntry.getList() != null) {
                    Content contentEntryResult = getContentForId(contentEntry.getList(), contentId);
                    if (contentEntryResult != null)
                        return contentEntryResult;
                }
            }
        }
        return null;
    }

    @Override
    protected void onSyncResult(String command, Serializable result, boolean remote) {
        Out.i(getClass().getSimpleName(), "Result: " + result);

        // A CourseBean replaces the course flags, the role, the title and the shared tree, and
        // then rebuilds this level.
        if (result != null && result instanceof CourseBean) {
            CourseBean courseBean = (CourseBean) result;
            this.isPlp = courseBean.isPlp();
            this.blearning = courseBean.isBlearning();
            this.adapter.setPlp(this.isPlp);
            this.adapter.setBlearning(this.blearning);
            this.plpRolle = courseBean.getPlprolle();

            // The recorder button is shown only for courses that are not event-based and whose
            // functions include "memo".
            fabHelper.setVisible(!courseBean.isEventbased() && (courseBean.getFunctions() != null && courseBean.getFunctions().contains("memo")));

            Out.i(getClass().getSimpleName(), "Result PLP: " + (isPlp ? "is PLP" : "not PLP"));
            Out.i(getClass().getSimpleName(), "Result PLP Rolle: " + this.plpRolle);
            Out.i(getClass().getSimpleName(), "Result: " + CustomGsonBuilder.create().toJson(result));

            if(courseBean.getName() != null && courseBean.getStandortkuerzel() != null) {
                this.moduleName = courseBean.getName() + " (" + courseBean.getStandortkuerzel() + ")";
                txtTitle.setText(moduleName);
            }

            if (remote) {
                dirty = false;
            }

            // The order matters. parentContent must be set before loadEntries resolves contentId
            // in it, and loadEntries must run before setHeader, which reads the values it fills.
            parentContent = courseBean;

            loadEntries();
            setEntries(entries);
            setHeader();
        } else if (command != null && command.contains("uploadVoiceNote")) {
            entries.clear();
            adapter.notifyDataSetChanged();

            fetchCachedData(true);


            fabHelper.showInfoDialog();
        } else if (result != null && result instanceof WsCheckResponse) {
            if(contentId != null) {
                WsCheckResponse wsCheckResponse = (WsCheckResponse) result;
                Integer percent = wsCheckResponse.getObject().getPercentage().get("" + contentId);
                Integer oldPercent = null;
                Content contentEntry = getContentForId(parentContent.getList(), contentId);
                if(contentEntry != null) {
                    oldPercent = contentEntry.getDonepercentage();
                }
                Log.d("percent", "percent " + percent + " oldPercent " + oldPercent);
                if(percent != null && percent >= 100 && (oldPercent == null || oldPercent < 100)) {
                    fetchData(true, true);
                }
            }
        }


    }

    /**
     * Registered in onResume and unregistered in onPause, so pushes are handled only while the
     * fragment is resumed. Each push reloads remotely and clears the module's notifications.
     */
    private BroadcastReceiver broadcastReceiverPush = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Out.d(getClass().getName(), "PUSH RECEIVED IN ACTIVITY");
            entries.clear();

            adapter.notifyDataSetChanged();
            fetchCachedData(true);
            cancelNotifications();
        }
    };

    /**
     * The argument is only checked for null. The adapter is then notified that entries changed,
     * and the list scrolls to fid.
     */
    public void setEntries(List<Content> contentList) {
        if (contentList == null) {
            Out.i(getClass().getSimpleName(), "RESULT IS NULL");
            return;
        }
        this.adapter.notifyDataSetChanged();
        jumpToFid();
    }

    /**
     * Implemented by the host activity and checked in onAttach. Row clicks are routed to one of
     * its three methods by content type.
     */
    public interface OnItemSelectedListener {
        public void onCourseContentDetailItemSelected(Content entry, Long ownermoduleid, String moduleName, boolean isPlp, String plpRolle);

        public void onCourseContentSublevelItemSelected(Long contentid, Long ownermoduleid);

        public void onCourseContentEventItemSelected(Long fid, List<Long> eventIds, Long contentId, String webinarlink);
    }

    /**
     * Lets the list adapter signal an activation click, so that the fragment can show its wait
     * dialog.
     */
    public interface OnActivationClickedListener {
        public void onClicked();
    }
}
