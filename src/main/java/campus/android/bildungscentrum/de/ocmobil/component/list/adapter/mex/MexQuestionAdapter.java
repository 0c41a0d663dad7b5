/*
 * Lists the questions of an LFK, one row each with a title and a status icon. Description entries
 * show only their title and no icon. Other questions are numbered by getQuestionNum, or by getNr
 * when that is 0. The data comes in through setLfkList, and getCount, getItem and getView all read
 * that list.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestion;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkQuestionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stellt die Fragen des LFKs in einer ListView dar.
 * 
 */

public class MexQuestionAdapter extends BaseAdapter {
  /**
   * Inneres ViewHolder-Objekt, stellt ein LFK-Listenelement dar.
   */
  static class LfkRowViewHolder {
    public LfkQuestion lfkQuestion;
    TextView text;
    ImageView image;
  }

  final private Context context;
  private LayoutInflater mInflater;
  /**
   * Stays empty until setLfkList is called, so no rows show before then.
   */
  private List<LfkQuestion> lfkList = new ArrayList<LfkQuestion>();
  
  /**
   * Erzeugt den Adapter zum rendern der Lernfortschrittskontrollfragen-Liste.
   * 
   * @param context
   */
  public MexQuestionAdapter(Context context) {
	  this.context = context;
    mInflater = LayoutInflater.from(context);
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
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewgroup) {
    LfkRowViewHolder holder;
    LfkQuestion lfkQuestion = lfkList.get(i);
    
    if (view == null) {
      view = mInflater.inflate(R.layout.list_item_exam_mex_question, null);
      holder = new LfkRowViewHolder();
      holder.text = (TextView) view.findViewById(R.id.txt_title);
      holder.image = (ImageView) view.findViewById(R.id.icon);
      view.setTag(holder);
    } else {
      holder = (LfkRowViewHolder) view.getTag();
    }
    // Refreshed on every bind, so a recycled row's holder refers to the question it now shows.
    holder.lfkQuestion = lfkQuestion;
    
    if (lfkQuestion.getType() == LfkQuestionType.DESCRIPTION) {
      holder.text.setText(lfkQuestion.getQuestiontitle());
      // Clearing the bitmap stops a recycled view from keeping another question's status icon.
      holder.image.setImageBitmap(null);
    } else {
      // A question number of 0 falls back to getNr; for example, num 0 and nr 4 give "4. Title",
      // while num 2 gives "2. Title".
      if (lfkQuestion.getQuestionNum() != 0) {
        holder.text.setText(lfkQuestion.getQuestionNum() + ". " + lfkQuestion.getQuestiontitle());
      } else {
        holder.text.setText(lfkQuestion.getNr() + ". " + lfkQuestion.getQuestiontitle());
      }
      
      holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
      		lfkQuestion.getStatus().getIcon()));
    }
    return view;
  }

  /**
   * Stores the given list by reference; the rows read it on the next getCount and getView.
   */
  public void setLfkList(List<LfkQuestion> lfkList) {
    this.lfkList = lfkList;
  }
}
