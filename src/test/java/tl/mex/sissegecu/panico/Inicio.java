package tl.mex.sissegecu.panico;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// Arranque de la app bajo Robolectric (el anfitrión): toma la actividad MAIN/LAUNCHER que
// declara el manifiesto, la inicia e imprime el Toast que muestra. No es una prueba: mvn test
// no la toma por su nombre; se corre con "mvn -q test -Dtest=Inicio".
@RunWith(RobolectricTestRunner.class)
public class Inicio {
	@Test
	public void iniciar() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		System.out.println(ShadowToast.getTextOfLatestToast());
	}
}
