/*
 * Shows the details of one favourite book, passed as the "book" argument, and sets the action bar
 * title. Tapping any field row passes that row's text to IntentManager.startShareText through
 * copyValueToClipboard.
 */
package campus.android.bildungscentrum.de.ocmobil.fragment.literature.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.IntentManager;
import campus.android.bildungscentrum.de.ocmobil.helper.Out;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.WsLiteratureBook;

public class LiteratureFavDetailFragment extends Fragment {

    public LiteratureFavDetailFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_literature_fav_detail, container, false);

        // The text views are final because the click listeners below capture them.
        final TextView title = (TextView) v.findViewById(R.id.txt_title);
        final TextView author = (TextView) v.findViewById(R.id.txt_author);
        final TextView verlag = (TextView) v.findViewById(R.id.txt_verlag);
        final TextView place = (TextView) v.findViewById(R.id.txt_place);
        final TextView isbn = (TextView) v.findViewById(R.id.txt_isbn);
        final TextView issn = (TextView) v.findViewById(R.id.txt_issn);
        final TextView signatur = (TextView) v.findViewById(R.id.txt_signatur);

        // Each listener reads the text at click time, so it gets the value set from the book
        // further down.
        v.findViewById(R.id.layout_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(title.getText().toString());
            }
        });

        v.findViewById(R.id.layout_author).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(author.getText().toString());
            }
        });

        v.findViewById(R.id.layout_verlag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(verlag.getText().toString());
            }
        });

        v.findViewById(R.id.layout_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(place.getText().toString());
            }
        });

        v.findViewById(R.id.layout_isbn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(isbn.getText().toString());
            }
        });

        v.findViewById(R.id.layout_issn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(issn.getText().toString());
            }
        });

        v.findViewById(R.id.layout_signatur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyValueToClipboard(signatur.getText().toString());
            }
        });

        // Without arguments or a "book" entry, the text views keep their layout defaults.
        Bundle args = getArguments();
        if (args != null) {
            WsLiteratureBook book = (WsLiteratureBook)args.getSerializable("book");
            if (book != null) {
                title.setText(book.getTitel());
                author.setText(book.getAutor());
                verlag.setText(book.getVerlag());
                place.setText(book.getStandort());
                isbn.setText(book.getIsbn());
                // The txt_issn view is filled from getEan.
                issn.setText(book.getEan());
                signatur.setText(book.getSignatur());
            }
        }

        if (getActivity() != null) {
            if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
                // Logs the title change through the app's Out helper before setting it.
                Out.i("ADFDA", "TITLE Buchdetails");
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Buchdetails");
            }
        }

        return v;
    }

    /**
     * Does nothing when detached or given null, and passes empty strings for the two other
     * startShareText arguments.
     */
    private void copyValueToClipboard(String value) {
        if (getActivity() != null) {
            if (value != null) {
                IntentManager.startShareText(getActivity(), "", value, "");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves nothing of its own, since the content is rebuilt from the fragment arguments whenever
     * the view is created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
