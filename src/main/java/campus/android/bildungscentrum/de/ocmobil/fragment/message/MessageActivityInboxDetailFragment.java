/*
 * Shows one message, passed in the arguments as a MessageEntry: its title, an HTML rendering of
 * its text, its date, and either the sender (inbox) or the recipients (outbox). Links in the body
 * open outside the WebView. The answer and forward buttons look up the sender among the message's
 * persons and pass a recipient map, a prefixed title and a quoted body to the host activity.
 * System messages get a fixed name, and both buttons are hidden.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.MessageEntry;
import campus.android.bildungscentrum.de.ocmobil.helper.GlobalSettings;
import campus.android.bildungscentrum.de.ocmobil.helper.HtmlHelper;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.network.info.ServerInformation;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsPerson;
import campus.android.bildungscentrum.de.ocmobil.theme.ThemeManager;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays the content of a single message.
 */
public class MessageActivityInboxDetailFragment extends Fragment {

    /*	Intent/Bundle Arguments		*/

    public static final String ARG_MESSAGE = "argMessage";
    public static final String ARG_IS_OUTBOX = "isOut";

    /*	Instance members	*/

    private boolean isOutBox;

    private MessageEntry message;


    private OnItemSelectedListener listener;

    /*	Fragment Views	*/

    private TextView txtName;
    private TextView txtTitle;
    private TextView txtDate;
    private WebView webContent;
    private Button btnAnswer;
    private Button btnForward;

    /**
     * Creates a new instance of the MessageActivityInboxDetailFragment.
     */
    public MessageActivityInboxDetailFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_message_inbox_detail, container, false);

        txtName = (TextView) v.findViewById(R.id.txt_name);
        txtTitle = (TextView) v.findViewById(R.id.txt_title);
        txtDate = (TextView) v.findViewById(R.id.txt_date);
        webContent = (WebView) v.findViewById(R.id.webView_content);
        btnAnswer = (Button) v.findViewById(R.id.btn_answer);
        btnForward = (Button) v.findViewById(R.id.btn_forward);

        if (getArguments() != null) {
            message = (MessageEntry) getArguments().getSerializable(ARG_MESSAGE);
            // A missing outbox flag reads as false, so the message is treated as inbox.
            isOutBox = getArguments().getBoolean(ARG_IS_OUTBOX);
        }

        // Does nothing when no message was passed, so the views keep their layout defaults.
        setMessageView(message);

        ThemeManager tm = ThemeManager.getInstance();
        tm.applyThemeToButton(btnAnswer, null, true);
        tm.applyThemeToButton(btnForward, null, true);

        btnAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    Map<Long, String> recipient = new HashMap<>();
                    // If no person matches the sender id, the sender name stays empty and the
                    // recipient map stays empty.
                    String sender = "";

                    // The loop stops at the first person whose id equals the sender id.
                    for (WsPerson p : message.getPersons()) {
                        if (p.getObjectid().equals(message.getSenderid())) {
                            sender = p.getFullname();
                            recipient.put(p.getObjectid(), p.getFullname());
                            break;
                        }
                    }

                    // For a title "Exam" and a sender named "N", this passes the title "AW: Exam"
                    // and a body of two line breaks, "N schrieb:", a line break, ">>" and the
                    // unchanged original text.
                    listener.onAnswerSelected(recipient, "AW: " + message.getTitle(),
                            "\n\n" + sender + " schrieb:\n>>" + message.getText());
                }
            }

        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    Map<Long, String> recipient = new HashMap<>();
                    String sender = "";

                    for (WsPerson p : message.getPersons()) {
                        if (p.getObjectid().equals(message.getSenderid())) {
                            sender = p.getFullname();
                            recipient.put(p.getObjectid(), p.getFullname());
                            break;
                        }
                    }

                    // Differs from answering only in the title prefix; the recipient map still
                    // holds the original sender.
                    listener.onForwardSelected(recipient, "WG: " + message.getTitle(),
                            "\n\n" + sender + " schrieb:\n>>" + message.getText());
                }
            }

        });

        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(isOutBox ? R.string.outbox : R.string.inbox));
        }

        return v;
    }

    /**
     * Set the title, name, date, content etc. of the message
     *
     * @param msg MessageEntry with info to display
     */
    private void setMessageView(MessageEntry msg) {
        if (msg != null) {

            txtTitle.setText(msg.getTitle());

            // Every link tapped in the body is sent to an outside app, and returning true keeps
            // the WebView from navigating itself. Only a null URL falls back to the default
            // handling.
            webContent.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url != null) {
                        // mailto link
                        if (url.startsWith("mailto:")) {
                            // Every "mailto:" occurrence is removed, so only the part after the
                            // scheme reaches the mail intent.
                            IntentManager.startMail(view.getContext(), url.replace("mailto:", ""), "", "");
                        }
                        // other external link
                        else {
                            IntentManager.startURL(view.getContext(), url);
                        }
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }
            });

            // Line breaks become <br> before formatting, so the plain text keeps its line
            // structure when rendered as HTML.
            String html = msg.getText().replace("\n", "<br>");
            html = HtmlHelper.format(html, true);

            // The server base URL lets relative links and images in the body resolve against the
            // server.
            webContent.loadDataWithBaseURL(ServerInformation.getBaseUrl(), html, "text/html", "UTF-8", "");

            if (!msg.isSystemMessage()) {
                String senderList = "";

                for (WsPerson p : msg.getPersons()) {
                    // In the outbox, every person except the sender is joined with ", ", so
                    // persons [sender, A, B] show as "A, B". In the inbox, the first person
                    // matching the sender id is shown; with no match, the name field is left
                    // unchanged.
                    if (isOutBox) {
                        if (p.getObjectid().equals(msg.getSenderid())) {
                            continue;
                        }
                        if (senderList.length() > 0) {
                            senderList += ", ";
                        }
                        senderList += p.getFullname();

                    } else if (p.getObjectid().equals(msg.getSenderid())) {
                        txtName.setText(p.getFullname());
                        break;
                    }
                }

                if (isOutBox) {
                    txtName.setText(senderList);
                }
            }
            else {
                // System messages have no person to reply to, so both action buttons are removed
                // from the layout.
                txtName.setText(R.string.system_message_name);
                btnAnswer.setVisibility(View.GONE);
                btnForward.setVisibility(View.GONE);
            }

            // The creation time is formatted with the app-wide human-readable date format.
            DateFormat sdf = GlobalSettings.DATE_FORMAT.HUMAN;
            txtDate.setText(sdf.format(msg.getCreated()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the callback interface makes attaching fail with a
        // ClassCastException, so the buttons then reach a set listener.
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + " must implemenet MessageActivityContactsFragment.OnItemSelectedListener");
        }
    }

    public interface OnItemSelectedListener {
        /**
         * Called when "Answer" is clicked.
         *
         * @param receiver sender of the original message
         * @param title    answer title
         * @param content  "Reply-Header" to quote original message
         */
        public void onAnswerSelected(Map<Long, String> receiver, String title, String content);

        /**
         * Called when "Forward" is clicked.
         *
         * @param receiver sender of the original message
         * @param title    forward title
         * @param content  header to quote original message
         */
        public void onForwardSelected(Map<Long, String> receiver, String title, String content);
    }

}
