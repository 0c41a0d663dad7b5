/*
 * Shows one entry at a time from a parent Content's child list and lets the user page through it
 * with next and previous buttons. For each content type it shows web content, a download or open
 * action, a video or audio player launch, a memory game, or survey and quiz questions. refreshView
 * picks currentContent from parentContent's list at currentIndex and fills the header, then
 * setContentView builds the body and the action button. Network work goes through sync on the
 * CourseContentTask-backed base class, and every result comes back through onSyncResult, which
 * branches on the result's runtime type. View state is written both to the Bundle and to
 * GlobalFragmentStateManager under a key made from the class name, owner module id and parent
 * content id, and onCreateView reads it back from there whenever arguments are present.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.AudioActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesDetailActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.CoursesMasterActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.FullscreenActivity;
import campus.android.bildungscentrum.de.ocmobil.activity.courses.WebViewActivity;
import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.MemoryAdapter;
import campus.android.bildungscentrum.de.ocmobil.fragment.GlobalFragmentStateManager;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.CoursesConstants;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.SurveyContentHelper;
import campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper.WebViewHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.ErrorNotifier;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.helper.VzaarHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.plp.GapTextHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.plp.MemoryGameHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.plp.PLPIconHelper;
import campus.android.bildungscentrum.de.ocmobil.manager.download.DownloadResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLikeResponse;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.CourseBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.FileViewer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VoteAnswers;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VoteResult;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VzaarBean;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.WsGameResult;
import campus.android.bildungscentrum.de.ocmobil.storage.TrackingHelper;
import campus.android.bildungscentrum.de.ocmobil.storage.file.FileManager;
import campus.android.bildungscentrum.de.ocmobil.sync.SyncFloodProtector;
import campus.android.bildungscentrum.de.ocmobil.sync.component.SyncableFragment;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.Image;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.data.SyncResult;
import campus.android.bildungscentrum.de.ocmobil.sync.task.implementation.CourseContentTask;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseContentDetailFragment extends SyncableFragment<CourseContentTask> {

	/**
	 * Host activity, set in onAttach, which throws ClassCastException when the host does not
	 * implement this interface; it receives comment and download requests.
	 */
	private OnItemSelectedListener listener;

	private TextView txtName;
	private TextView txtNameAddition;
	private TextView txtCreated;
	private TextView txtPreview;
	private TextView txtRegie;
	private TextView txtFromto;
	private ImageView imageStatus;
	private ProgressBar progressStatus;
	private LinearLayout layoutStatus;
	private LinearLayout layoutContainer;
	private ImageView imageIcon;
	private Button btnNext;
	private Button btnPrev;
	private Button button;
	private Button buttonSave;
	private ImageView imageView;
	private View dividerContent;

	private MenuItem menuLike;

	/**
	 * Position of currentContent within parentContent's list. It starts at 0 for fresh arguments
	 * and is kept within the list bounds by nextPage, prevPage and the guard in refreshView.
	 */
	private int currentIndex;
	/**
	 * True while the current item is a type 14 video or audio entry; refreshView sets it and
	 * fetchPreviewData sends it as the vzaar parameter.
	 */
	private boolean vzaar;
	private boolean isPlp;

	/**
	 * Question ids whose answers were saved with the save button in a quiz. The next-button gate
	 * and the DIRECT_ONCE display read it, and it survives restarts through saved state.
	 */
	private ArrayList<Integer> answeredMC;
	/**
	 * Selected answer strings per question id, used as the fallback source when handleActionButton
	 * builds the VoteResult.
	 */
	private HashMap<Integer, ArrayList<String>> answerSetMC;

	/**
	 * Shared click handler that routes to handleActionButton. setButtonContent reattaches it to
	 * the action button on every call, and for some parent types the content area and the preview
	 * image use it too.
	 */
	private View.OnClickListener onClickListener;

	private WebViewHelper webViewHelper;
	private MemoryGameHelper memoryGameHelper;
	private SurveyContentHelper surveyHelper;
	private ThemeManager themeManager;

	private SharedPreferences.Editor editPrefs;
	/**
	 * Opened in onCreateView on a private preferences file; handleActionButton reads stored
	 * answers from it under the key ownermoduleid_questionid.
	 */
	private SharedPreferences sharedPreferences;

	/**
	 * Container whose list is paged; it is replaced by a fresh copy, found by content id, whenever
	 * a CourseBean arrives. After refreshView has run, currentContent is the list entry at
	 * currentIndex.
	 */
	private Content parentContent;
	private Content currentContent;

	/**
	 * Token holder returned by the getVzaarToken sync; video and audio playback only starts while
	 * it is non-null.
	 */
	private VzaarBean vzaarBean;

	private String moduleName;
	private String plpRolle;

	private Long ownermoduleid;

	/**
	 * Local copy of the current link or image download, or null when it is not stored yet; it
	 * decides between the open and download labels and actions.
	 */
	private File currentFile;
	/**
	 * Read by onCreateOptionsMenu; showMenu writes these flags before the options menu is rebuilt.
	 */
	private boolean showMenuFullscreen;
	private boolean showMenuComment;
	private boolean showMenuLike;

	/**
	 * Depth-first search for the entry whose content id equals parentContent's. Each entry is
	 * checked and then its non-empty child list is searched before the next sibling, so a parent
	 * nested two levels deep is found inside its module's children. Returns null when
	 * parentContent is null or no entry matches.
	 */
	private Content findCurrentElement(List<Content> list) {
		if (parentContent != null) {
			for (Content content : list) {
				if (content != null && content.getContentid().equals(parentContent.getContentid())) {
					return content;
				}
				if (content != null && content.getList() != null && content.getList().size() > 0) {
					Content sample = findCurrentElement(content.getList());
					if (sample != null) {
						return sample;
					}
				}
			}
		}
		return null;
	}

	/**
	 * The CourseContentTask passed to the base class carries out every sync action named in this
	 * class.
	 */
	public CourseContentDetailFragment() {
		super(new CourseContentTask());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_detail_webview, container, false);
		Out.d(getClass().getSimpleName(), "onCreateView");
		// SurveyContentHelper later receives both these preferences and their editor, so survey
		// answers written by it land in this file.
		sharedPreferences = getActivity().getSharedPreferences("col_plp_surveys", Context.MODE_PRIVATE);
		editPrefs = sharedPreferences.edit();

		themeManager = ThemeManager.getInstance();
		dividerContent = view.findViewById(R.id.divider_content);
		TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
		txtName = (TextView) view.findViewById(R.id.txt_name);
		txtNameAddition = (TextView) view.findViewById(R.id.txt_name_addition);
		txtPreview = (TextView) view.findViewById(R.id.txt_preview);
		txtRegie = (TextView) view.findViewById(R.id.txt_regie);
		txtFromto = (TextView) view.findViewById(R.id.txt_fromto);
		txtCreated = (TextView) view.findViewById(R.id.txt_created);
		imageStatus = (ImageView) view.findViewById(R.id.image_status);
		progressStatus = (ProgressBar) view.findViewById(R.id.progressBar_status);
		layoutStatus = (LinearLayout) view.findViewById(R.id.layout_status);
		ImageButton btnFab = (ImageButton) view.findViewById(R.id.btn_fab);
		btnNext = (Button) view.findViewById(R.id.btn_next);
		btnPrev = (Button) view.findViewById(R.id.btn_previous);
		LinearLayout layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
		layoutContainer = (LinearLayout) view.findViewById(R.id.layout_container);
		button = (Button) view.findViewById(R.id.btn_action);
		buttonSave = (Button) view.findViewById(R.id.btn_save);
		imageIcon = (ImageView) view.findViewById(R.id.icon_type);

		// WebViewHelper draws into this fragment's status and container layouts, so every later
		// rendering call updates these views.
		webViewHelper = new WebViewHelper(getActivity(), progressStatus, layoutStatus, layoutContainer);

		Out.d(getClass().getSimpleName(), "getArguments() != null " + (getArguments() != null));
		// With arguments present, any state stored in GlobalFragmentStateManager under this
		// fragment's key replaces savedInstanceState. Even a newly created instance for the same
		// module and parent therefore resumes where the previous one stopped. For module 42 and
		// parent content 7 the key is the class name followed by 42_7; without a parent it is the
		// class name followed by 42.
		if (getArguments() != null) {
			// Bundle components from the arguments
			Out.d(getClass().getSimpleName(), "Loading global state");
			// info to fetch data from the web
			parentContent = (Content) getArguments().getSerializable("parentContent");
			// Bundle.getLong yields 0 when the key is absent, so ownermoduleid is non-null after
			// this line.
			ownermoduleid = getArguments().getLong("ownermoduleid");
			Out.d(getClass().getSimpleName(), "Loading global state TMP: " + (parentContent == null ? null : parentContent.getContentid()));

			Out.d("Loading", "NAME: " + getClass().getName() + (parentContent == null ? ownermoduleid : ownermoduleid + "_" +
					parentContent.getContentid()));
			savedInstanceState = GlobalFragmentStateManager.getSavedState(getClass().getName() + (parentContent == null ? ownermoduleid :
					ownermoduleid + "_" +
							parentContent.getContentid()));
		}
		// Restored state overrides the arguments, including moduleName and parentContent. The two
		// answer collections fall back to empty ones so later contains, add and put calls never
		// meet null.
		if (savedInstanceState != null) {
			Out.d(getClass().getSimpleName(), "Restoring state");
			// info to fetch data from the web
			ownermoduleid = savedInstanceState.getLong("ownermoduleid");
			moduleName = savedInstanceState.getString("moduleName");
			parentContent = (Content) savedInstanceState.getSerializable("parentContent");
			// current view state info
			currentIndex = savedInstanceState.getInt("currentIndex");
			plpRolle = savedInstanceState.getString("plpRolle");
			isPlp = savedInstanceState.getBoolean("isPlp");
			memoryGameHelper = (MemoryGameHelper) savedInstanceState.getSerializable("memoryGameHelper");
			answerSetMC = (HashMap<Integer, ArrayList<String>>) savedInstanceState.getSerializable("answerSetMC");
			answeredMC = (ArrayList<Integer>) savedInstanceState.getSerializable("answeredMC");
			if (answerSetMC == null) {
				answerSetMC = new HashMap<>();
			}
			if (answeredMC == null) {
				answeredMC = new ArrayList<>();
			}
		}
		else if (getArguments() != null) {
			// info to fetch data from the web
			moduleName = getArguments().getString("moduleName");
			// current view state info
			plpRolle = getArguments().getString("plpRolle");
			// Fresh start: first entry, a new MemoryGameHelper and empty answer tracking.
			currentIndex = 0;
			isPlp = getArguments().getBoolean("isPlp");
			memoryGameHelper = new MemoryGameHelper();
			answerSetMC = new HashMap<>();
			answeredMC = new ArrayList<>();
		}

		// Acts only on a visible question item. In DIRECT_ONCE mode it redraws the question with a
		// different flag set, hides itself and records the question id, so setContentView later
		// draws the question in its answered form. DIRECT_MULTIPLE keeps the button visible for
		// further saves and records the id as well. A null solution type or COMPLETE does nothing
		// here.
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentContent != null
						&& !currentContent.isHidden()
						&& currentContent.getType() == CoursesConstants.TYPE_CONTENT_QUESTION
						) {
					if (parentContent.getSolutionType() != null) {
						switch (parentContent.getSolutionType()) {
							case DIRECT_ONCE:
								layoutContainer.removeAllViews();
								surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
										webViewHelper, answerSetMC, false, true, true, answeredMC);
								buttonSave.setVisibility(View.GONE);
								// ArrayList keeps repeats, so saving the same question twice adds
								// its id twice; the list is only ever queried with contains.
								answeredMC.add(currentContent.getQuestion().getQuestionid());
								break;
							case DIRECT_MULTIPLE:
								layoutContainer.removeAllViews();
								buttonSave.setVisibility(View.VISIBLE);
								buttonSave.setText(R.string.save_answers);
								themeManager.applyThemeToButton(buttonSave, null, false);
								surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
										webViewHelper, answerSetMC, false, true, false, answeredMC);
								answeredMC.add(currentContent.getQuestion().getQuestionid());
								break;
						}
					}
				}
			}
		});

		onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleActionButton();
			}
		};

		// The content area is tappable only when the parent type is neither 7 nor 18 and is below
		// 26; setImageViewContent applies the same condition to the preview image.
		if (parentContent != null && parentContent.getType() != CoursesConstants.TYPE_PARENT_SURVEY
				&& parentContent.getType() != CoursesConstants.TYPE_CONTENT_QUESTION
				&& parentContent.getType() < CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE
				) {
			layoutContent.setOnClickListener(onClickListener);
		}

		// For a student (plpRolle S) on a question inside a quiz, moving forward is blocked with a
		// dialog until that question's answers are saved. The block does not apply when the quiz
		// uses the COMPLETE solution type. All other cases page forward directly.
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_QUESTION
						&& parentContent.getType() == CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE // module subtype quiz
						&& plpRolle != null && plpRolle.equals("S")) {
					if (!(Content.SolutionType.COMPLETE.equals(parentContent.getSolutionType())) &&
							!answeredMC.contains(currentContent.getQuestion().getQuestionid())) {
						if (getActivity() != null) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									getActivity())
									.setMessage(
											"Bitte speichern Sie Ihre Frage final ab!")
									.setPositiveButton("OK", null).create();
							alertDialog.show();
						}
					} else {
						nextPage();
					}
				} else {
					nextPage();
				}
			}
		});

		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prevPage();
			}
		});

		// The action-bar title is only set when hosted by one of the two course activities.
		if (getActivity() instanceof CoursesDetailActivity
				|| getActivity() instanceof CoursesMasterActivity) {

			if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
				((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Lehr-/Lernmedien");
			}
		}

		themeManager = ThemeManager.getInstance();
		// The navigation buttons get the true theme flag and the save button false, matching how
		// setContentView re-themes buttonSave.
		themeManager.applyThemeToButton(btnNext, null, true);
		themeManager.applyThemeToButton(btnPrev, null, true);
		themeManager.applyThemeToButton(buttonSave, null, false);

		// moduleName has been filled from restored state or arguments by this point.
		txtTitle.setText(moduleName);
		btnFab.setVisibility(View.GONE);

		// surveyHelper is created last, after layoutContainer and the preferences exist.
		// refreshView, nextPage, prevPage and onPause all dereference it.
		surveyHelper = new SurveyContentHelper(layoutContainer, getActivity(), sharedPreferences, editPrefs);

		return view;
	}

	/**
	 * Runs the action-button click for the current item and ignores missing or hidden items. Type
	 * 14 opens or downloads a file or launches a player, type 18 submits the survey or quiz, and
	 * type 15 inside a type 27 parent reads and submits the web form.
	 */
	private void handleActionButton() {
		if (currentContent != null && !currentContent.isHidden()) {
			if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_UPLOAD) {
				if (currentContent.getViewer().equals(FileViewer.LINK)
						|| currentContent.getViewer().equals(FileViewer.IMAGE)) {
					// A present local file opens directly through IntentManager. Otherwise the
					// download is tracked for PLP and handed to the host with the PLP flag set,
					// and the broadcast receiver refreshes the view once it succeeds.
					if (currentFile != null) {
						IntentManager.startFile(getActivity(),
								currentContent.getExtension(), currentFile);

					} else {
						if (isPlp) {
							TrackingHelper.consumeDownload(getContext(), currentContent.getContentid());
						}
						if (listener != null) {
							currentContent.setPlp(isPlp);
							listener.onCourseContentDownloadItemSelected(
									currentContent, ownermoduleid, moduleName);
						}
					}
				} else if (currentContent.getViewer()
						.equals(FileViewer.VIDEO)) {
					// Playback needs the token from fetchToken, and taps before it arrives do
					// nothing. The stream address combines the entry's fid with the token.
					if (vzaarBean != null) {
						// Create the Intent
						Intent intent = new Intent(getActivity(),
								FullscreenActivity.class);
						intent.putExtra("extra_id", currentContent.getContentid());
						Log.d("CONTENT ID", "CID: " + currentContent.getContentid());
						intent.putExtra("extra_url", "http://view.vzaar.com/" + currentContent.getFid() + "/video?uss_token=" + vzaarBean.getTokenFs());
						getActivity().startActivity(intent);
					}
				} else if (currentContent.getViewer()
						.equals(FileViewer.AUDIO)) {
					if (vzaarBean != null) {
						Intent intent = new Intent(getActivity(),
								AudioActivity.class);
						intent.putExtra("extra_id", currentContent.getContentid());
						intent.putExtra("path", "http://view.vzaar.com/" + currentContent.getFid() + "/audio?uss_token=" + vzaarBean.getTokenFs());
						getActivity().startActivity(intent);
					}
				}
			} else if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_QUESTION ) {
				if (parentContent.getType() == CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE // module subtype quiz
						&& !(Content.SolutionType.COMPLETE.equals(parentContent.getSolutionType())) &&
						!answeredMC.contains(currentContent.getQuestion().getQuestionid())) {
					// Reached when a quiz whose solution type is not COMPLETE still has the
					// current question unsaved. Unlike the next button there is no role check
					// here, and the submission is abandoned after the dialog.
					if (getActivity() != null) {
						AlertDialog alertDialog = new AlertDialog.Builder(
								getActivity())
								.setMessage(
										"Bitte speichern Sie Ihre Frage final ab!")
								.setPositiveButton("OK", null).create();
						alertDialog.show();
					}
					return;
				}
				// Answers are gathered for every question in the parent list, not only for the
				// current one.
				buttonSave.setVisibility(View.GONE);
				surveyHelper.saveSurvey(currentContent, ownermoduleid);
				VoteResult voteResult = new VoteResult();
				List<VoteAnswers> answersList = new ArrayList<>();
				// For each question, JSON already stored in preferences under
				// ownermoduleid_questionid (for example 42_7) is parsed and takes priority; if
				// parsing yields null, that question is left out. Without stored JSON, a
				// VoteAnswers holding only the question id is built and filled from answerSetMC
				// when the map holds a non-null list. Non-question entries and questions without a
				// question object are skipped.
				for (Content content: parentContent.getList()) {
					if (content.getType() == CoursesConstants.TYPE_CONTENT_QUESTION && content.getQuestion() != null) {
						String answersQuestion =
								sharedPreferences.getString(ownermoduleid + "_" +
								content.getQuestion().getQuestionid(), null);
						if (answersQuestion != null) {
							VoteAnswers voteAnswers = CustomGsonBuilder.create().fromJson(answersQuestion, VoteAnswers.class);
							if (voteAnswers != null) {
								answersList.add(voteAnswers);
							}
						}
						else {
							VoteAnswers answers = new VoteAnswers();
							answers.setQuestionid(content.getQuestion().getQuestionid());

							if (answerSetMC.containsKey(content.getQuestion().getQuestionid()) &&
									answerSetMC.get(content.getQuestion().getQuestionid()) != null) {
								answers.setAnswers(answerSetMC.get(content.getQuestion().getQuestionid()).toArray(new String[answerSetMC.get(content.getQuestion().getQuestionid()).size()]));
							}
							answersList.add(answers);
						}
					}
				}
				voteResult.setAnswers(answersList.toArray(new VoteAnswers[answersList.size()]));
				Out.d(getClass().getSimpleName(), "VoteResult " + voteResult);
				// The status area replaces the container and the action button is hidden while the
				// submission runs; onSyncResult fills the view again when a game result comes
				// back.
				layoutStatus.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				setButtonContent(null);

				// Reload is always requested, and a game result is expected only for a quiz parent
				// (type 26).
				submit(CustomGsonBuilder.create().toJson(voteResult), true, parentContent.getType() == CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE);
			} else if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_TEXT && parentContent.getType() == CoursesConstants.TYPE_PARENT_GAP_TEXT) {
				layoutStatus.setVisibility(View.VISIBLE);
				layoutContainer.setVisibility(View.GONE);
				setButtonContent(null);
				// evaluateForm hands the form content to the callback, which posts it without
				// reload and expects a game result.
				webViewHelper.evaluateForm(new WebViewHelper.FormListener() {
					@Override
					public void onFormRead(String content) {
						submit(content, false, true);
					}
				}, true);
			}
		}
	}

	/**
	 * Posts through the postSurveyAnswers sync action with the payload, the module id and the
	 * parent content id. The reload and expectGameResult parameters are only added when true and
	 * are never sent as false. The outcome arrives in onSyncResult as a SyncResult.
	 */
	private void submit(String json, boolean reload, boolean expectGameResult) {
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("json", json);
		paramsMap.put("id", ownermoduleid.toString());
		paramsMap.put("contentid", parentContent.getContentid().toString());
		if (reload) {
			paramsMap.put("reload", "true");
		}
		if (expectGameResult) {
			paramsMap.put("expectGameResult", "true");
		}
		sync("postSurveyAnswers", true, paramsMap);
	}

	/**
	 * Saves the current survey input first, then advances. At the last entry it returns false
	 * without refreshing or tracking; with 3 entries and currentIndex 2 nothing changes. The
	 * tracking call runs after refreshView has replaced currentContent, so it records the newly
	 * shown entry.
	 */
	private boolean nextPage() {
		// save the survey
		surveyHelper.saveSurvey(currentContent, ownermoduleid);
		if (currentIndex < this.parentContent.getList().size() - 1) {
			currentIndex++;
		} else {
			return false;
		}
		refreshView();
		if (isPlp) {
			TrackingHelper.consumeNextPrev(getContext(), currentContent.getContentid());
		}
		return true;
	}

	/**
	 * Unlike nextPage, it refreshes and tracks even at index 0, where the index simply stays 0.
	 */
	private void prevPage() {
		// save the survey
		surveyHelper.saveSurvey(currentContent, ownermoduleid);
		if (currentIndex > 0)
			--currentIndex;
		else {
			currentIndex = 0;
		}
		refreshView();
		if (isPlp) {
			TrackingHelper.consumeNextPrev(getContext(), currentContent.getContentid());
		}
	}

	/**
	 * Stores which action-bar items to show, then switches the options-menu flag off and back on
	 * when any item is wanted, so onCreateOptionsMenu runs again with the new values.
	 */
	private void showMenu(boolean showFullscreen, boolean showComment, boolean showLike) {
		showMenuFullscreen = showFullscreen;
		showMenuComment = showComment;
		showMenuLike = showLike;
		setHasOptionsMenu(false);
		if (showFullscreen || showComment || showLike) {
			setHasOptionsMenu(true);
		}
	}

	/**
	 * The like icon follows parentContent's liked state, so parentContent must be set whenever the
	 * menu is built.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_bar_fullscreen, menu);
		android.view.MenuItem menuItem = menu.findItem(R.id.action_fullscreen);
		menuItem.setVisible(showMenuFullscreen);
		android.view.MenuItem menuItem2 = menu.findItem(R.id.action_comment);
		menuItem2.setVisible(showMenuComment);
		menuLike = menu.findItem(R.id.action_like);
		menuLike.setVisible(showMenuLike);
		if (parentContent.isLiked()) {
			menuLike.setIcon(R.drawable.ic_like_full);
		}
		else {
			menuLike.setIcon(R.drawable.ic_like);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_fullscreen:
				if (getActivity() != null) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("content", currentContent.getContent());
					getActivity().startActivity(intent);
				}
				break;
			case R.id.action_comment:
				if (listener != null) {
					listener.onCommentsSelected(ownermoduleid, parentContent.getContentid());
				}
				break;
			// A liked parent sends postContentUnLike, otherwise postContentLike. The
			// WsLikeResponse branch of onSyncResult then updates the icon, the liked state and the
			// count.
			case R.id.action_like:
				Bundle args = new Bundle();
				args.putLong("contentid", parentContent.getContentid());
				args.putLong("ownermoduleid", ownermoduleid);
				if (parentContent.isLiked()) {
					sync("postContentUnLike", true, false, args);
				}
				else {
					sync("postContentLike", true, false, args);
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Writes view state and fetch references, skipping null values, then stores the same Bundle in
	 * GlobalFragmentStateManager under the key onCreateView reads. This lets fragments rebuilt
	 * from arguments restore as well.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		Out.d(getClass().getSimpleName(), "Saving state; currIndex = " + currentIndex);
		super.onSaveInstanceState(outState);
		// mark as PLP
		outState.putBoolean("isPlp", isPlp);
		// persist view state
		outState.putInt("currentIndex", currentIndex);
		if (plpRolle != null) {
			outState.putString("plpRolle", plpRolle);
		}
		if (answeredMC != null) {
			outState.putSerializable("answeredMC", answeredMC);
		}
		if (answerSetMC != null) {
			outState.putSerializable("answerSetMC", answerSetMC);
		}
		if (memoryGameHelper != null) {
			outState.putSerializable("memoryGameHelper", memoryGameHelper);
		}
		// persist fetch data references
		if (parentContent != null) {
			outState.putSerializable("parentContent", parentContent);
		}
		if (ownermoduleid != null) {
			outState.putLong("ownermoduleid", ownermoduleid);
		}
		if (moduleName != null) {
			outState.putString("moduleName", moduleName);
		}
		Out.d("SAVING", "NAME: " + getClass().getName() + (parentContent == null ? ownermoduleid : ownermoduleid + "_" + parentContent.getContentid()));
		GlobalFragmentStateManager.setSavedState(getClass().getName() + (parentContent == null ? ownermoduleid : ownermoduleid + "_" +
				parentContent.getContentid()), outState);
	}

	/**
	 * Implemented by the host activity; both onAttach overloads enforce it.
	 */
	public interface OnItemSelectedListener {
		void onCommentsSelected(Long ownermoduleid, Long contentid);

		void onCourseContentDownloadItemSelected(Content content, Long ownermoduleid, String moduleName);
	}

	/**
	 * Either overload fails fast with ClassCastException when the host lacks
	 * OnItemSelectedListener.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnItemSelectedListener)) {
			throw new ClassCastException(activity.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
		} else {
			listener = (OnItemSelectedListener) activity;
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (!(context instanceof OnItemSelectedListener)) {
			throw new ClassCastException(context.toString() + " must implemenet " + getClass().getName() + ".OnItemSelectedListener");
		} else {
			listener = (OnItemSelectedListener) context;
		}
	}

	/**
	 * Unregisters the download receiver registered in onResume and saves survey input, so answers
	 * typed on the current question are kept when the screen is left.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			getActivity().unregisterReceiver(receiver);
		}
		surveyHelper.saveSurvey(currentContent, ownermoduleid);
	}

	/**
	 * Rebuilds the view first, which can start token and preview syncs, then listens for download
	 * broadcasts. RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
	 */
	@Override
	public void onResume() {
		super.onResume();

		refreshView();

		if (getActivity() != null) {
			ContextCompat.registerReceiver(getActivity(), receiver,
					new IntentFilter("campus.android.bildungscentrum.de.ocmobil.download.service.receiver"),
					ContextCompat.RECEIVER_NOT_EXPORTED);
		}
	}

	/**
	 * A successful file download triggers refreshView, which reads the file from FileManager again
	 * so a link or image entry switches from the download action to the open action. Missing
	 * extras, results or file results are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				DownloadResult downloadResult = (DownloadResult) extras
						.getSerializable("result");
				if (downloadResult != null) {
					if (downloadResult.fileResult != null) {
						if (downloadResult.fileResult == FileManager.Result.SUCCESS) {
							refreshView();
						}
					}
				}
			}
		}

	};

	/**
	 * The web view state and the global saved state are only dropped when the fragment is actually
	 * being removed; on rotation both are kept for the next instance. The key passed here is the
	 * class name plus module id, the leading part of the key used when saving.
	 */
	@Override
	public void onDestroy() {
		if (isRemoving()) {
			Out.d("FRAGMENT", "FINISHING");
			webViewHelper.clearSavedState();
			GlobalFragmentStateManager.clearAll(getClass().getName() + ownermoduleid);

		} else {
			// rotation
			Out.d("FRAGMENT", "ROTATING");
		}
		super.onDestroy();
	}

	/**
	 * Single entry point for every sync result, dispatched on the data's runtime type; null data
	 * is ignored.
	 */
	@Override
	protected void onSyncResult(String action,
								Serializable data, boolean cached) {
		if (data != null) {
			// SyncResult answers a survey or game post. On success a WsGameResult is rendered as
			// wrapped HTML in the web view with only the PLP comment and like items, and any other
			// result shows a confirmation toast. An error goes to ErrorNotifier.
			if (data instanceof SyncResult) {
				Out.d(getClass().getSimpleName(), "RESULT_ERROR: " + ((SyncResult) data).error);
				if (((SyncResult) data).error == null) {
					if (((SyncResult) data).result instanceof WsGameResult) {
						layoutContainer.removeAllViews();
						layoutContainer.setVisibility(View.GONE);
						layoutStatus.setVisibility(View.VISIBLE);
						showMenu(false, isPlp, isPlp);
						setButtonContent(null);
						webViewHelper.setWebViewContent(HtmlHelper.wrapGameResult(((WsGameResult) ((SyncResult) data).result).getHtml()), true, false, false,
								currentContent.getType(), currentContent.getContentid(), isPlp);
					}
					else {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "Umfrage abgeschickt", Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					if (getActivity() != null) {
						ErrorNotifier.notifyUserInsistently(getActivity(), ((SyncResult) data).error);
					}
				}
				return;
			}
			// The token from fetchToken. Video then requests its preview image, while audio just
			// hides the status area; either way the action button now offers playback.
			if (data instanceof VzaarBean) {
				vzaarBean = (VzaarBean) data;

				if (currentContent != null && currentContent.getViewer().equals(FileViewer.VIDEO)) {
					fetchPreviewData(false);
				} else {
					layoutStatus.setVisibility(View.GONE);
				}

				Out.d(getClass().getSimpleName(), "Vzaar-Token: " + vzaarBean.getTokenFs());

				setButtonContent("Abspielen");

			} else if (data instanceof Image) {
				// Preview bytes are decoded and added as an image. Type 14 items get a status icon
				// on top: play for video, the download icon otherwise. Null bytes hide the status
				// image, and undecodable bytes give a null bitmap, which setImageViewContent
				// treats as no image.
				progressStatus.setVisibility(View.GONE);
				imageStatus.setVisibility(View.VISIBLE);
				Image image = (Image) data;
				if (image.bytes != null) {
					setImageViewContent(BitmapFactory.decodeByteArray(
							image.bytes, 0, image.bytes.length));
					if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_UPLOAD) {
						if (currentContent.getViewer().equals(FileViewer.VIDEO)) {
							setImageStatus(R.drawable.ic_play_arrow);
						} else {
							imageStatus.setImageResource(R.drawable.plp_dateidownload);
						}
					}
				}
				else {
					imageStatus.setVisibility(View.GONE);
				}
			}
			else if (data instanceof CourseBean) {
				// A fresh CourseBean resets typed text answers and looks up the parent again by
				// id. Quizzes (type 26) keep the current display, only updating currentContent and
				// hiding navigation, while other types redraw. If the parent is no longer found,
				// parentContent becomes null and nothing is redrawn.
				surveyHelper.resetTextAnswers();
				parentContent = findCurrentElement(((CourseBean) data).getList());
				if (parentContent != null) {
					if (parentContent.getType() != CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE) {
						refreshView();
					}
					else {
						// quiz: only update the current content and hide the navigation
						if (parentContent.getList() != null && parentContent.getList().size() > currentIndex
								&& parentContent.getList().get(currentIndex) != null) {
							currentContent = parentContent.getList().get(currentIndex);
						}
						btnPrev.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
					}
				}
				// The course list fragment's global saved states are cleared and its static dirty
				// flag is set, whatever happened above.
				GlobalFragmentStateManager.clearAll(CourseContentFragment.class.getName());
				CourseContentFragment.dirty = true;
			} else if (data instanceof WsLikeResponse) {
				// Only a successful response changes anything; the icon, liked flag and like count
				// then follow the response values.
				if (((WsLikeResponse) data).getSuccess()) {
					if (((WsLikeResponse) data).isLiked()) {
						menuLike.setIcon(R.drawable.ic_like_full);
						parentContent.setLiked(true);
					} else {
						menuLike.setIcon(R.drawable.ic_like);
						parentContent.setLiked(false);
					}
					parentContent.setLikes(((WsLikeResponse) data).getIntegervalue());
				}
			}
		}

	}

	@Override
	protected void onSyncFinished() {
		super.onSyncFinished();
	}

	/**
	 * A cached token from VzaarHelper is passed straight to onSyncResult when SyncFloodProtector
	 * refuses another sync for the same address at this time. Without a cached token, or when a
	 * sync is allowed, getVzaarToken is requested for the entry's fid.
	 */
	public void fetchToken() {
		VzaarBean bean = VzaarHelper.getInstance().getToken(CourseContentTask.URL_VZAAR + currentContent.getFid());
		if (bean != null) {
			if (!(SyncFloodProtector.getInstance().isSyncAllowed(getActivity(), CourseContentTask.URL_VZAAR + currentContent.getFid(), System.currentTimeMillis()))) {
				onSyncResult(null, bean, false);
				return;
			}
		}
		sync("getVzaarToken", true, false, currentContent.getFid());
	}

	/**
	 * Requests the preview image for the current fid, sending the vzaar and isPlp flags as
	 * strings; force goes straight to sync. The bytes come back as an Image in onSyncResult.
	 */
	public void fetchPreviewData(boolean force) {
		Out.d(getClass().getSimpleName(), "Called fetchPreviewData");
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("vzaar", vzaar ? "true" : "false");
		paramsMap.put("isPlp", !isPlp ? "false" : "true");
		paramsMap.put("fid", "" + currentContent.getFid());
		sync("getPreviewImageWs", force, paramsMap);
	}

	private void setImageStatus(int resId) {
		imageStatus.setImageResource(resId);
		themeManager.applyThemeToImageView(imageStatus, true);
	}

	/**
	 * Builds the body for currentContent, always starting from an empty, hidden container and no
	 * options menu, then branches on the item type; types outside 14 to 19 get no body. It relies
	 * on refreshView having set currentContent and currentFile just before.
	 */
	public void setContentView() {
		layoutContainer.removeAllViews();
		layoutContainer.setVisibility(View.GONE);
		setHasOptionsMenu(false);
		themeManager = ThemeManager.getInstance();

		switch (currentContent.getType()) {
			case CoursesConstants.TYPE_CONTENT_UPLOAD:
				// media:
				if (currentContent.getViewer() != null) {
					switch (currentContent.getViewer()) {
						// Video and audio show no action button until fetchToken's result arrives
						// and labels it.
						case VIDEO:
							showMenu(false, isPlp, isPlp);
							setButtonContent(null);
							fetchToken();
							break;
						case AUDIO:
							showMenu(false, isPlp, isPlp);
							setButtonContent(null);
							fetchToken();
							break;
						// Link and image entries offer opening when a local file exists, otherwise
						// a download with the status area shown. Only PLP entries fetch a preview;
						// for others the status area is hidden again.
						case IMAGE:
							showMenu(false, isPlp, isPlp);
							if (currentFile != null) {
								setButtonContent("Öffnen");
								layoutStatus.setVisibility(View.GONE);
							} else {
								layoutStatus.setVisibility(View.VISIBLE);
								setButtonContent("Download");
							}
							if (isPlp) {
								Out.d(getClass().getSimpleName(), "is PLP");
								fetchPreviewData(false);
							} else {
								layoutStatus.setVisibility(View.GONE);
							}
							break;
						case LINK:
							showMenu(false, isPlp, isPlp);
							if (currentFile != null) {
								setButtonContent("Öffnen");
								layoutStatus.setVisibility(View.GONE);
							} else {
								setButtonContent("Download");
								layoutStatus.setVisibility(View.VISIBLE);
							}
							if (isPlp) {
								Out.d(getClass().getSimpleName(), "is PLP");
								fetchPreviewData(false);
							} else {
								layoutStatus.setVisibility(View.GONE);
							}
							break;
						default:
							break;
					}
				}
				break;
			case CoursesConstants.TYPE_CONTENT_TEXT:
				setButtonContent(null);
				if (currentContent.getContent() != null) {
					// Inside a type 27 parent the content passes through GapTextHelper with a uid
					// built by string concatenation of parent id, entry id and module id, so 7, 3
					// and 42 give 7342, and a submit button is shown. Other parents render the
					// HTML as is and offer fullscreen.
					if (parentContent.getType() == CoursesConstants.TYPE_PARENT_GAP_TEXT) {
						showMenu(false, isPlp, isPlp);
						String uid = "" + parentContent.getContentid() + currentContent.getContentid() + ownermoduleid;
						webViewHelper.setWebViewContent(GapTextHelper.formatContent(getActivity(), themeManager, currentContent.getContent(), uid),
								true, false, false,
								currentContent.getType(), currentContent.getContentid(), isPlp);
						setButtonContent("Abschicken");
					}
					else {
						webViewHelper.setWebViewContent(currentContent.getContent(), true, false, false,
								currentContent.getType(), currentContent.getContentid(), isPlp);
						showMenu(true, isPlp, isPlp);
					}
				}
				else {
					layoutStatus.setVisibility(View.GONE);
					showMenu(false, false, false);
				}
				break;
			case CoursesConstants.TYPE_CONTENT_LINK:
				setButtonContent(null);
				if (currentContent.getContent() != null) {
					showMenu(true, isPlp, isPlp);
					webViewHelper.setWebViewContent(
							currentContent.getContent(),
							true, false, false,
							currentContent.getType(), currentContent.getContentid(), isPlp);
				}
				else {
					layoutStatus.setVisibility(View.GONE);
					showMenu(false, false, false);
				}
				break;
			case CoursesConstants.TYPE_CONTENT_GLOSSAR:
				// Memory
				if (parentContent.getType() == CoursesConstants.TYPE_PARENT_MENORY) {
					Out.d("MEMORY", "MEMORY");
					setButtonContent(null);
					if (parentContent.getList() != null) {
						showMenu(false, isPlp, isPlp);
						memoryGameHelper.init(parentContent.getList());
						memoryGameHelper.setInteractionListener(new MemoryAdapter.InteractionListener() {
							@Override
							public void onWin(long time) {
								setButtonContent(null);
								layoutStatus.setVisibility(View.VISIBLE);
								layoutContainer.setVisibility(View.GONE);
								submit("" + (time / 1000L), false, true);
							}
						});
						memoryGameHelper.createView(layoutContainer);
					}
					else {
						layoutStatus.setVisibility(View.GONE);
						showMenu(false, false, false);
					}
					layoutStatus.setVisibility(View.GONE);
				}
				else {
					setButtonContent(null);
					if (currentContent.getContent() != null) {
						showMenu(true, isPlp, isPlp);
						webViewHelper.setWebViewContent(currentContent.getContent(), true, false, false,
								currentContent.getType(), currentContent.getContentid(), isPlp);
					}
					else {
						layoutStatus.setVisibility(View.GONE);
						showMenu(false, false, false);
					}
				}
				break;
			case CoursesConstants.TYPE_CONTENT_QUESTION:
				setButtonContent(null);
				showMenu(false, isPlp, isPlp);
				// Preview line: the participation date if the question was answered, else the
				// parent's preview, else hidden.
				if (currentContent.getQuestion() != null && currentContent.getQuestion().getFormAnswered() != null) {
					txtPreview.setVisibility(View.VISIBLE);
					txtPreview.setText(String.format("Sie haben am %s teilgenommen.",
							GlobalSettings.DATE_FORMAT.DATE_ONLY_NO_WEEKDAY.format(currentContent.getQuestion().getFormAnswered())));
				}
				else if (parentContent.getPreview() != null) {
					txtPreview.setVisibility(View.VISIBLE);
					txtPreview.setText(parentContent.getPreview());
				}
				else {
					txtPreview.setVisibility( View.GONE );
				}
				// question
				if (currentContent.getQuestion() != null) {
					// iterate over all question and only allow submit on last!
					int lastQuestionIndex = 0;
					// The scan walks the whole list and remembers the index of the last question; a
					// non-question at the final position sets lastObjectQuestion. With three
					// questions lastQuestionIndex becomes 2; with question, question, text it is 1
					// and lastObjectQuestion is true; with text, question it is 1. The submit
					// button then appears only for plpRolle S on that last question, and only if
					// the question is unanswered or the parent is a quiz.
					boolean lastObjectQuestion = false;
					do {
						int i = 0;
						while (i < parentContent.getList().size()) {
							if (parentContent.getList().get(i).getType() == CoursesConstants.TYPE_CONTENT_QUESTION) {
								lastQuestionIndex = i;
							}
							else if (i == parentContent.getList().size() - 1) {
								lastObjectQuestion = true;
							}
							i++;
						}
						Out.d("QUESTION", "PARENT: " + parentContent.getType());
						if (lastQuestionIndex == currentIndex
								&& (currentContent.getQuestion().getFormAnswered() == null
										|| parentContent.getType() == CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE)
								&& plpRolle != null && plpRolle.equals("S")) {
							Out.d("QUESTION", "SHOWING BUTTON");
							setButtonContent("Umfrage abschicken");
						}
						else {
							setButtonContent(null);
						}
						if (lastQuestionIndex == parentContent.getList().size() - 1 || lastObjectQuestion) {
							break;
						}
					} while (true);


					// Quiz display depends on the solution type. COMPLETE hides the save button.
					// DIRECT_ONCE offers saving to students until the id is in answeredMC, then
					// draws the question with the same flags the save button uses. DIRECT_MULTIPLE
					// always offers saving to students and passes whether the question was saved
					// before. A null solution type draws nothing.
					if (parentContent.getType() == CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE) {
						// module subtype quiz
						if (parentContent.getSolutionType() != null) {
							themeManager.applyThemeToButton(buttonSave, null, false);
							switch (parentContent.getSolutionType()) {
								case COMPLETE:
									buttonSave.setVisibility(View.GONE);
									surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
											webViewHelper, answerSetMC, false, false, false, answeredMC);
									break;
								case DIRECT_ONCE:
									// disallow switching
									// save questions only once
									if (!answeredMC.contains(currentContent.getQuestion().getQuestionid())) {
										if (plpRolle != null && plpRolle.equals("S")) {
											buttonSave.setVisibility(View.VISIBLE);
											buttonSave.setText(R.string.save_answers);
										}
										surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
												webViewHelper, answerSetMC, false, false, false, answeredMC);
									} else {
										// already answered the question
										buttonSave.setVisibility(View.GONE);
										surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
												webViewHelper, answerSetMC, false, true, true, answeredMC);
									}
									break;
								case DIRECT_MULTIPLE:
									if (plpRolle != null && plpRolle.equals("S")) {
										buttonSave.setVisibility(View.VISIBLE);
										buttonSave.setText(R.string.save_answers);
									}
									surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
											webViewHelper, answerSetMC, false, answeredMC.contains(currentContent.getQuestion().getQuestionid()), false, answeredMC);
									break;
							}
						}
					} else {
						// Non-quiz questions use the shorter setSurveyView overload and never show
						// the save button.
						buttonSave.setVisibility(View.GONE);
						surveyHelper.setSurveyView(plpRolle, currentContent.getQuestion(), ownermoduleid, layoutStatus,
								webViewHelper);
					}
				} else {
					// A question entry without a question object shows nothing and hides the menu
					// items.
					showMenu(false, false, false);
					layoutStatus.setVisibility(View.GONE);
				}
				break;
			case CoursesConstants.TYPE_CONTENT_LITERATURE:
				setButtonContent(null);
				if (currentContent.getContent() != null) {
					showMenu(true, isPlp, isPlp);
					webViewHelper.setWebViewContent(currentContent.getContent(), true, false, false,
							currentContent.getType(), currentContent.getContentid(), isPlp);
				}
				else {
					layoutStatus.setVisibility(View.GONE);
					showMenu(false, false, false);
				}
				break;
		}
	}

	/**
	 * Applies the theme and the shared click handler on every call; null hides the button, and any
	 * other label shows it with that text.
	 */
	private void setButtonContent(String label) {
		Out.d(getClass().getSimpleName(), "CONTENT: " + label);
		themeManager.applyThemeToButton(button, null, false);
		button.setOnClickListener(onClickListener);
		if (label == null) {
			button.setVisibility(View.GONE);
		} else {
			button.setVisibility(View.VISIBLE);
			button.setText(label);
		}
	}

	/**
	 * Each call adds a new ImageView to the container and makes the container visible. Tapping the
	 * image runs the action button only for the parent types that also make the content area
	 * clickable. A null bitmap or a detached fragment instead hides the last image added.
	 */
	private void setImageViewContent(Bitmap image) {
		Out.d(getClass().getSimpleName(), "CONTENT: " + image);

		if (getActivity() != null && image != null) {
			imageView = new ImageView(getActivity());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			layoutContainer.addView(imageView);
			layoutContainer.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(image);
			if (parentContent.getType() != CoursesConstants.TYPE_PARENT_SURVEY
					&& parentContent.getType() != CoursesConstants.TYPE_CONTENT_QUESTION
					&& parentContent.getType() < CoursesConstants.TYPE_PARENT_MULTIPLE_CHOICE
					) {
				imageView.setOnClickListener(onClickListener);
			}
		} else {
			if (imageView != null) {
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Picks the entry at currentIndex, fills the header from parentContent, then calls
	 * setContentView for the body. When the index is outside the list or the entry is null,
	 * navigation is hidden and the empty notice is shown instead.
	 */
	public void refreshView() {
		surveyHelper.resetTextAnswers();
		if (this.parentContent != null && this.parentContent.getList() != null
				&& this.parentContent.getList().size() > currentIndex
				&& this.parentContent.getList().get(currentIndex) != null) {
			// vzaar is cleared for every entry and set again below only for video or audio.
			vzaar = false;
			currentContent = this.parentContent.getList().get(currentIndex);
			Integer ressource = PLPIconHelper.getIconRessource(this.parentContent.getIcon());
			if (ressource != null) {
				imageIcon.setImageResource(ressource);
			}
			else {
				imageIcon.setImageDrawable(null);
			}
			// Previous is invisible at index 0 and next at the last index, so each keeps its
			// space. Both are removed when the list has one entry or the parent is type 28. With 3
			// entries, index 1 shows both and index 2 shows only previous.
			boolean enablePrev = true;
			if (currentIndex <= 0) {
				btnPrev.setVisibility(View.INVISIBLE);
				enablePrev = false;
			} else {
				btnPrev.setVisibility(View.VISIBLE);
			}
			boolean enableNext = true;
			if (currentIndex >= this.parentContent.getList().size() - 1) {
				btnNext.setVisibility(View.INVISIBLE);
				enableNext = false;
			} else {
				btnNext.setVisibility(View.VISIBLE);
			}
			if ((!enableNext && !enablePrev) || (this.parentContent.getType() == CoursesConstants.TYPE_PARENT_MENORY)) {
				btnPrev.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
			}
			if (this.parentContent.getTitle() != null) {
				txtName.setText(this.parentContent.getTitle());
			}

			// Subtitle line: subtitle, then a dash and the icon text, then " - heruntergeladen"
			// when a local file exists. With subtitle A and icon text B it reads "A - B"; with
			// only icon text B it reads " - B".
			String subtitleLine = "";
			if (this.parentContent.getSubtitle() != null) {
				subtitleLine += this.parentContent.getSubtitle();
			}
			if (this.parentContent.getIcontext() != null) {
				subtitleLine += " - " + this.parentContent.getIcontext();
			}

			if (currentContent.getType() == CoursesConstants.TYPE_CONTENT_UPLOAD) {
				// file or other
				if (currentContent.getViewer() != null) {
					if (currentContent.getViewer().equals(FileViewer.LINK)
							|| currentContent.getViewer().equals(FileViewer.IMAGE)) {
						// currentFile is refreshed only for link and image entries, the only
						// viewers whose branches read it.
						currentFile = FileManager.getInstance().readDownloadData(
								getActivity(), ownermoduleid.toString(), currentContent.getFid(), currentContent.getFilename());
						if (currentFile != null) {
							subtitleLine += " - heruntergeladen";
						}
					} else if (currentContent.getViewer().equals(FileViewer.VIDEO) || currentContent.getViewer().equals(FileViewer.AUDIO)) {
						vzaar = true;
					}
				}

			}

			if (subtitleLine.equals("")) {
				txtNameAddition.setVisibility(View.GONE);
			} else {
				txtNameAddition.setText(subtitleLine);
				txtNameAddition.setVisibility(View.VISIBLE);
			}

			if (this.parentContent.getCreatedat() != null) {
				txtCreated.setVisibility(View.VISIBLE);
				txtCreated.setText(String.format("Erstellt: %s", GlobalSettings.DATE_FORMAT.DATE_ONLY.format(this.parentContent.getCreatedat())));
			} else {
				txtCreated.setVisibility(View.GONE);
			}

			if (this.parentContent.getFromto() != null) {
				txtFromto.setVisibility(View.VISIBLE);
				txtFromto.setText(this.parentContent.getFromto());
			} else {
				txtFromto.setVisibility(View.GONE);
			}

			if (this.parentContent.getPreview() != null) {
				txtPreview.setVisibility(View.VISIBLE);
				txtPreview.setText(this.parentContent.getPreview());
			} else {
				txtPreview.setVisibility(View.GONE);
			}

			if (this.parentContent.getRegie() != null) {
				txtRegie.setVisibility(View.VISIBLE);
				txtRegie.setText(this.parentContent.getRegie());
			} else {
				txtRegie.setVisibility(View.GONE);
			}

			// The divider shows whenever a preview or a from-to text exists.
			if (this.parentContent.getPreview() == null && this.parentContent.getFromto() == null) {
				dividerContent.setVisibility(View.GONE);
			} else {
				dividerContent.setVisibility(View.VISIBLE);
			}

			// Runs last because it reads currentContent and currentFile as set above.
			setContentView();
		} else {
			btnPrev.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			txtName.setText("Keine Inhalte vorhanden");
		}
	}
}
