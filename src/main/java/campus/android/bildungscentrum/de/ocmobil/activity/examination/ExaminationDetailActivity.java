/*
 * Runs the examinations detail pane. It keeps one top-level fragment (results, dates, mex,
 * certificate or exam) in fragment_container, and drill-down fragments are pushed onto the back
 * stack above it. onCreate shows the results fragment by default and may switch to the one named
 * in the intent. onResume first enforces the app lock through LoginActivity when the "secureExam"
 * setting is on. Otherwise it jumps to results or starts ExaminationMasterActivity for a result.
 * The master's reply reaches onActivityResult as either an exit flag or a DETAILVIEW_KEY index for
 * changeTopLevelFragment. isDetailShowing and isResultsShowing survive recreation through the
 * saved-state bundle.
 */
package campus.android.bildungscentrum.de.ocmobil.activity.examination;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.BaseActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.LoginActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.message.MessageDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.ExamEntry;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.PersonEntry;
import campus.android.bildungscentrum.de.ocmobil.component.navigationdrawer.NavigationDrawer;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamCertificateFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamEventsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamEventsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamLecturerDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamLecturerFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamMexAnswerFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamMexListFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamMexQuestionFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamResultsDetailFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityExamResultsFragment;
import campus.android.bildungscentrum.de.ocmobil.fragment.examination.ExaminationActivityFragment;
import campus.android.bildungscentrum.de.ocmobil.helper.ApplicationLock;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.TransferWrapperExamResultDetail;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamEvent;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsExamResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the selection listener of every examination fragment, so each fragment reports clicks
 * back here and this activity performs all fragment transactions.
 */
