/*
 * Runs a pairs memory game in a RecyclerView, where each MemoryCard's status decides which side of
 * its card view is shown. Tapping a covered card opens it and shows its text in a dialog; closing
 * the dialog calls checkOpenCards, which marks two open cards as a right or wrong pair. Binding a
 * judged card posts one delayed runnable, guarded by isAnimating, that covers the unmatched cards,
 * removes matched ones and calls checkWin. firstTouch holds the first tap time so onWin receives
 * the elapsed milliseconds once every card is GONE. Taps are ignored while isAnimating is set.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.plp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.helper.plp.MemoryCard;

import java.util.ArrayList;

public class MemoryAdapter extends RecyclerView.Adapter<MemoryAdapter.MemoryCardHolder> {
    /**
     * Milliseconds a judged pair stays face up before the cover pass runs.
     */
    private static final int COVER_THRESHOLD = 1300;

    /**
     * Set by the first judged card that binds and cleared inside the delayed runnable; while set,
     * both tap handlers do nothing.
     */
    private boolean isAnimating;
    private ArrayList<MemoryCard> mDataset;
    private Context context;

    /**
     * Null until the first tap on a covered card, after which it is never replaced.
     */
    private Long firstTouch;

    private InteractionListener interactionListener;

    public MemoryAdapter(Context context, ArrayList<MemoryCard> mDataset) {
        this.mDataset = mDataset;
        this.context = context;
    }

    @Override
    public MemoryCardHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = null;
        v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_memory_card, parent, false);
        MemoryCardHolder vh = new MemoryCardHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(MemoryCardHolder holder, final int position) {
        final MemoryCard card = mDataset.get(position);
        holder.textView.setText(card.getText());
        // The no-argument Handler binds to the binding thread's Looper, so the delayed runnable
        // runs on the UI thread with the adapter.
        Handler h = new Handler();
        switch (card.getStatus()) {
            case COVERED:
                holder.layoutFront.setVisibility(View.GONE);
                holder.layoutBack.setVisibility(View.VISIBLE);
                break;
            case OPEN:
                holder.layoutFront.setVisibility(View.VISIBLE);
                // newDrawable yields a fresh copy of the background saved at holder creation,
                // undoing a red or green tint left on a recycled holder.
                holder.textView.setBackgroundDrawable(holder.defaultBackground == null
                        ? null : holder.defaultBackground.newDrawable());
                holder.layoutBack.setVisibility(View.GONE);
                break;
            case OPEN_WRONG:
                holder.layoutFront.setVisibility(View.VISIBLE);
                holder.textView.setBackgroundColor(Color.rgb(255, 170, 170));
                holder.layoutBack.setVisibility(View.GONE);
                // Both cards of the judged pair bind here; only the first posts the delayed
                // runnable.
                if (isAnimating) {
                    break;
                }
                // Setting the flag here also blocks taps until the cover pass has run.
                isAnimating = true;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                        coverActiveCards();
                        checkWin();
                    }
                }, COVER_THRESHOLD);
                break;
            case OPEN_RIGHT:
                holder.layoutFront.setVisibility(View.VISIBLE);
                holder.textView.setBackgroundColor(Color.rgb(170, 255, 170));
                holder.layoutBack.setVisibility(View.GONE);
                // Same guard as the wrong case: of the two matched cards, only the first to bind
                // schedules the cover pass.
                if (isAnimating) {
                    break;
                }
                isAnimating = true;
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isAnimating = false;
                        coverActiveCards();
                        checkWin();
                    }
                }, COVER_THRESHOLD);
                break;
            case GONE:
                holder.layoutFront.setVisibility(View.GONE);
                holder.layoutBack.setVisibility(View.GONE);
                break;
        }

        // A tap on an open card only shows its text again and never changes the game state.
        holder.layoutFront.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAnimating == false) {
                    new AlertDialog.Builder(context)
                            .setMessage(card.getText())
                            .setPositiveButton("Ok", null)
                            .create()
                            .show();

                }
            }
        });

        holder.layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAnimating == false) {
                    // The elapsed time reported on a win starts at this first tap.
                    if (firstTouch == null) {
                        firstTouch = System.currentTimeMillis();
                    }
                    // The status is set before notifyItemChanged so the rebind shows the front;
                    // position is the one captured when this holder was bound.
                    card.setStatus(MemoryCard.Status.OPEN);
                    notifyItemChanged(position);

                    // Both the Ok button and cancelling the dialog lead to checkOpenCards, so a
                    // pair is judged whichever way the dialog closes.
                    new AlertDialog.Builder(context)
                            .setMessage(card.getText())
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    checkOpenCards();
                                }
                            })
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    checkOpenCards();
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    /**
     * Scans in list order, keeping the first OPEN card and comparing it with each later OPEN card;
     * e.g. open cards at 2 and 5 that form a pair both become OPEN_RIGHT. A single open card
     * changes nothing.
     */
    public void checkOpenCards() {
        MemoryCard firstOpen = null;
        for (MemoryCard c : mDataset) {
            if (c.getStatus() == MemoryCard.Status.OPEN) {
                if (firstOpen == null) {
                    firstOpen = c;
                } else {
                    if (firstOpen.isPair(c)) {
                        firstOpen.setStatus(MemoryCard.Status.OPEN_RIGHT);
                        c.setStatus(MemoryCard.Status.OPEN_RIGHT);
                        // Rebinding the judged cards starts the delayed cover pass in
                        // onBindViewHolder.
                        notifyDataSetChanged();
                    } else {
                        firstOpen.setStatus(MemoryCard.Status.OPEN_WRONG);
                        c.setStatus(MemoryCard.Status.OPEN_WRONG);
                        notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * The game is won only when every card's status is GONE.
     */
    private void checkWin() {
        int x = 0;
        for (MemoryCard c : mDataset) {
            if (c.getStatus() == MemoryCard.Status.GONE) {
                x++;
            }
        }
        if (x == mDataset.size()) {
            if(interactionListener != null) {
                // Reports the milliseconds from the first covered-card tap to this check.
                interactionListener.onWin(System.currentTimeMillis() - firstTouch);
            }
        }
    }

    /**
     * Example: OPEN_RIGHT cards become GONE, while OPEN_WRONG and any other non-GONE cards go back
     * to COVERED; GONE cards stay as they are.
     */
    private void coverActiveCards() {
        for (MemoryCard c : mDataset) {
            if (c.getStatus() != MemoryCard.Status.GONE) {
                if (c.getStatus() == MemoryCard.Status.OPEN_RIGHT) {
                    c.setStatus(MemoryCard.Status.GONE);
                } else {
                    c.setStatus(MemoryCard.Status.COVERED);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setInteractionListener(InteractionListener l) {
        this.interactionListener = l;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * The default background is captured at creation, before any bind can tint the text view.
     */
    public class MemoryCardHolder extends RecyclerView.ViewHolder {
        public RelativeLayout layoutFront;
        public RelativeLayout layoutBack;
        public TextView textView;
        public Drawable.ConstantState defaultBackground;

        public MemoryCardHolder(View v) {
            super(v);
            this.layoutFront = (RelativeLayout) v.findViewById(R.id.layout_frontside);
            this.layoutBack = (RelativeLayout) v.findViewById(R.id.layout_backside);
            this.textView = (TextView) v.findViewById(R.id.txt_cardtext);
            Drawable background = this.textView.getBackground();
            this.defaultBackground = background == null ? null : background.getConstantState();
        }
    }

    /**
     * Receives the elapsed time in milliseconds once every card is GONE.
     */
    public interface InteractionListener {
        public void onWin(long ellapsedTime);
    }
}
