/*
 * Encodes name/value pairs as a UTF-8 form, sends them over HttpURLConnection and parses the whole
 * reply body as one JSON object. POST puts the form in the request body; any other method puts it
 * in the query string.
 */
package tl.mex.sissegecu.panico;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {
	// hace la petición GET o POST al servidor y devuelve su respuesta como JSONObject;
	// un servidor inalcanzable o una respuesta que no es JSON terminan en JSONException
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) throws JSONException {
		StringBuilder json = new StringBuilder();
		try{
			StringBuilder datos = new StringBuilder();
			for (NameValuePair p : params){
				if (datos.length() != 0) datos.append('&');
				datos.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=');
				// A null value still writes "name=", so the server gets an empty value for that
				// name.
				if (p.getValue() != null) datos.append(URLEncoder.encode(p.getValue(), "UTF-8"));
			}
			// Only the exact string "POST" sends a body. With no pairs, a GET URL still ends in
			// "?".
			boolean post = method.equals("POST");
			HttpURLConnection con = (HttpURLConnection) new URL(post ? url : url + "?" + datos).openConnection();
			if (post){
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream os = con.getOutputStream();
				os.write(datos.toString().getBytes("UTF-8"));
				os.close();
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String linea;
			while ((linea = br.readLine()) != null) json.append(linea).append('\n');
			br.close();
		}catch(IOException e){
			throw new JSONException("Error de Conexión " + e.getMessage());
		}
		// An empty or non-JSON body throws JSONException here, the same type used for connection
		// errors above.
		return new JSONObject(json.toString());
	}
}
