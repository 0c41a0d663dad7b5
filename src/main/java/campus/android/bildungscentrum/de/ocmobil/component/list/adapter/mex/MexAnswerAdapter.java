/*
 * Shows one LFK question and its answers as a single list. buildLfkListContent turns a question
 * into row contents, and getView renders each row through a recycled view holder. Row 0 is the
 * question itself and has no checkbox; each following row is one answer, and its checkbox mirrors
 * that answer's stored checked state. Text and image views are hidden when a row has none, so one
 * layout serves both kinds of row.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.component.imageView.MexScaledImageView;
import campus.android.bildungscentrum.de.ocmobil.component.list.entry.mex.LfkRowContent;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkAnswer;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * Beantwortungsliste im LFK-Modul.
 * 
 */

public class MexAnswerAdapter extends BaseAdapter {
  /**
   * Inneres ViewHolder-Objekt, stellt ein LFK-Listenelement dar.
   */
  static class LfkRowViewHolder {
    LfkRowContent content;
    TextView text;
    ImageView image;
    CheckBox box;
  }
  
  private LayoutInflater mInflater;
  /**
   * Starts empty, so getCount returns 0 until buildLfkListContent has run once.
   */
  private List<LfkRowContent> lfkList = new ArrayList<LfkRowContent>();
  
  /**
   * Erzeugt den Adapter zum rendern der Antworten einer Lernfortschrittskontrollfrage.
   * 
   * @param context
   */
  public MexAnswerAdapter(Context context) {
    mInflater = LayoutInflater.from(context);
  }
  
  /**
   * Rebuilds every row from scratch: the question row comes first, then one row per answer in the
   * order getAnswers returns them, so a question with three answers gives four rows. The old list
   * is replaced only once the new one is complete, and notifyDataSetChanged then makes the
   * ListView ask for the rows again.
   */
  public void buildLfkListContent(LfkQuestion question) {
    List<LfkRowContent> list = new ArrayList<LfkRowContent>();
    LfkRowContent row = new LfkRowContent(question);
    list.add(row);

    for (LfkAnswer answer : question.getAnswers()) {
      row = new LfkRowContent(answer);
      list.add(row);
    }
    
    lfkList = list;
    this.notifyDataSetChanged();
  }
  
  @Override
  public int getCount() {
    return lfkList.size();
  }

  @Override
  public Object getItem(int i) {
    return lfkList.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position doubles as the id, so an id names a place in the list and not a particular
    // answer.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewgroup) {
    LfkRowViewHolder holder;
    LfkRowContent rowContent = lfkList.get(i);
    
    if (view == null) {
      view = mInflater.inflate(R.layout.list_item_exam_mex_answer, null);
      holder = new LfkRowViewHolder();
      holder.text = (TextView) view.findViewById(R.id.lfk_question_detail_text);
      holder.image = (ImageView) view.findViewById(R.id.lfk_question_detail_image);
      holder.box = (CheckBox) view.findViewById(R.id.lfk_question_detail_box);
      view.setTag(holder);
    } else {
      holder = (LfkRowViewHolder) view.getTag();
    }
    
    holder.text.setText(rowContent.text);
    // Null and empty text both collapse the TextView, so image-only rows take no space for text.
    if (rowContent.text == null || "".equals(rowContent.text)) {
      holder.text.setVisibility(View.GONE);
    } else {
      holder.text.setVisibility(View.VISIBLE);
    }
    
    if (rowContent.image != null) {
    	// The bitmap is decoded from the row's bytes on every bind, including each time the row
    	// scrolls back into view.
    	Bitmap bm = BitmapFactory.decodeByteArray(rowContent.image, 0, rowContent.image.length);
    	// The layout's image view must be a MexScaledImageView, or the cast on the next line
    	// throws a ClassCastException.
    	holder.image.setImageBitmap(bm);
    	((MexScaledImageView) holder.image).setBaseImage(bm);
    	holder.image.setVisibility(View.VISIBLE);
    } else {
    	// Clearing both the bitmap and the base image keeps a recycled view from showing the
    	// previous row's picture.
    	holder.image.setImageBitmap(null);
    	((MexScaledImageView) holder.image).setBaseImage(null);
    	holder.image.setVisibility(View.GONE);
    }
    
    // Handelt es sich um Fragezeile (Unterelement)
    if (rowContent.isQuestion()) {
      // Dann checkbox ausblenden
      holder.box.setVisibility(View.GONE);
    } else {
      holder.box.setVisibility(View.VISIBLE);
      // The checked state is written on every bind, so a recycled view never keeps the tick of
      // another answer.
      holder.box.setChecked(rowContent.lfkAnswer.getChecked());
    }
    // Points the holder at the row it now shows, because a recycled view's holder still refers to
    // its previous row.
    holder.content = rowContent;
    
    return view;
  }

}
