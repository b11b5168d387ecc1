/*
 * Persists two lists of Imagem in one private preferences file: the favorites and the image of the
 * day, each as a Gson JSON array under its own key. Each store call rewrites the whole list with a
 * synchronous commit. addFavorite and removeFavorite load the list, change it and store it back.
 */
package quanevex.maskow.org.quanevex;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SharedPreference {
    public static final String PREFS_NAME = "IMAGESFRASES_APP";
    public static final String FAVORITES = "Favorite";
    public static final String IMG_DO_DIA = "ImagemDoDia";
    public static final boolean AVALIOU = true;

    //Criar Favoritos
    public void storeFavorites(Context context, List<Imagem> favorites) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        String jsonFavorites = gson.toJson(favorites);
        editor.putString(FAVORITES, jsonFavorites);
        editor.commit();
    }

    //Carregar Favoritos
    public ArrayList<Imagem> loadFavorites(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<Imagem> favorites;
        // An absent key gives an empty list, so callers never get null from this method.
        if (settings.contains(FAVORITES)) {
            String jsonFavorites = settings.getString(FAVORITES, null);
            Gson gson = new Gson();
            Imagem[] favoriteItems = gson.fromJson(jsonFavorites, Imagem[].class);
            // The fixed-size list from Arrays.asList is copied into an ArrayList so callers can
            // add and remove entries.
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<Imagem>(favorites);
        } else {
            return new ArrayList<>();
        }

        return (ArrayList<Imagem>) favorites;
    }

    //Insere imagem do dia
    public void storeImagemDoDia(Context context, List<Imagem> imgDoDia) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();

        String jsonFavorites = gson.toJson(imgDoDia);
        editor.putString(IMG_DO_DIA, jsonFavorites);
        editor.commit();
    }

    //Carrega imagem do dia
    public ArrayList<Imagem> loadImgDoDia(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        List<Imagem> imgDodia;
        // Unlike loadFavorites, an absent key returns null here.
        if (settings.contains(IMG_DO_DIA)) {
            String jsonFavorites = settings.getString(IMG_DO_DIA, null);
            Gson gson = new Gson();
            Imagem[] favoriteItems = gson.fromJson(jsonFavorites, Imagem[].class);
            imgDodia = Arrays.asList(favoriteItems);
            imgDodia = new ArrayList<Imagem>(imgDodia);
        } else {
            return null;
        }

        return (ArrayList<Imagem>) imgDodia;
    }

    public void addFavorite(Context context, Imagem imagem) {
        List<Imagem> favorites = loadFavorites(context);
        if (favorites == null)
            favorites = new ArrayList<Imagem>();

        // Appends without checking for an equal entry, so adding the same image twice stores it
        // twice.
        favorites.add(imagem);
        storeFavorites(context, favorites);
    }

    //Remover imagem favoritas
    public void removeFavorite(Context context, Imagem imagem) {
        ArrayList<Imagem> favorites = loadFavorites(context);
        if (favorites != null) {
            // Removes only the first entry equal to the image by Imagem.equals, then saves. If
            // none matches, the list is stored unchanged.
            favorites.remove(imagem);
            storeFavorites(context, favorites);
        }
    }
}