public class ExaminationDetailActivity extends BaseActivity implements ExaminationActivityFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamResultsFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamEventsFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamResultsDetailFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamMexListFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamMexQuestionFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamMexAnswerFragment.OnItemSelectedListener,
                                                                       ExaminationActivityExamLecturerFragment.OnItemSelectedListener
{

	/**
	 * Request code for starting the master activity; onActivityResult uses it to tell the master's
	 * reply apart from the login reply.
	 */
	private final static int REQUEST_CODE_MASTER = 5313;
	/**
	 * Tags for the five top-level fragments; changeTopLevelFragment looks each one up by tag to
	 * remove it before adding the next.
	 */
	public final static  String FRAGMENT_KEY_CONTENT_EXAM_RESULTS = "contentFragmentER";
	public final static  String FRAGMENT_KEY_CONTENT_EXAM_DATES   = "contentFragmentED";
	public final static  String FRAGMENT_KEY_CONTENT_MEX          = "contentFragmentM";
	public final static  String FRAGMENT_KEY_CONTENT_CERTIFICATE  = "contentFragmentC";
	public final static  String FRAGMENT_KEY_CONTENT_EXAM         = "contentFragmentE";

	/**
	 * Intent and result extra key holding one of the DETAILVIEW_KEY_* ints 0 to 4; it is also
	 * reused as the key when starting MessageDetailActivity.
	 */
	public final static String DETAILVIEW_KEY                 = "subKey";
	public final static int    DETAILVIEW_KEY_EXAM_RESULTS    = 0;
	public final static int    DETAILVIEW_KEY_EXAM_DATES      = 1;
	public final static int    DETAILVIEW_KEY_MEX             = 2;
	public final static int    DETAILVIEW_KEY_CERTIFICATE     = 3;
	public final static int    DETAILVIEW_KEY_EXAM            = 4;
	/**
	 * Extra key under which a PersonEntry is passed to MessageDetailActivity.
	 */
	public final static String DETAIL_DATA_KEY                = "detailData";
	/**
	 * Saved-state key for isDetailShowing, read back in onCreate.
	 */
	public final static String DETAIL_IS_DETAIL_KEY           = "isdetail";
	private             View   layoutHint;
	private             Handler handler;
	/**
	 * Lock state, true only when the lock was requested and the "secureExam" setting is on; it is
	 * recomputed in onResume and after login.
	 */
	private boolean locked;
	/**
	 * Set after finishing because of the lock, so a later onResume does not launch LoginActivity
	 * again.
	 */
	private boolean blockStartLogin;
	/**
	 * True once any top-level or detail fragment has been chosen; restored after recreation so the
	 * master is not reopened.
	 */
	private boolean isDetailShowing;
	/**
	 * Ensures the jump to results requested by the intent happens only once, even though onResume
	 * runs on every return to this activity.
	 */
	private boolean isResultsShowing;
	/**
	 * Resource flag; in dual-pane layouts the master is never started as a separate activity.
	 */
	private boolean dual_pane;
	/**
	 * The fragment most recently created for the container.
	 */
	private Fragment content;
	private NavigationDrawer drawer;

	/**
	 * onPause removes any pending run of this runnable from handler.
	 */
	private Runnable runnerHint;


	public final static String REQUEST_CODE_MASTER_EXIT = "exit";
	/**
	 * Gates the launch of the master in onResume; it is cleared once the master has replied.
	 */
	private boolean isMasterAllowedToShow;
	private SharedPreferences sharedPreferencesSettings;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Read before isMasterAllowedToShow is computed below, because that value depends on it.
		dual_pane = getResources().getBoolean(R.bool.dual_pane);
		sharedPreferencesSettings = getSharedPreferences("col_settings", MODE_PRIVATE);
		isDetailShowing = false;
		if (savedInstanceState != null)
		{
			// For example, rotating a phone while a detail is shown restores true here, so the
			// master is not started again after recreation.
			isDetailShowing = savedInstanceState.getBoolean(DETAIL_IS_DETAIL_KEY, false);
			isResultsShowing = savedInstanceState.getBoolean("isResultsShowing", false);
		}
		// Example: single pane (dual_pane false) with no restored detail gives true, so onResume
		// opens the master; in dual pane it is always false.
		isMasterAllowedToShow = !isDetailShowing && !dual_pane;
		setContentView(R.layout.activity_examination_detail);

		// Only on a fresh start; on recreation the FragmentManager restores its fragments itself,
		// and adding one here would duplicate it.
		if (savedInstanceState == null)
		{
			Out.i("SAVEDINSTANCESTATE", "STATE IS NULL");
			content = new ExaminationActivityExamResultsFragment();

			FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
			trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_EXAM_RESULTS).commit();
			// An intent naming a sub-view replaces the default results fragment with that view's
			// fragment.
			if (getIntent() != null)
				if (getIntent().getExtras() != null)
					if (getIntent().getExtras().containsKey(DETAILVIEW_KEY))
						changeTopLevelFragment(getIntent().getExtras().getInt(DETAILVIEW_KEY));
		}

		//Setup POHint

		layoutHint = findViewById(R.id.layout_hint);
		// The hint stays hidden here; onMenuePOSelected is the code that animates it away when it
		// is visible.
		layoutHint.setVisibility(View.GONE);

		ImageView tv_hint_top    = (ImageView) findViewById(R.id.image_view_bubble_top);
		TextView  tv_hint_bottom = (TextView) findViewById(R.id.image_view_bubble_bottom);

		handler = new Handler();
		runnerHint = new Runnable()
		{

			@Override
			public void run()
			{
			}
		};

		//Setup navigation drawer
		drawer = new NavigationDrawer(this);
		// Marks the examinations entry as the current screen in the drawer list.
		drawer.setSelectedItem(NavigationDrawer.Screen.EXAMINATIONS.getSelection());

		final ThemeManager manager = ThemeManager.getInstance();

		// Styles the drawer list, the action bar and both hint bubble views with the current
		// theme.
		manager.applyThemeToListView(drawer.getDrawerList());
		manager.applyThemeToActionBar(this);
		manager.applyThemeToHintBubble(tv_hint_top, tv_hint_bottom);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Stores both flags so onCreate can restore them after a configuration change or process
		// recreation.
		outState.putBoolean(DETAIL_IS_DETAIL_KEY, isDetailShowing);
		outState.putBoolean("isResultsShowing", isResultsShowing);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Out.i("Detail", "Request matching? " + requestCode);
		Out.i("Detail", "Request ok? " + (resultCode == RESULT_OK));

		// A successful reply from the master clears isMasterAllowedToShow, so the onResume that
		// follows does not reopen the master at once.
		if (requestCode == REQUEST_CODE_MASTER && resultCode == RESULT_OK)
		{
			Bundle bundle = data.getExtras();
			isMasterAllowedToShow = false;
			// An exit reply closes this activity with no transition; any other reply switches the
			// top-level fragment to the returned index.
			if (bundle.getBoolean(REQUEST_CODE_MASTER_EXIT, false))
			{
				Out.i("onActivityResult", "Exit received ");
				finish();
				overridePendingTransition(0, 0);
			}
			else
			{
				Out.i("onActivityResult", "Change received ");
				changeTopLevelFragment(bundle.getInt(DETAILVIEW_KEY));
			}

		}
		else if (requestCode == ApplicationLock.REQUEST_CODE_LOGIN)
		{
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				// A missing "lock" extra counts as locked, but the lock holds only if the
				// "secureExam" setting is also on.
				locked = b.getBoolean("lock", true);
				locked &= sharedPreferencesSettings.getBoolean("secureExam", false);

				ApplicationLock.setLock(locked);

				// Still locked after login: finish, and block the login relaunch that the next
				// onResume would otherwise start.
				if (locked)
				{
					Out.i("Detail", "Finish due to lock");
					finish();
					overridePendingTransition(0, 0);
					blockStartLogin = true;
				}
			}
			else
			{
				// Login cancelled or failed: leave the screen and block any further login launch.
				Out.i("Detail", "Finish due to lock");
				finish();
				overridePendingTransition(0, 0);
				blockStartLogin = true;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Paired with ApplicationLock.activityStopped in onPause; the returned flag decides
		// whether login is needed now.
		locked = ApplicationLock.activityStarted();

		locked &= sharedPreferencesSettings.getBoolean("secureExam", false);
		if (locked)
		{
			// Started for a result, so the login outcome comes back to onActivityResult, which
			// sets the lock or finishes.
			if (!blockStartLogin)
			{
				Out.i("Detail", "Start Login");
				Intent i = new Intent(this, LoginActivity.class);
				i.putExtra("force", true);
				i.putExtra("lock", true);
				startActivityForResult(i, ApplicationLock.REQUEST_CODE_LOGIN);
				overridePendingTransition(0, 0);
			}
		}
		else
		{
			// Check if fragment should be changed to an sub part
			Bundle extras = getIntent().getExtras();
			// Bundle.getInt returns 0 for a missing key, and 0 is DETAILVIEW_KEY_EXAM_RESULTS, so
			// any extras without DETAILVIEW_KEY also lead to results. Once jumpToResults sets
			// isResultsShowing, this branch is skipped on later resumes.
			if (!isResultsShowing && extras != null && extras.getInt(DETAILVIEW_KEY) == DETAILVIEW_KEY_EXAM_RESULTS)
				jumpToResults();
			else if (isMasterAllowedToShow)
			{
				// The master is started for a result; its reply either closes this activity or
				// picks a top-level fragment, and "navi" passes on whether the drawer is open.
				Intent i = new Intent(this, ExaminationMasterActivity.class);
				i.putExtra("navi", drawer.isOpen());
				Out.d("MASTER", "Showing new Master");
				startActivityForResult(i, REQUEST_CODE_MASTER);
			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Tells the lock helper this activity left the foreground, and cancels any pending hint
		// runnable.
		ApplicationLock.activityStopped();
		handler.removeCallbacks(runnerHint);
	}

	private void jumpToResults()
	{
		// Set before switching, so onResume does not trigger the same jump again.
		isResultsShowing = true;
		changeTopLevelFragment(DETAILVIEW_KEY_EXAM_RESULTS);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void setTitle(CharSequence newTitle)
	{
		// The title is shown by the navigation drawer, so titles set by fragments are routed
		// there.
		drawer.setTitle(newTitle.toString());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Syncs the drawer toggle state after the activity state has been restored.
		drawer.sync();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawer.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returning false means no options menu is ever shown.
		return false; // Do not allow menu to be created
	}

	@Override
	public void onBackPressed()
	{
		Out.i("BACKSTACK", "SIZE " + getSupportFragmentManager().getBackStackEntryCount());
		// Back closes an open drawer first; otherwise it pops a detail or, in dual pane, does the
		// default back action.
		if (drawer.isOpen())
		{
			drawer.closeDrawer();
		}
		else if ((getSupportFragmentManager().getBackStackEntryCount() > 0 || dual_pane))
			super.onBackPressed();
		else
		{
			// Single pane with an empty back stack: instead of leaving, back reopens the master
			// list so the user can pick another section.
			Intent i = new Intent(this, ExaminationMasterActivity.class);
			Out.d("MASTER", "Showing new Master");
			isDetailShowing = false;
			startActivityForResult(i, REQUEST_CODE_MASTER);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Forward menu item clicks to drawer first.
		final int id = item.getItemId();
		// The drawer gets first chance at the item; the settings id is consumed without any
		// action.
		return drawer.onOptionsItemSelected(item) ||
		       (id == R.id.action_settings) ||
		       super.onOptionsItemSelected(item);
	}

	/**
	 * Clears the back stack.
	 */
	private void clearBackStack()
	{
		FragmentManager f = getSupportFragmentManager();
		int             c = f.getBackStackEntryCount();
		// Pops each current entry synchronously, so the stack is empty before the caller removes
		// and adds top-level fragments.
		for (int i = 0; i < c; i++)
		{
			f.popBackStackImmediate(); // Clear stack
		}
		// Pops everything that remains back to the root; this returns without effect when the
		// stack is already empty.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onMasterItemSelected(int index)
	{
		// Picking a section dismisses the hint first, then swaps the top-level fragment.
		Out.i("ITEMSELECTED", "ITEMSELECTED ON MASTER " + index);
		onMenuePOSelected();
		changeTopLevelFragment(index);
	}

	@Override
	public void onMenuePOSelected()
	{
		//RemoveHint
		sharedPreferencesSettings.edit().putBoolean("settPoHint", false).apply();
		if (layoutHint.getVisibility() == View.VISIBLE)
		{
			// Scales from full size to zero in both axes, pivoting at 97% of the width and the top
			// edge, so the bubble shrinks toward its top-right corner over 200 ms.
			ScaleAnimation anim = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, .97f, Animation.RELATIVE_TO_SELF, 0f);
			anim.setDuration(200);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					// Set to GONE only after the animation ends; the view would otherwise spring
					// back to full size once the animation finishes.
					layoutHint.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
			});
			layoutHint.startAnimation(anim);
		}
	}

	/**
	 * Replaces the layout part of the fragment holder with the given fragment type.
	 *
	 * @param newFragment one of the DETAILVIEW_KEY_* values
	 */
	private void changeTopLevelFragment(int newFragment)
	{
		isDetailShowing = true;

		Out.i("BACKSTACK", "SIZE " + getSupportFragmentManager().getBackStackEntryCount());

		// Drill-down fragments on the back stack are popped before the top-level fragments are
		// removed, so back cannot return to a detail of the old section.
		clearBackStack(); // Remove all levels from the back stack

		Out.i("BACKSTACK", "SIZE " + getSupportFragmentManager().getBackStackEntryCount());

		FragmentTransaction trans;

		//Remove unused fragments
		Fragment examDates = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT_EXAM_DATES);
		if (examDates != null) getSupportFragmentManager().beginTransaction().remove(examDates).commit();

		Fragment examResults = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT_EXAM_RESULTS);
		if (examResults != null) getSupportFragmentManager().beginTransaction().remove(examResults).commit();

		Fragment mex = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT_MEX);
		if (mex != null) getSupportFragmentManager().beginTransaction().remove(mex).commit();

		Fragment certificate = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT_CERTIFICATE);
		if (certificate != null) getSupportFragmentManager().beginTransaction().remove(certificate).commit();

		Fragment exam = getSupportFragmentManager().findFragmentByTag(FRAGMENT_KEY_CONTENT_EXAM);
		if (exam != null) getSupportFragmentManager().beginTransaction().remove(exam).commit();

		// A value outside 0 to 4 matches no case, so after the removals above the container is
		// left empty.
		switch (newFragment)
		{
			case DETAILVIEW_KEY_EXAM_RESULTS:
				content = new ExaminationActivityExamResultsFragment();
				trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_EXAM_RESULTS).commit();
				break;
			case DETAILVIEW_KEY_EXAM_DATES:
				content = new ExaminationActivityExamEventsFragment();
				trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_EXAM_DATES).commit();
				break;
			case DETAILVIEW_KEY_MEX:
				content = new ExaminationActivityExamMexListFragment();
				trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_MEX).commit();
				break;
			case DETAILVIEW_KEY_CERTIFICATE:
				content = new ExaminationActivityExamCertificateFragment();
				trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_CERTIFICATE).commit();
				break;
			case DETAILVIEW_KEY_EXAM:
				content = new ExaminationActivityExamLecturerFragment();
				trans = getSupportFragmentManager().beginTransaction();
				trans.add(R.id.fragment_container, content, FRAGMENT_KEY_CONTENT_EXAM).commit();
				break;
		}
	}

	@Override
	public void onExamResultsItemSelected(WsExamResult result, List<WsPerson> persons)
	{

		Out.i(this.getClass().getSimpleName(), "Clicked: " + result.getFach());
		content = new ExaminationActivityExamResultsDetailFragment();
		Bundle bundle = new Bundle();
		// The exam result and its person list travel together in one serializable wrapper under
		// "argsResult".
		TransferWrapperExamResultDetail wrapperExamResultDetail = new TransferWrapperExamResultDetail();
		wrapperExamResultDetail.examResult = result;
		wrapperExamResultDetail.persons = persons;

		bundle.putSerializable("argsResult", wrapperExamResultDetail);
		content.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, content);
		// Replace plus addToBackStack lets back return to the results list; only this commit
		// tolerates state loss, while the other drill-down transactions use plain commit.
		trans.addToBackStack("examResultDetail").commitAllowingStateLoss();

		isDetailShowing = true;
	}

	@Override
	public void onPOclickedSub()
	{
		onMenuePOSelected();
	}

	@Override
	public void onExamEventsItemSelected(WsExamEvent result)
	{

		Out.i(this.getClass().getSimpleName(), "Clicked: " + result.getModul());
		content = new ExaminationActivityExamEventsDetailFragment();
		Bundle bundle = new Bundle();
		// The registrations list is cast to ArrayList so that it can be stored with
		// putSerializable.
		bundle.putSerializable("arg_data", (ArrayList) result.getAnmeldungen());
		bundle.putString("arg_link", result.getLink());
		content.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, content);

		// Added to the back stack so back returns to the events list.
		trans.addToBackStack("examEventDetail").commit();

		isDetailShowing = true;
	}

	@Override
	public void onExamResultDetailContactItemSelected(WsPerson result)
	{
		Intent i = new Intent(this, MessageDetailActivity.class);
		i.putExtra(DETAILVIEW_KEY, MessageDetailActivity.DETAILVIEW_KEY_CONTACTS);
		// A null person still opens the contacts view, just without a PersonEntry extra.
		if (result != null)
		{
			Out.i("PERSON CLICKED", result.getFullname());
			i.putExtra(DETAIL_DATA_KEY, new PersonEntry(result));
		}
		startActivity(i);
	}

	/**
	 * Opens the given HTML as non-image content in WebViewActivity; viaTask is passed through as
	 * "loadviatask".
	 */
	@Override public void onExamResultDetailWebviewItemSelected(String html, String title, boolean viaTask)
	{
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("content", html);
		i.putExtra("isImage", false);
		i.putExtra("title", title);
		i.putExtra("loadviatask", viaTask);
		startActivity(i);
	}

	@Override
	public void onMexProjectItemSelected(LfkProject result)
	{

		Out.i("MEX CLICKED", result.getName());
		content = new ExaminationActivityExamMexQuestionFragment();
		Bundle bundle = new Bundle();
		// Only the project id is passed, as a long; changing this key string means changing it
		// wherever these arguments are read.
		bundle.putLong("de.netzfactor.nfcampus.lfk.LfkProject", result.getId());
		content.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, content);

		trans.addToBackStack("mexDetail").commit();

		isDetailShowing = true;
	}

	@Override
	public void onMexQuestionItemSelected(LfkQuestion result)
	{

		Out.i("MEX QUESTION CLICKED", result.getQuestiontitle());
		content = new ExaminationActivityExamMexAnswerFragment();
		Bundle bundle = new Bundle();
		// The answer fragment receives both the question id and the id of its project.
		bundle.putLong("de.netzfactor.nfcampus.lfk.LfkQuestion", result.getId());
		bundle.putLong("de.netzfactor.nfcampus.lfk.LfkProject", result.getProject().getId());
		content.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, content);

		trans.addToBackStack("mexDetailAnswer").commit();

		isDetailShowing = true;
	}

	@Override
	public void onMexAnswerFinishItemSelected()
	{
		// Pops the answer fragment asynchronously, which returns to the question list that was
		// below it.
		getSupportFragmentManager().popBackStack();
	}

	@Override public void onExamItemSelected(ExamEntry entry)
	{
		Out.i(this.getClass().getSimpleName(), "Clicked: " + entry.getName());
		// The lecturer detail fragment gets the whole ExamEntry as a serializable argument, and
		// back returns to the exam list.
		content = new ExaminationActivityExamLecturerDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("arg_entry", entry);
		content.setArguments(bundle);

		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, content);

		trans.addToBackStack("examLecturerDetail").commit();

		isDetailShowing = true;
	}
}
