/*
 * Robolectric tests of the panic screen frm_pass and the settings screen frm_server, run against a
 * local HTTPS server started for each test. setUp installs one TLS context JVM-wide for
 * HttpsURLConnection and serves it on a free port. The server's handler records the lookup query
 * in consulta and the alarm form in alarma. Tests drive the screens through guardar, configurar
 * and panico, then check the latest Toast and the recorded requests. respuesta must be set and
 * configurar called before panico.
 */
package tl.mex.sissegecu.panico;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanicoTest {
	// servidor HTTPS de prueba en 127.0.0.1, con el certificado del stand-in: responde la búsqueda
	// y guarda la consulta y la alarma recibidas
	HttpsServer servidor;
	/**
	 * respuesta is served to each GET. consulta holds the raw, still-encoded query of the last
	 * GET, and alarma holds the last POST body.
	 */
	String respuesta, consulta, alarma;
	/**
	 * The order matches the argument order of guardar and configurar: server address, cuenta,
	 * partition, station, zone.
	 */
	static final int[] CAMPOS = {R.id.Txt_dir_server, R.id.Txt_cuenta, R.id.Txt_part, R.id.Txt_est, R.id.txt_zona};

	@Before
	public void setUp() throws Exception {
		// AsyncTask work then runs inline on the calling thread, leaving only main-looper
		// callbacks for idle() in panico.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("stubs/servidor.p12"), "sisseg".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "sisseg".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// Trusting the same keystore lets the client side accept the server's own certificate.
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
		// Port 0 picks a free port, which configurar reads back through getAddress().
		servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// This is a path prefix, so each script name under it reaches this handler, which tells
		// the requests apart by method only.
		servidor.createContext("/sisseg/android/panic/", t -> {
			String r = "{\"success\":1}";
			if (t.getRequestMethod().equals("GET")) {
				consulta = t.getRequestURI().getRawQuery();
				r = respuesta;
			} else {
				alarma = new String(t.getRequestBody().readAllBytes(), UTF_8);
			}
			byte[] b = r.getBytes(UTF_8);
			t.sendResponseHeaders(200, b.length);
			t.getResponseBody().write(b);
			t.close();
		});
		servidor.start();
	}

	@After
	public void tearDown() {
		servidor.stop(0);
	}

	// escribe los valores en la pantalla de configuración y pulsa Guardar
	private void guardar(String... valores) {
		frm_server a = Robolectric.buildActivity(frm_server.class).setup().get();
		// Only the first valores.length fields are set. The rest keep whatever the fresh screen
		// loaded, which is empty when nothing was saved.
		for (int i = 0; i < valores.length; i++) ((EditText) a.findViewById(CAMPOS[i])).setText(valores[i]);
		a.findViewById(R.id.btn_guardar).performClick();
	}

	// pulsa el botón de pánico y devuelve el Toast final
	private String panico() {
		frm_pass a = Robolectric.buildActivity(frm_pass.class).setup().get();
		a.findViewById(R.id.btn_panico).performClick();
		// Runs the queued main-looper callbacks so the Toast read next reflects this request.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void configurar() {
		guardar("127.0.0.1:" + servidor.getAddress().getPort(), "a001", "1", "5", "3");
	}

	@Test
	public void inicioAvisaSiFaltaElServidor() {
		Robolectric.buildActivity(frm_pass.class).setup();
		assertEquals("Debe Configurar El Servidor MySql", ShadowToast.getTextOfLatestToast());
		configurar();
		Robolectric.buildActivity(frm_pass.class).setup();
		assertEquals("EL PULSADOR DE PANICO ESTA LISTO PARA USAR", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void botonDeConfiguracionAbreFrmServer() {
		frm_pass a = Robolectric.buildActivity(frm_pass.class).setup().get();
		a.findViewById(R.id.btn_server).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(frm_server.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void guardarPideCadaCampoEnOrdenYLosGuarda() {
		Robolectric.buildActivity(frm_server.class).setup();
		assertEquals("Error No Vale", ShadowToast.getTextOfLatestToast());
		// Case i fills i fields, so each save stops at the first empty field and shows avisos[i],
		// which shows the fields are checked in screen order.
		String[][] casos = {{}, {"h"}, {"h", "c"}, {"h", "c", "1"}, {"h", "c", "1", "2"}};
		String[] avisos = {"Ingrese la Dirección del Servidor", "Ingrese la Cuenta", "Ingrese la Partición",
				"Ingrese la Estación", "Ingrese el Número de Zona"};
		for (int i = 0; i < casos.length; i++) {
			guardar(casos[i]);
			assertEquals(avisos[i], ShadowToast.getTextOfLatestToast());
		}
		guardar("localhost:8080", "a001", "1", "5", "3");
		assertEquals("Se Guardó la Configuración de Servidor MySql", ShadowToast.getTextOfLatestToast());
		frm_server a = Robolectric.buildActivity(frm_server.class).setup().get();
		// The account is saved upper-cased in the "sisseg_svr" preferences, and the new screen
		// loads it back into the fields.
		assertEquals("A001", a.getSharedPreferences("sisseg_svr", Activity.MODE_PRIVATE).getString("cuenta", null));
		String[] esperados = {"localhost:8080", "A001", "1", "5", "3"};
		for (int i = 0; i < CAMPOS.length; i++) {
			assertEquals(esperados[i], ((EditText) a.findViewById(CAMPOS[i])).getText().toString());
		}
	}

	@Test
	public void ambasPantallasMuestranSuMenu() {
		Activity[] pantallas = {Robolectric.buildActivity(frm_pass.class).setup().get(),
				Robolectric.buildActivity(frm_server.class).setup().get()};
		for (Activity a : pantallas) {
			Menu menu = new RoboMenu(a);
			assertTrue(a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
			assertEquals("Ajustes", menu.findItem(R.id.action_settings).getTitle());
			assertTrue(shadowOf(a).clickMenuItem(R.id.action_settings));
		}
	}

	@Test
	public void panicoEnviaLaAlarmaConLosDatosDeLaCuenta() {
		configurar();
		respuesta = "{\"success\":1,\"product\":[{\"nom_cuenta\":\"Farmacia Centro\",\"num_part\":\"1\","
				+ "\"particion\":\"Principal\",\"estacion\":7}]}";
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setLine1Number("5551234");
		assertEquals("El Mensaje Fue Enviado ", panico());
		assertEquals("cuenta=A001&num_part=1", consulta);
		// nom_cuenta and particion come from the reply, and estacion 7 replaces the configured 5.
		// Spaces are encoded as "+".
		assertEquals("cuenta=A001&nom_cuenta=Farmacia+Centro&particion=Principal&num_part=1&estacion=7"
				+ "&telefono=5551234&zona=3", alarma);
	}

	@Test
	public void cuentaDesconocidaEnviaNoEncontrado() {
		configurar();
		respuesta = "{\"success\":0,\"message\":\"Cuenta no encontrada\"}";
		assertEquals("El Mensaje Fue Enviado ", panico());
		// With success 0, the names become NO ENCONTRADO, estacion falls back to the configured 5,
		// and telefono is empty because no line number was set.
		assertEquals("cuenta=A001&nom_cuenta=NO+ENCONTRADO&particion=NO+ENCONTRADO&num_part=1&estacion=5"
				+ "&telefono=&zona=3", alarma);
	}

	@Test
	public void respuestaInvalidaOServidorCaidoNoEnvia() {
		configurar();
		// A non-JSON body and, after stop, a refused connection both end with the NO Fue Enviado
		// Toast.
		respuesta = "<html>Error</html>";
		assertEquals("El Mensaje NO Fue Enviado ", panico());
		servidor.stop(0);
		assertEquals("El Mensaje NO Fue Enviado ", panico());
	}

	@Test
	public void panicoSinConfigurarAvisa() {
		assertEquals("No Se Ha Configurado el Servidor Mysql", panico());
	}
}
