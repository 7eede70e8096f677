/*
 * Settings screen for the five values that frm_pass reads from the "sisseg_svr" preferences:
 * server host, partition, station, account and zone. onStart fills the text fields from storage,
 * but only when a server has been saved. Click_guardar upper-cases the account, checks that every
 * field is non-empty, and writes all five values together, so a partial save never happens.
 */
package tl.mex.sissegecu.panico;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class frm_server extends Activity {
	@Override
	protected void onStart() {
		// Finding the views here works because onCreate has already set the layout.
		super.onStart();
		try{
		    EditText serv_dir;
		    EditText serv_part;
			EditText serv_est;
			EditText serv_cuenta;
			EditText serv_zona;   
	        serv_dir = (EditText) findViewById(R.id.Txt_dir_server);
	        serv_part=(EditText) findViewById(R.id.Txt_part);
	        serv_est=(EditText) findViewById(R.id.Txt_est);
	        serv_cuenta=(EditText) findViewById(R.id.Txt_cuenta);
	        serv_zona=(EditText) findViewById(R.id.txt_zona);
		    SharedPreferences prefs=getSharedPreferences("sisseg_svr", MODE_PRIVATE);
			String servidor = prefs.getString("servidor","0");
			// If the server key still holds the "0" default, the fields keep their layout
			// defaults, even if other keys were stored.
			if ( servidor.equals("0") )
			{
				Toast.makeText(getBaseContext(), "Error No Vale",Toast.LENGTH_LONG).show(); 
			}
			else{
				String particion = prefs.getString("particion","0");
				String estacion = prefs.getString("estacion","0");
				String cuenta = prefs.getString("cuenta","0");
				String zona = prefs.getString("zona","0");
				 serv_dir.setText(servidor);
				 serv_part.setText(particion);
				 serv_est.setText(estacion);
				 serv_cuenta.setText(cuenta);
				 serv_zona.setText(zona);
				
			}
		}catch(Exception e){
				Toast.makeText(getBaseContext(), "Error"+e.getMessage(),Toast.LENGTH_LONG).show();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frm_server);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.frm_server, menu);
		return true;
	}

	public void Click_guardar(View v){
		
		try{
		    EditText serv_dir;
		    EditText serv_part;
			EditText serv_est;
			EditText serv_cuenta;
			EditText serv_zona;
		    
			serv_dir = (EditText) findViewById(R.id.Txt_dir_server);
	        serv_part=(EditText) findViewById(R.id.Txt_part);
	        serv_est=(EditText) findViewById(R.id.Txt_est);
	        serv_cuenta=(EditText) findViewById(R.id.Txt_cuenta);
	        serv_zona=(EditText) findViewById(R.id.txt_zona);
	        // The account is upper-cased and written back into the field first, so the saved value
	        // matches what is shown; for example, "ab12" becomes "AB12".
	        String text = serv_cuenta.getText().toString().toUpperCase();
	        serv_cuenta.setText(text); 
	        // The checks are nested in a fixed order (server, account, partition, station, zone),
	        // and only the first empty field gets a message. The station is not checked for being
	        // numeric here; frm_pass parses it later.
	        if (serv_dir.length() != 0)
	        {
	        	if ( serv_cuenta.length() != 0)
	        	{
	        		if ( serv_part.length()!=0)
	        		{
	        			if (serv_est.length() != 0)
	        			{	
	        				if (serv_zona.length() != 0)
	        				{
	        					SharedPreferences prefs=getSharedPreferences("sisseg_svr", MODE_PRIVATE);
	        					SharedPreferences.Editor editor = prefs.edit();
		            			editor.putString("servidor", serv_dir.getText().toString());
		            			editor.putString("particion", serv_part.getText().toString());
		            			editor.putString("estacion", serv_est.getText().toString());
	            			    editor.putString("cuenta", serv_cuenta.getText().toString());
	            			    editor.putString("zona", serv_zona.getText().toString());
	            			    // commit writes synchronously, so frm_pass sees the new values in
	            			    // its onStart when the user goes back.
	            			    editor.commit();
	        			        Toast.makeText(getBaseContext(), "Se Guardó la Configuración de Servidor MySql",Toast.LENGTH_LONG).show();
	        				}else{
	        					Toast.makeText(getBaseContext(), "Ingrese el Número de Zona",Toast.LENGTH_LONG).show();
	        				}
	        				
	        			}else{
	        				Toast.makeText(getBaseContext(), "Ingrese la Estación",Toast.LENGTH_LONG).show();
	        			}
	        		}else{
	        			Toast.makeText(getBaseContext(), "Ingrese la Partición",Toast.LENGTH_LONG).show();
	        		}
	        	}else{
	        		Toast.makeText(getBaseContext(), "Ingrese la Cuenta",Toast.LENGTH_LONG).show();
	        	}
	        }else{
	        	Toast.makeText(getBaseContext(), "Ingrese la Dirección del Servidor",Toast.LENGTH_LONG).show();
	        }
		}catch(Exception e){
			Toast.makeText(getBaseContext(),"Se Produjo un Error "+e.getMessage(),Toast.LENGTH_LONG).show();
		
		}
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// As in frm_pass, the settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
