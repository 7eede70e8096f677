/*
 * Panic button screen that reports an alarm to a web server in two steps: a GET lookup of account
 * details, then a POST that records the event. onStart reads the settings saved by frm_server from
 * the "sisseg_svr" preferences and builds both endpoint URLs from the stored server host.
 * Click_Ingresar copies those settings into the shared fields and starts GetProductDetails, which
 * reads and overwrites the same fields on a background thread. onStart must have run with a
 * configured server before a click, or the URLs stay null.
 */
package tl.mex.sissegecu.panico;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class frm_pass extends Activity {
	/**
	 * Runs both requests one after the other on a background thread and reports the outcome
	 * through the enviado flag rather than the return value, which is always null.
	 */
	class GetProductDetails extends AsyncTask<String, String, String> {
		/**
		 * Read by onPostExecute; it becomes true only when the second response carries success
		 * equal to 1.
		 */
		boolean enviado=false;
		@Override
		protected String doInBackground(String... arg0) {
			try{
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
			    params.add(new BasicNameValuePair(TAG_CUENTA, cuenta_g));
			    params.add(new BasicNameValuePair(TAG_NUM_PART, num_part_g));
			    	
				    	// get JSON Object
			    	JSONObject json = jsonParser.makeHttpRequest(url_product_detials, "GET", params);
			    	
			    	// json success tag
			    	int success = json.getInt(TAG_SUCCESS);
			    	// When success is not 1, the fields keep their earlier values: num_part_g from
			    	// the settings, and nom_cuenta_g and particion_g from a previous run or null.
			    	// The placeholder checks below fill in the gaps, so the POST is still sent.
			    	if (success == 1) {
			    	JSONArray productObj = json
			                        .getJSONArray(TAG_PRODUCT); // JSON Array
			    	// Only the first element of the returned array is used.
			    	JSONObject product = productObj.getJSONObject(0);
			    	nom_cuenta_g =product.getString(TAG_NOM_CUENTA);
			    	// Replaces the partition number taken from the settings with the server's
			    	// value.
			    	num_part_g = product.getString(TAG_NUM_PART);
			    	particion_g = product.getString(TAG_PARTICION);
					// getInt throws JSONException if the value cannot be read as a number, which
					// leaves enviado false.
					estacion_g = product.getInt(TAG_ESTACION);
					
					}
			    	if (nom_cuenta_g == null ||nom_cuenta_g.isEmpty()){
			    		nom_cuenta_g = "NO ENCONTRADO";
			    	}
			    	if (particion_g == null ||particion_g.isEmpty()){
			    		particion_g = "NO ENCONTRADO";
			    	}	
				// estacion_g holds either the number parsed in Click_Ingresar or the value from
				// the lookup.
				String estacion = estacion_g.toString();
				TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				// getLine1Number can return null or an empty string, depending on the device and
				// SIM.
				String Num_phone = mTelephonyManager.getLine1Number(); 
			    // Building Parameters
				List<NameValuePair> params_c = new ArrayList<NameValuePair>();
				params_c.add(new BasicNameValuePair(TAG_CUENTA, cuenta_g));
				params_c.add(new BasicNameValuePair(TAG_NOM_CUENTA, nom_cuenta_g));
				params_c.add(new BasicNameValuePair(TAG_PARTICION, particion_g));
				params_c.add(new BasicNameValuePair(TAG_NUM_PART, num_part_g));
				params_c.add(new BasicNameValuePair(TAG_ESTACION, estacion));
				params_c.add(new BasicNameValuePair(TAG_TELEFONO, Num_phone));
				params_c.add(new BasicNameValuePair(TAG_ZONA, zona_g));
				// This second request records the event, using whatever values the lookup left in
				// the fields.
				JSONObject json_r = jsonParser.makeHttpRequest(url_create_reg,"POST", params_c);
				int success_r = json_r.getInt(TAG_SUCCESS);
				if (success_r == 1) {
					enviado=true;
				}else{
					enviado = false;
				}
			    }	catch (JSONException e) {
			    	e.printStackTrace();
			    	enviado = false;
			}  
			return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			// Runs on the main thread after doInBackground returns, so the Toast can be shown
			// here.
			if (enviado){
			Toast.makeText(getBaseContext(), "El Mensaje Fue Enviado ", Toast.LENGTH_LONG).show();	
			}else{
			Toast.makeText(getBaseContext(), "El Mensaje NO Fue Enviado ", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * These keys are used both as request parameter names and as field names in the JSON
	 * responses.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_CUENTA = "cuenta";
	private static final String TAG_NOM_CUENTA = "nom_cuenta";
	private static final String TAG_NUM_PART = "num_part";
	private static final String TAG_PARTICION = "particion";
	private static final String TAG_ESTACION = "estacion";
	private static final String TAG_TELEFONO = "telefono";
	private static final String TAG_ZONA = "zona";
	/**
	 * Filled in onStart from the preferences, where "0" is the default that means a value was
	 * never saved.
	 */
	public String  svr_mysql;
	public String  svr_part;
	public String  svr_est;
	public String  svr_cuenta;
	public String  svr_zona;
	/**
	 * Both URLs stay null until onStart finds a configured server.
	 */
	private String url_product_detials;
	private String url_create_reg;
	
	// variable para cada activity en pasar el celular ⇒ definir la/s del servidor
	String cuenta_g ; String nom_cuenta_g ; String num_part_g ; String particion_g ; Integer estacion_g ; String zona_g=null;
	
	/**
	 * A single parser instance is shared by every task started from this screen.
	 */
	JSONParser jsonParser = new JSONParser();
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
			SharedPreferences prefs=getSharedPreferences("sisseg_svr", MODE_PRIVATE);
			svr_mysql = prefs.getString("servidor","0"); 
			svr_part = prefs.getString("particion","0");
			svr_est = prefs.getString("estacion","0");
			svr_cuenta = prefs.getString("cuenta","0");
			svr_zona = prefs.getString("zona","0");
			if (svr_mysql.equals("0")){
				Toast.makeText(getBaseContext(), "Debe Configurar El Servidor MySql",Toast.LENGTH_LONG).show();
			}else{
				url_product_detials = "https://"+svr_mysql+"/sisseg/android/panic/"+"get_product_details.php";
				url_create_reg = "https://"+svr_mysql+"/sisseg/android/panic/"+"create_reg.php";
				Toast.makeText(getBaseContext(), "EL PULSADOR DE PANICO ESTA LISTO PARA USAR", Toast.LENGTH_LONG).show();
			}
		}catch(Exception ex){
			Toast.makeText(getBaseContext(), "Ha Ocurrido un Error" + ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frm_pass);
	}
	public void Click_Ingresar(View v){
		try{
			// Rejects both an empty host and the "0" default.
			if (svr_mysql.length() != 0 && !svr_mysql.equals("0")){
				//parametros del activity
				cuenta_g = svr_cuenta ;
			    num_part_g = svr_part;
				// A station that is not numeric throws NumberFormatException, which is caught
				// below, so the task is not started.
				estacion_g = Integer.parseInt(svr_est);
				zona_g = svr_zona;
				// A new task is created on each click, because an AsyncTask instance can only be
				// executed once.
				new GetProductDetails().execute();	
			    }else{
				Toast.makeText(getBaseContext(),"No Se Ha Configurado el Servidor Mysql",Toast.LENGTH_SHORT).show();
			}
		}catch(Exception e){
			Toast.makeText(getBaseContext(),"Ha Ocurrido un Error "+e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens the settings screen; onStart reloads the settings when the user comes back.
	 */
	public void Click_Server(View v){
		Intent intent = new Intent(this, frm_server.class); startActivity(intent);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_pass, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
