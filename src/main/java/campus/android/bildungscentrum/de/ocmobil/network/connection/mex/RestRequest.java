/*
 * Fetches a JSON object with a GET ApiRequest read through LfkReader, then stores it in a
 * caller-supplied JSONObject and reports the outcome as an HTTP-like int.
 */
package campus.android.bildungscentrum.de.ocmobil.network.connection.mex;

import android.content.Context;

import campus.android.bildungscentrum.de.ocmobil.network.connection.WebRequestHandler;
import campus.android.bildungscentrum.de.ocmobil.network.task.ApiRequest;
import campus.android.bildungscentrum.de.ocmobil.sync.helper.mex.LfkReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class RestRequest {

	private Context c;

	public RestRequest(Context c) {
		this.c = c;
	}

	/**
	 * Requests path+request and puts the parsed object under the key result of jsonResult, which
	 * must be non-null. Returns 200 on success, 501 on a SocketException, and 500 on other I/O
	 * errors or when the body is not a JSON object.
	 */
	public int fetchJson(String path, String request, JSONObject jsonResult) {
		int result = 500;
		try {
			String address = path+request;
			ApiRequest r = new ApiRequest(null, null, address, false, true, WebRequestHandler.Method.GET);

			InputStream in= new LfkReader(c).getInputStream(c,r);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[65536];
			try {
				while (true) {
					int rd = in.read(buf);
					if (rd == -1)
						break;
					bos.write(buf, 0, rd);
				}
			} finally {
				in.close();
			}

			String responseString = bos.toString("UTF-8");


			JSONObject jsonRes = new JSONObject(responseString);
			jsonResult.put("result", jsonRes);
			result = 200;
		} catch (SocketException e) {
			e.printStackTrace();
			result = 501;
		} catch (JSONException e) {
			e.printStackTrace();
			result = 500;
		} catch (IOException e) {
			e.printStackTrace();
			result = 500;
		}
		return result;
	}

}
