/*
 * Checks and requests runtime permissions from a fixed list of four, passing the missing ones
 * between its two static methods through a static field. validaPermissoes must run and return
 * false before requestPermissions, which then asks only for what that check found missing.
 */
package quanevex.maskow.org.quanevex;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class Permissao {
    //Métodos para validar as permissões
    private static String[] novasPermissoes;

    //- Inserir as permissões
    private static String[] permissoesNecessarias = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

        //Verifica se tem ou não permissões necessarias
    public static boolean validaPermissoes(int requestCode, Activity activity){
        // Before Android 6.0 permissions are granted at install, so the check passes at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissoes = new ArrayList<>();

                //Percorre as permissões necessarias
            for(String permissao : permissoesNecessarias){
                Boolean validaPermissao = ContextCompat.checkSelfPermission(activity, permissao) == PackageManager.PERMISSION_GRANTED;
                if(!validaPermissao) listPermissoes.add(permissao);
            }
                        // When all are granted it returns true and leaves novasPermissoes as it
                        // was.
                        if(listPermissoes.isEmpty()) return true;
            //Guarda as permissões que faltam para solicitar depois
            novasPermissoes = new String[listPermissoes.size()];
            listPermissoes.toArray(novasPermissoes);
            return false;
        }

        return true;
    }


    /**
     * Requests whatever novasPermissoes holds, so it relies on an earlier validaPermissoes call
     * that returned false. The result arrives later in the activity's onRequestPermissionsResult
     * with this requestCode.
     */
    public static void requestPermissions(int requestCode, Activity activity){
        //Solicitar permissão
        ActivityCompat.requestPermissions(activity, novasPermissoes, requestCode);
    }
}
