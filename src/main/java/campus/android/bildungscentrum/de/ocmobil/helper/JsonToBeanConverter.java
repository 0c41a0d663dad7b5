/*
 * A contract for Serializable objects that fill their own fields from a JSONObject through
 * convert. It shares two date formats with the same pattern and a numeric zone offset.
 */
package campus.android.bildungscentrum.de.ocmobil.helper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public interface JsonToBeanConverter extends Serializable {

    void convert(JSONObject json);

    DateFormat DATEFORMATUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    DateFormat DATEFORMATLOKAL = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

}
