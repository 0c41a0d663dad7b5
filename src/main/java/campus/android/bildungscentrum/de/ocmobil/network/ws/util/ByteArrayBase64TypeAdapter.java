/*
 * Converts byte arrays to and from Base64 text for Gson, so binary fields travel as JSON strings.
 * It is meant to be registered as the type adapter for byte[] on a Gson builder.
 */
package campus.android.bildungscentrum.de.ocmobil.network.ws.util;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class ByteArrayBase64TypeAdapter implements JsonSerializer<byte[]>, JsonDeserializer<byte[]> {
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // The JSON element is read as a string and decoded with the same DEFAULT flag that
        // serialize uses, so a round trip gives back the original bytes.
        return Base64.decode(json.getAsString(), Base64.DEFAULT);
    }

    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        try {
            // DEFAULT encoding wraps the output with line breaks, and those breaks end up inside
            // the JSON string.
            return new JsonPrimitive(new String(Base64.encode(src, Base64.DEFAULT), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }
}
