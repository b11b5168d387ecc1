/*
 * Keeps one screen at a time in R.id.container. onCreate stores the app's external pictures folder
 * in the static appShareFolder before any fragment is shown. It then opens the categories only on
 * a fresh start, because after recreation the fragment manager restores the previous screen
 * itself. Each menu choice goes through mostrarFragment, which empties the back stack before
 * replacing the container, so Back from a screen picked in the menu leaves the activity instead of
 * returning to an earlier screen.
 */
package quanevex.maskow.org.quanevex;

import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

/**
 * Hosts the screens in one container, opening on the categories; the options menu switches
 * between the five screens, leaving a category's pictures first.
 */
public class MainActivity extends AppCompatActivity {

    // The adapters save the pictures they share here; the list screens delete it when destroyed.
    public static File appShareFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the first fragment exists, so the adapters and list screens see a folder from
        // the start; being static, it outlives a single activity instance.
        appShareFolder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        setContentView(R.layout.activity_main);

        if (savedInstanceState == null) {
            mostrarFragment(new FragmentCategorias());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.navegacao, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_categorias:
                mostrarFragment(new FragmentCategorias());
                return true;
            case R.id.nav_favoritos:
                mostrarFragment(new FragmentFavoritos());
                return true;
            case R.id.nav_imagem_do_dia:
                mostrarFragment(new FragmentImagemDoDia());
                return true;
            case R.id.nav_mais_compartilhadas:
                mostrarFragment(new FragmentMaisCompartilhadas());
                return true;
            case R.id.nav_novas_imagens:
                mostrarFragment(new FragmentNovasImagens());
                return true;
            default:
                // Items not handled here, such as the search item, go to the superclass, which
                // returns false for them.
                return super.onOptionsItemSelected(item);
        }
    }

    private void mostrarFragment(Fragment fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. An open category's pictures
        // are dropped first, and the replace that follows is not added to the stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
