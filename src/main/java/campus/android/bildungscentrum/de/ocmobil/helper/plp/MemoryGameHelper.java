/*
 * Holds the shuffled card deck of a memory game and shows it as a grid. init builds the deck once,
 * and createView then adds a RecyclerView with a MemoryAdapter to a given layout. Because the
 * helper is Serializable, the deck and its order survive being saved, but the listener does not.
 */
package campus.android.bildungscentrum.de.ocmobil.helper.plp;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp.MemoryAdapter;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.plp.Content;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemoryGameHelper implements Serializable {

    private ArrayList<MemoryCard> memoryCards;
    private boolean initialized;
    /**
     * This field is transient, so after deserialization it is null until setInteractionListener is
     * called again. createView passes whatever value is set at that point to the adapter.
     */
    private transient MemoryAdapter.InteractionListener interactionListener;

    public void init(List<Content> contentList){
        // Once the deck is initialized, later calls keep the saved deck and its order, so a
        // restored game is not reshuffled.
        if(!initialized){
            memoryCards = new ArrayList<>();
            if (contentList != null) {
                for (Content content : contentList) {
                    // Each content yields two cards that share its content id, one showing the
                    // text and one the title, so 3 contents give 6 cards. A null list yields an
                    // empty deck.
                    memoryCards.add(new MemoryCard(content.getContentid(), content.getText()));
                    memoryCards.add(new MemoryCard(content.getContentid(), content.getTitle()));
                }
            }
            Collections.shuffle(memoryCards);
            initialized = true;
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInteractionListener(MemoryAdapter.InteractionListener interactionListener) {
        this.interactionListener = interactionListener;
    }

    /**
     * Call this only after init, otherwise the adapter receives a null list. Each call adds
     * another RecyclerView to the layout.
     */
    public void createView(LinearLayout linearLayout){
        RecyclerView recyclerView = new RecyclerView(linearLayout.getContext());
        LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(recyclerViewLayoutParams);
        recyclerView.setBackgroundColor(Color.WHITE);
        linearLayout.addView(recyclerView);
        linearLayout.setVisibility(View.VISIBLE);
        // The grid has four columns, so 6 cards fill one row of 4 and a second row of 2.
        GridLayoutManager layoutManager = new GridLayoutManager(linearLayout.getContext(), 4);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);

        MemoryAdapter memoryAdapter = new MemoryAdapter(linearLayout.getContext(), memoryCards);
        memoryAdapter.setInteractionListener(interactionListener);
        recyclerView.setAdapter(memoryAdapter);
    }
}
