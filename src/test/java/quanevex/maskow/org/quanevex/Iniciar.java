package quanevex.maskow.org.quanevex;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (not part of the test suite): opens MainActivity in its host, Robolectric, with the
 * sample data, on a screen tall enough for the 19 categories, prints the texts on its screen and
 * writes a PNG of the window to target/tela.png, once the rows' pictures are in. -Dtela=nav_favoritos (or another menu item's id)
 * opens that screen from the menu first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1300dp")
public class Iniciar {

    @Test
    public void iniciar() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        String tela = System.getProperty("tela");
        if (tela != null) {
            shadowOf(activity).clickMenuItem(activity.getResources().getIdentifier(tela, "id", activity.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
        }
        View janela = activity.getWindow().getDecorView();
        // Glide loads the pictures on its own threads: idle until the rows show them (at most 10 s).
        for (int i = 0; i < 100 && !imagensCarregadas(janela); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        imprimirTextos(janela);
        Bitmap bitmap = Bitmap.createBitmap(janela.getWidth(), janela.getHeight(), Bitmap.Config.ARGB_8888);
        janela.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/tela.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("PNG: target/tela.png");
    }

    private boolean imagensCarregadas(View view) {
        if (view instanceof ImageView && view.getId() == R.id.imageView && view.isShown()) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (!imagensCarregadas(((ViewGroup) view).getChildAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private void imprimirTextos(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimirTextos(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
