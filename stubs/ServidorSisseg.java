// Stand-in del servidor web SISSEG: los scripts PHP de /sisseg/android/panic/ y su base de datos,
// que aquí no se tienen. Se inicia desde la raíz del proyecto con: java stubs/ServidorSisseg.java <puerto>
// Busca las cuentas en stubs/cuentas.txt (por línea: cuenta,num_part,nom_cuenta,particion,estacion)
// y registra cada alarma escribiéndola como una línea en la consola. Atiende HTTPS con el certificado
// de stubs/servidor.p12 (clave "sisseg", para 127.0.0.1 y localhost), en el que el teléfono debe confiar.
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ServidorSisseg {
	public static void main(String[] args) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream("stubs/servidor.p12"), "sisseg".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "sisseg".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		s.setHttpsConfigurator(new HttpsConfigurator(ssl));
		s.createContext("/sisseg/android/panic/get_product_details.php", t -> {
			Map<String, String> q = form(t.getRequestURI().getRawQuery());
			for (String linea : Files.readAllLines(Paths.get("stubs/cuentas.txt"), UTF_8)) {
				String[] c = linea.split(",");
				if (c[0].equals(q.get("cuenta")) && c[1].equals(q.get("num_part"))) {
					responder(t, "{\"success\":1,\"product\":[{\"nom_cuenta\":" + json(c[2]) + ",\"num_part\":" + json(c[1])
							+ ",\"particion\":" + json(c[3]) + ",\"estacion\":" + Integer.parseInt(c[4]) + "}]}");
					return;
				}
			}
			responder(t, "{\"success\":0,\"message\":\"Cuenta no encontrada\"}");
		});
		s.createContext("/sisseg/android/panic/create_reg.php", t -> {
			Map<String, String> f = form(new String(t.getRequestBody().readAllBytes(), UTF_8));
			if (f.getOrDefault("cuenta", "").isEmpty()) {
				responder(t, "{\"success\":0}");
				return;
			}
			System.out.println("ALARMA " + f);
			responder(t, "{\"success\":1}");
		});
		s.start();
		System.out.println("Servidor SISSEG en el puerto " + s.getAddress().getPort());
	}

	static Map<String, String> form(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		if (s != null) for (String par : s.split("&")) {
			String[] kv = par.split("=", 2);
			m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
		}
		return m;
	}

	static String json(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void responder(HttpExchange t, String r) throws IOException {
		byte[] b = r.getBytes(UTF_8);
		t.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		t.sendResponseHeaders(200, b.length);
		t.getResponseBody().write(b);
		t.close();
	}
}
