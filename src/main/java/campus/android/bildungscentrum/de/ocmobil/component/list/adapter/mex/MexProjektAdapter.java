/*
 * Renders a list of LfkProject items, one row per project, as two HTML-formatted text lines plus a
 * status icon. The first line is a bold title with an optional type prefix. The second line lists
 * the semester, the upload deadline and the upload results, with results coloured green or red by
 * their pass flag. Dates use the device's date format, and scores use a percent formatter. Every
 * date goes through the one shared Calendar, which is set just before that date is formatted.
 */
package campus.android.bildungscentrum.de.ocmobil.component.list.adapter.mex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import campus.android.bildungscentrum.de.ocmobil.R;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProject;
import campus.android.bildungscentrum.de.ocmobil.network.ws.data.mex.LfkProjectType;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MexProjektAdapter extends BaseAdapter {
  /**
   * Inneres ViewHolder-Objekt, stellt ein LFK-Listenelement dar.
   */
  static class LfkRowViewHolder {
    /**
     * The project this row currently shows; it is replaced on every bind.
     */
    public LfkProject lfk;
    TextView text;
    TextView text2;
    ImageView image;
  }

  final private Context context;
  private LayoutInflater mInflater;
  private List<LfkProject> lfkList = new ArrayList<LfkProject>();
  
  /**
   * A single Calendar is shared across all getView calls; a date is set in it before it is formatted.
   */
  private Calendar date = Calendar.getInstance();
  
  public MexProjektAdapter(Context context) {
	  this.context = context;
    mInflater = LayoutInflater.from(context);
  }
  
  /**
   * Keeps the given list itself as the backing data; getCount and getView read it directly.
   */
  public MexProjektAdapter(Context context, List<LfkProject> projekte) {
	  this(context);
	  this.lfkList = projekte;
  }
  
  public void setLfkList(List<LfkProject> projekte) {
	  this.lfkList = projekte;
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
  public View getView(int position, View view, ViewGroup parent) {
    LfkRowViewHolder holder;
    // Both formatters are built on every call. df follows the device's date settings, and nf
    // multiplies by 100 and adds a percent sign, so 0.85 prints as 85% in common locales.
    DateFormat df = android.text.format.DateFormat.getDateFormat(context);
    NumberFormat nf = NumberFormat.getPercentInstance();
    LfkProject lfk = lfkList.get(position);
    
    if (view == null) {
      holder = new LfkRowViewHolder();
      view = mInflater.inflate(R.layout.list_item_exam_mex_project, null);
      holder.text = (TextView) view.findViewById(R.id.txt_title);
      holder.text2 = (TextView) view.findViewById(R.id.txt_subtitle);
      holder.image = (ImageView) view.findViewById(R.id.icon);
      view.setTag(holder);
    } else {
      holder = (LfkRowViewHolder) view.getTag();
    }
    
    // LFK oder Selbsteinschätzung
    StringBuilder sb = new StringBuilder();
    sb.append("<b>");
    String lfkText = null;
    // Only the two known types get a prefix, "LFK" or "SE". Any other type leaves lfkText null, so
    // the title is just institute and name, for example "Inst Kurs" instead of "SE Inst Kurs".
    if (lfk.getTyp() == LfkProjectType.Lernfortschrittskontrolle) {
      lfkText = "LFK";
    } else if (lfk.getTyp() == LfkProjectType.Self_Evaluation) {
      lfkText = "SE";
    }
    
    if (lfkText == null) {
      sb.append(lfk.getInstitut() + " " + lfk.getName());
    } else {
      sb.append(lfkText + " " + lfk.getInstitut() + " " + lfk.getName());
    }
    
    sb.append("</b>");
    holder.text.setText(Html.fromHtml(sb.toString()));
    
    sb = new StringBuilder();
    
    sb.append("Semester: " + lfk.getSemester());
    sb.append("<br>");
    // Without a deadline no date follows.
    if (lfk.getAbgabe() != null)  {
    	date.setTime(lfk.getAbgabe());
    }
    // The ternary repeats the null check, so a date left in the shared Calendar by an earlier row
    // is never printed for a project without a deadline.
    sb.append("Upload Frist: " + (lfk.getAbgabe() != null ? df.format(date.getTime()) : ""));
    
    sb.append("<br>");
    // Projects that are not self-evaluations get a "1. Upload" line and possibly a follow-up line;
    // self-evaluations get a single "Upload" line.
    if (lfk.getTyp() != LfkProjectType.Self_Evaluation) {
	    sb.append("1. Upload: ");
	    if (lfk.getFirstUpload() == null) {
	    	sb.append("offen");
	    } else {
	    	date.setTime(lfk.getFirstUpload().getDatum());
	        sb.append(df.format(date.getTime()));
	        sb.append(" <font color='");
	        // The colour comes from the pass flag alone, not from the percentage.
	        if (lfk.getFirstUpload().getBestanden()) {
	        	sb.append("green");
	        } else {
	        	sb.append("red");
	        }
	        // The value is divided by 100 before the percent formatter scales it back up for
	        // display.
	        sb.append("'>&nbsp;&nbsp;" + nf.format(lfk.getFirstUpload().getProzent() / 100) + "</font>");
	    }
	    
	    // Weitere Uploads nur bei vorhandenem zweiten Upload oder nicht bestandenem ersten Upload
	    if (lfk.getSecondUpload() != null || (lfk.getFirstUpload() != null && lfk.getFirstUpload().getProzent() < 50)) {
		    // This line appears when a second upload exists, or when the first one scored below
		    // 50. For example, a first upload at 40 with no second upload adds "n. Upload:
		    // offen".
		    sb.append("<br>n. Upload: ");
		    if (lfk.getSecondUpload() == null) {
		    	sb.append(" offen");
		    } else {
		    	date.setTime(lfk.getSecondUpload().getDatum());
		        sb.append(df.format(date.getTime()));
		        sb.append(" <font color='");
		        if (lfk.getSecondUpload().getBestanden()) {
		        	sb.append("green");
		        } else {
		        	sb.append("red");
		        }
		        sb.append("'>&nbsp;&nbsp;" + nf.format(lfk.getSecondUpload().getProzent() / 100) + "</font>");
		    }
	    }
    } else {
    	// Uses the same formatting as the first upload above, but with the label "Upload:" and
    	// never a second-upload line.
    	sb.append("Upload: ");

    	if (lfk.getFirstUpload() == null) {
	    	sb.append("offen");
	    } else {
	    	date.setTime(lfk.getFirstUpload().getDatum());
	        sb.append(df.format(date.getTime()));
	        sb.append(" <font color='");
	        if (lfk.getFirstUpload().getBestanden()) {
	        	sb.append("green");
	        } else {
	        	sb.append("red");
	        }
	        sb.append("'>&nbsp;&nbsp;" + nf.format(lfk.getFirstUpload().getProzent() / 100) + "</font>");
	    }	
    }
    
    holder.text2.setText(Html.fromHtml(sb.toString()));
    holder.lfk = lfk;
    // The icon is decoded on every bind from the resource id that the project's status supplies.
    holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
    		lfk.getStatus().getIcon()));

    return view;
  }
}
