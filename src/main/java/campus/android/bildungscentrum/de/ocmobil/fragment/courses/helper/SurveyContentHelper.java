/*
 * Builds the input widgets for one survey question inside a shared LinearLayout, and stores the
 * answers in SharedPreferences as a JSON VoteAnswers under the key "<ownermoduleid>_<questionid>".
 * setSurveyView first gathers earlier answers, either from the caller's map or from preferences.
 * It then appends the question, hint, help and a divider, followed by text fields for "FREE"
 * questions in "S" modules or one CheckBox per answer for other question types. The free-text
 * fields are collected in textAnswers, which saveSurvey later reads back. Choice answers are
 * written on every checkbox change when storePermanently is set. textAnswers is only emptied by
 * the constructor and resetTextAnswers, so fields from an earlier setSurveyView call stay in it
 * until then.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.courses.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.CustomGsonBuilder;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Answer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.MediumQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.VoteAnswers;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SurveyContentHelper
{
	private Context context;
	private LinearLayout layoutContainer;
	/**
	 * All writes go through this editor, and each one is followed by a synchronous commit().
	 */
	private SharedPreferences.Editor editPrefs;
	private SharedPreferences sharedPreferences;
	/**
	 * The free-text fields of the shown question, in display order; saveSurvey reads them, and the
	 * add button appends to them.
	 */
	private List<EditText> textAnswers;


	/**
	 * Reads use sharedPreferences while writes use editor, so saved answers are only read back
	 * when the editor belongs to those same preferences.
	 */
	public SurveyContentHelper(LinearLayout layoutContainer, Context context, SharedPreferences sharedPreferences, SharedPreferences.Editor editor)
	{
		super();
		this.layoutContainer = layoutContainer;
		this.context = context;
		this.sharedPreferences = sharedPreferences;
		this.editPrefs = editor;
		resetTextAnswers();
	}

	/**
	 * Only drops the references to earlier fields; the views themselves stay in the layout.
	 */
	public void resetTextAnswers()
	{
		textAnswers = new ArrayList<>();
	}


	/**
	 * Only "FREE" questions are stored. Empty fields are skipped, so the fields "a", "", "c" are
	 * stored as ["a","c"] and their positions are lost. Each call overwrites the earlier value
	 * stored for this key.
	 */
	public void saveSurvey(Content currentContent, long ownermoduleid)
	{
		if (currentContent != null && currentContent.getQuestion() != null && currentContent.getQuestion().getQuestionType().equals("FREE"))
		{
			Out.i(getClass().getSimpleName(), "Storing Question");
			if (textAnswers != null)
			{
				List<String> answerTexts = new ArrayList<>();
				for (EditText editText : textAnswers)
				{
					if (editText != null && editText.getText() != null && editText.getText().length() > 0)
					{
						answerTexts.add(editText.getText().toString());
					}
				}
				VoteAnswers answers = new VoteAnswers();
				answers.setQuestionid(currentContent.getQuestion().getQuestionid());
				answers.setAnswers(answerTexts.toArray(new String[answerTexts.size()]));
				// The key matches the one setSurveyView reads, so module 12 and question 7 give
				// "12_7".
				editPrefs.putString(ownermoduleid + "_" + currentContent.getQuestion().getQuestionid(), CustomGsonBuilder.create().toJson(answers)).commit();
			}
		}
	}


	/**
	 * Create and set the survey view based on the submitted quesiton
	 *
	 * @param moduletype type of the module
	 * @param question   the question this module representes
	 */
	public void setSurveyView(String moduletype, MediumQuestion question, long ownermoduleid, LinearLayout statusBarLL, WebViewHelper webViewHelper)
	{
		// Reads earlier answers from preferences, stores checkbox changes permanently, and is
		// neither a test nor read-only.
		setSurveyView(moduletype, question, ownermoduleid, statusBarLL, webViewHelper, null, true, false, false, null);
	}


	/**
	 * Create and set the survey view based on the submitted quesiton
	 *
	 * @param moduletype       type of the module
	 * @param question         the question this module representes
	 * @param storePermanently should this module's answers be temporary (row->moduleid:answerlist) or be saved permantely (per question on module)?
	 */
	public void setSurveyView(String moduletype, MediumQuestion question, long ownermoduleid, LinearLayout statusBarLL, WebViewHelper webViewHelper, HashMap<Integer, ArrayList<String>> savedAnswers,
	                          boolean storePermanently, boolean isTest, boolean readOnly, ArrayList<Integer> answeredMC)
	{
		// Without a question or a context nothing is built, but the status bar is still hidden at
		// the end.
		if (question != null && context != null)
		{

			final HashMap<Integer, ArrayList<String>> answerSet;
			// With no caller map, earlier answers are loaded into a private map, so checkbox
			// changes reach storage only through the storePermanently writes. With a caller map,
			// that map is updated in place, and an empty list is first added for this question so
			// that the later get calls never return null.
			if (savedAnswers == null)
			{
				ArrayList<String> answeredQuestions = new ArrayList<>();
				String qualifier = ownermoduleid + "_" + question.getQuestionid();
				String oldVote = sharedPreferences.getString(qualifier, null);
				if (oldVote != null)
				{
					VoteAnswers answObj = CustomGsonBuilder.create().fromJson(oldVote, VoteAnswers.class);
					Collections.addAll(answeredQuestions, answObj.getAnswers());
				}
				answerSet = new HashMap<>();
				answerSet.put(question.getQuestionid(), answeredQuestions);
			}
			else
			{
				if (savedAnswers.get(question.getQuestionid()) == null)
				{
					savedAnswers.put(question.getQuestionid(), new ArrayList<String>());
				}
				answerSet = savedAnswers;
			}
			// Existing children are kept, and each call appends after them.
			layoutContainer.setVisibility(View.VISIBLE);
			layoutContainer.setBackgroundColor(Color.WHITE);
			int smallSpace = context.getResources().getDimensionPixelSize(R.dimen.space_small);
			if (question.getQuestion() != null)
			{
				TextView questionView = new TextView(context);
				questionView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				questionView.setTextAppearance(context, R.style.textViewM_Dark);
				questionView.setTypeface(Typeface.DEFAULT_BOLD);
				questionView.setText(question.getQuestion());
				layoutContainer.addView(questionView);
			}
			if (question.getHint() != null)
			{
				TextView questionView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, smallSpace, 0, 0);
				questionView.setLayoutParams(params);
				questionView.setTextAppearance(context, R.style.textViewM_Dark);
				questionView.setText(question.getHint());
				layoutContainer.addView(questionView);
			}
			if (question.getHelp() != null)
			{
				TextView questionView = new TextView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, smallSpace, 0, smallSpace);
				questionView.setLayoutParams(params);
				questionView.setTextAppearance(context, R.style.textViewS_Dark);
				// The help text is shown after the fixed label "Hinweis:".
				questionView.setText(String.format("Hinweis: %s", question.getHelp()));
				layoutContainer.addView(questionView);
			}
			layoutContainer.addView(ViewHelper.generateDivider(context));
			// "FREE" questions only get fields when moduletype is "S"; for other module types
			// nothing follows the divider apart from any HTML result.
			if (question.getQuestionType().equals("FREE"))//free text
			{
				if (moduletype != null && moduletype.equals("S"))
				{
					// getAnswers() is the number of fields, so 3 builds three fields; a negative
					// value selects the flexible layout below.
					if (question.getAnswers() > -1)//predefined number of input?
					{
						for (int iFieldCount = 1; iFieldCount <= question.getAnswers(); iFieldCount++)
						{
							// The fields are editable only when no other module has answered the
							// form.
							textAnswers.add(addTextViewToContainer(false, question.getFormAnswered() == null));
						}
						//read content if present and fill fields
						if (question.getFormAnswered() == null)
						{
							// Saved texts fill the fields by position and any extras are dropped:
							// with 2 fields and the saved list ["x","y","z"], "z" is not shown.
							int j = 0;
							for (String textPre : answerSet.get(question.getQuestionid()))
							{
								if (j < textAnswers.size())
								{
									textAnswers.get(j).setText(textPre);
								}
								j++;
							}
						}
						// This loop runs after the saved-text fill, so a form answer replaces the
						// saved text at the same index.
						int i = 0;
						// Form answers then fill the fields by index; texts beyond the field
						// count are skipped.
						for (String textPre : question.getFormAnswers())
						{
							EditText editText = i < textAnswers.size() ? textAnswers.get(i) : null;
							if (editText != null)
							{
								editText.setText(textPre);
								if (question.getFormAnswered() != null)
								{
									editText.setEnabled(false);
									editText.setInputType(InputType.TYPE_NULL);
									editText.setFocusable(false);
									editText.setFocusableInTouchMode(false);
								}
							}
							i++;
						}
					}
					else//flexible number of input
					{
						if (question.getFormAnswered() == null)//module not filled out by another module => user needs to enter input
						{
							// One empty editable field is always created first, and each further
							// saved text adds a field: two saved texts give two fields, while none
							// gives one empty field.
							textAnswers.add(addTextViewToContainer(false, true));
							int i = 0;
							for (String textPre : answerSet.get(question.getQuestionid()))
							{
								if (i < textAnswers.size())
								{
									EditText editText = textAnswers.get(i);
									if (editText != null)
									{
										editText.setText(textPre);
									}
								}
								else
								{
									// The add button is only created after this loop, so these
									// fields are appended at the end and not inserted before it.
									EditText editText = addTextViewToContainer(false, true);
									editText.setText(textPre);
									textAnswers.add(editText);
								}
								i++;
							}
						}
						else//module was read and the user can't enter anything
						{
							// The first locked field is created beforehand, so an empty
							// form-answer list still shows one disabled field; extra answers get
							// fields that are already locked.
							textAnswers.add(addTextViewToContainer(false, false));
							int i = 0;
							for (String textPre : question.getFormAnswers())
							{
								if (i < textAnswers.size())
								{
									EditText editText = textAnswers.get(i);
									if (editText != null)
									{
										editText.setText(textPre);
										editText.setEnabled(false);
										editText.setInputType(InputType.TYPE_NULL);
										editText.setFocusable(false);
										editText.setFocusableInTouchMode(false);
									}
								}
								else
								{
									EditText editText = addTextViewToContainer(false, false);
									editText.setText(textPre);
									textAnswers.add(editText);
								}
								i++;
							}
						}
						//make a button to add another field
						if (question.getFormAnswered() == null)
						{
							ImageButton imageButton = new ImageButton(context);
							imageButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
							imageButton.setBackgroundColor(Color.WHITE);
							imageButton.setImageResource(R.drawable.ic_add);
							ThemeManager.getInstance().applyThemeToDrawable(imageButton.getDrawable());
							// The button is added last, so new fields are inserted before it. They
							// are also added to textAnswers so that saveSurvey picks them up.
							imageButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									textAnswers.add(addTextViewToContainer(true, true));
								}
							});
							layoutContainer.addView(imageButton);
						}
					}
				}
			}
			else//multiple answers
			{
				// Maps each answer id to its box so a single-choice click can uncheck the others.
				// It is complete by the time any listener runs, because listeners only fire after
				// this loop has finished.
				final Map<Long, CheckBox> cbContainer = new HashMap<>();
				for (final Answer answer : question.getAnswerList())
				{
					CheckBox checkBox = new CheckBox(context);
					Out.d("ANSWERS", CustomGsonBuilder.create().toJson(answerSet));
					// Stored answers are answer ids as strings, so id 42 checks the box when the
					// list holds "42".
					if (answerSet.get(question.getQuestionid()).contains(String.valueOf(answer.getAnswerid())))
					{
						checkBox.setChecked(true);
					}
					checkBox.setTextAppearance(context, R.style.textViewM_Dark);
					String text = answer.getAnswer();
					// In a test or read-back form, correct answers show green and checked wrong
					// ones show red; the colour uses the checked state the box is given below, so
					// later changes don't recolor.
					boolean serverChecked = !(moduletype != null && moduletype.equals("S")) || ((readOnly || question.getFormAnswered() != null) && savedAnswers == null);
					// serverChecked is true exactly when the box is later set from
					// answer.isChecked(): non-"S" modules, and read-only or answered "S" forms
					// with no caller map. Red therefore follows the server's choice in those cases
					// and the stored choice otherwise.
					if (isTest || question.getFormAnswered() != null)
					{
						if (answer.isCorrect())
						{
							// Correct answers are marked whether or not they were chosen.
							checkBox.setBackgroundColor(Color.rgb(232, 255, 232));
						}
						else if (serverChecked ? answer.isChecked() : checkBox.isChecked())
						{
							checkBox.setBackgroundColor(Color.rgb(255, 232, 232));
						}
					}
					checkBox.setText(text);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					int tinySpace = context.getResources().getDimensionPixelSize(R.dimen.space_small);
					params.setMargins(0, tinySpace, 0, tinySpace);
					checkBox.setLayoutParams(params);
					if (moduletype != null && moduletype.equals("S"))
					{
						if (readOnly || question.getFormAnswered() != null)
						{
							checkBox.setEnabled(false);
							checkBox.setClickable(false);
							// With a caller map the box keeps the state taken from that map;
							// otherwise the server's isChecked replaces the state restored from
							// preferences.
							if(savedAnswers==null)
							{
								checkBox.setChecked(answer.isChecked());
							}
						}
						else
						{
							checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
							{
								@Override
								public void onCheckedChanged(CompoundButton compoundButton, boolean b)
								{
									// Any change to a choice removes this question from
									// answeredMC.
									if(answeredMC!=null)
									{
										answeredMC.remove(question.getQuestionid());
									}
									if (b)
									{
										Out.i("CHECKBOX", "ID: " + answer.getAnswerid());
										answerSet.get(question.getQuestionid()).add(String.valueOf(answer.getAnswerid()));
										Out.d("ANSWERS_C", CustomGsonBuilder.create().toJson(answerSet));
										// The whole current list for the question is written each
										// time, replacing the stored value.
										if (storePermanently)
										{
											VoteAnswers answers = new VoteAnswers();
											answers.setQuestionid(question.getQuestionid());
											answers.setAnswers(answerSet.get(question.getQuestionid()).toArray(new String[answerSet.get(question.getQuestionid()).size()]));
											editPrefs.putString(ownermoduleid + "_" + question.getQuestionid(), CustomGsonBuilder.create().toJson(answers)).commit();
										}

										// Each setChecked(false) on another box fires that box's
										// listener, which removes its id and, with
										// storePermanently, writes again. Afterwards the list
										// holds only this answer's id.
										if (question.getQuestionType().equals("SINGLE_CHOICE"))//uncheck all other options in that case
										{
											for (Long answerid : cbContainer.keySet())
											{
												if (!answerid.equals(answer.getAnswerid().longValue()))
												{
													CheckBox checkBox = cbContainer.get(answerid);
													checkBox.setChecked(false);
												}
											}
										}
									}
									else
									{
										// The id is removed by its string value, the same form in
										// which it was added.
										answerSet.get(question.getQuestionid()).remove(String.valueOf(answer.getAnswerid()));
										if (storePermanently)
										{
											VoteAnswers answers = new VoteAnswers();
											answers.setQuestionid(question.getQuestionid());
											answers.setAnswers(answerSet.get(question.getQuestionid()).toArray(new String[answerSet.get(question.getQuestionid()).size()]));
											editPrefs.putString(ownermoduleid + "_" + question.getQuestionid(), CustomGsonBuilder.create().toJson(answers)).commit();
										}
									}
								}
							});
						}
					}
					else
					{
						// Outside "S" modules the boxes only display the server's selection.
						checkBox.setEnabled(false);
						checkBox.setClickable(false);
						checkBox.setChecked(answer.isChecked());
					}


					cbContainer.put(answer.getAnswerid().longValue(), checkBox);
					layoutContainer.addView(checkBox);
				}
				// The divider separating the choices from an HTML result is only added in the
				// choice branch.
				if (question.getHtmlResult() != null)
				{
					View view = ViewHelper.generateDivider(context);
					layoutContainer.addView(view);
				}
			}
			if (question.getHtmlResult() != null)
			{
				// The result is loaded as inline HTML with JavaScript and auth off, content type
				// 0, no id and no tracking, so tapped links open outside the app.
				webViewHelper.setWebViewContent(question.getHtmlResult(), false, false, false, 0, null, false);
			}
		}
		// This runs in every case, including when nothing was built.
		statusBarLL.setVisibility(View.GONE);
	}

	/**
	 * Add a new EditText to the given container for survey input
	 *
	 * @param insertBeforeButton true, if the field is inserted before the last view of the container (the add button)
	 * @param editable           false, if the field is disabled for input
	 * @return the view object, that was added to the container
	 */
	private EditText addTextViewToContainer(boolean insertBeforeButton, boolean editable)
	{
		EditText editText = new EditText(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int smallSpace = context.getResources().getDimensionPixelSize(R.dimen.space_small);
		params.setMargins(smallSpace, 0, smallSpace, 0);
		editText.setLayoutParams(params);
		editText.setSingleLine(true);
		editText.setMaxLines(1);
		editText.setEllipsize(null);
		editText.setBackgroundColor(Color.WHITE);
		editText.setTextAppearance(context, R.style.textViewM_Dark);
		// The second margin value sets the gap around the divider below the field.
		smallSpace = context.getResources().getDimensionPixelSize(R.dimen.space_small);
		View line = ViewHelper.generateDivider(context, smallSpace, 0, smallSpace, smallSpace);
		// Inserting at childCount-1 puts each view before the last child: [..., button] becomes
		// [..., edit, button] and then [..., edit, line, button].
		if (insertBeforeButton)
		{
			layoutContainer.addView(editText, layoutContainer.getChildCount() - 1);
			layoutContainer.addView(line, layoutContainer.getChildCount() - 1);
		}
		else
		{
			layoutContainer.addView(editText);
			layoutContainer.addView(line);
		}
		// Disabling, clearing the input type and removing both kinds of focus together stop any
		// input through a keyboard or a touch.
		if (!editable)
		{
			editText.setEnabled(false);
			editText.setInputType(InputType.TYPE_NULL);
			editText.setFocusable(false);
			editText.setFocusableInTouchMode(false);
		}
		return editText;
	}
}
