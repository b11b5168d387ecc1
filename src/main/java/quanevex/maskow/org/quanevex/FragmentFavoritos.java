/*
 * Shows the user's favourite images by reading every image from Firebase and keeping those whose
 * names match favourites saved through SharedPreference. onCreate creates the SharedPreference
 * helper. onCreateView sets up the RecyclerView, shows a progress dialog, loads the saved
 * favourites and starts a single read of all categories under the database path. When the read
 * returns, the matches are saved back, put into one of four randomly chosen orders, padded with
 * null entries at every fifth index and handed to a FavoritosAdapter. onDestroy dismisses the
 * dialog and deletes the folder held in MainActivity.appShareFolder.
 */
package quanevex.maskow.org.quanevex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class FragmentFavoritos extends Fragment {

    /**
     * Root node of the image data; the read goes to its "categorias" child.
     */
    public static final String databasePath = "All_Image_Uploads_Database";
    private SharedPreference sharedPreference;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private FavoritosAdapter favoritosAdapter;
    private DatabaseReference databaseReference;
    private List<Imagem> imagemList;
    /**
     * Favourites as saved on the device; only the name of each entry is used for matching.
     */
    private List<Imagem> favoriteList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView loads favourites from it.
        sharedPreference = new SharedPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
        // Clears the folder in MainActivity.appShareFolder each time this fragment is destroyed.
        deleteTempFiles(MainActivity.appShareFolder);
    }

    /**
     * Depth-first removal: files are deleted directly, subdirectories are emptied by recursion,
     * and the given entry goes last because a directory can only be deleted once empty. Only the
     * result of that last delete is returned. listFiles gives null for a non-directory or on an
     * I/O error, and then no children are touched.
     */
    private boolean deleteTempFiles(final File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File child : files) {
                    if (child.isDirectory()) {
                        deleteTempFiles(child);
                    } else {
                        child.delete();
                    }
                }
            }
        }
        return file.delete();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);


        // Shown before the read starts and dismissed in both callbacks of the listener below.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.imgs_carregando));
        progressDialog.show();

        imagemList = new ArrayList<>();
        // This empty list is replaced by the one loadFavorites returns.
        favoriteList = new ArrayList<>();

        //Carregar a lista de favoritos totais
        favoriteList = sharedPreference.loadFavorites(getContext());

        // A single-value listener answers once and then detaches, so the list is built one time
        // per view.
        getImgDatabase();

        return view;
    }


    private void getImgDatabase() {
        // Reads two levels under this reference: each child is a category, and each grandchild is
        // an image record with fields imageName, imageURL, compartilhamentos, categoria and
        // imageNova.
        databaseReference = FirebaseDatabase.getInstance().getReference()
                .child(databasePath).child("categorias");

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // A screen left before the read came back has nothing to show it on.
                if (!isAdded()) return;

                for (final DataSnapshot child : dataSnapshot.getChildren()) {

                    for (final DataSnapshot ds : child.getChildren()) {

                        final String nome = (String) ds.child("imageName").getValue();
                        final String numeroImg = (String) ds.child("imageURL").getValue();
                        // Firebase returns whole numbers as Long, hence the cast; a missing field
                        // yields null.
                        final Long compartilhamentos = (Long) ds.child("compartilhamentos").getValue();
                        final String categoria = (String) ds.child("categoria").getValue();
                        final Boolean imagemNova = (Boolean) ds.child("imageNova").getValue();

                        final Imagem imagem = new Imagem();

                        imagem.setNome(nome);
                        imagem.setNumeroImg(numeroImg);
                        imagem.setCompartilhamentos(compartilhamentos);
                        imagem.setCategoria(categoria);
                        imagem.setNova(imagemNova);

                        // imagemList is created in onCreateView, so each new view starts from an
                        // empty list.
                        imagemList.add(imagem);

                    }
                }

                //Filtrar a lista de todas as imagens pela favorita
                final List<Imagem> filteredFavoriteList = new ArrayList<>();

                // An image is added once for each favourite with the same name. The result
                // therefore follows database order, leaves out favourites no longer in the
                // database, and repeats an image whose name is saved more than once.
                for (final Imagem imagem : imagemList) {

                    for (final Imagem favorite : favoriteList) {

                        if (imagem.getNome().equals(favorite.getNome())) {

                            filteredFavoriteList.add(imagem);
                        }
                    }
                }

                //Guarda a lista filtrada de favoritos
                sharedPreference.storeFavorites(getContext(), filteredFavoriteList);

                //ordena a lista de forma aleatória
                sortList(filteredFavoriteList);

                //Insere posições vazias a cada 5 itens

                if (!filteredFavoriteList.isEmpty()) {
                    // Each insert shifts later items right and grows the size, so the loop runs
                    // over the grown list and nulls land at indices 5, 10, 15 and so on. Example:
                    // 12 favourites get nulls at 5 and 10 for a final size of 14. Five favourites
                    // get none, because index 5 is never reached.
                    for (int i = 0; i < filteredFavoriteList.size(); i++) {

                        if (i > 0 && i % 5 == 0) {
                            filteredFavoriteList.add(i, null);
                        }
                    }
                }


                // The adapter receives the list together with its null entries.
                favoritosAdapter = new FavoritosAdapter(getContext(), filteredFavoriteList, getActivity());
                recyclerView.setAdapter(favoritosAdapter);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
                // On a failed or denied read the dialog closes and no adapter is set, so the list
                // stays empty.
                progressDialog.dismiss();
            }
        });

    }

    /**
     * nextInt(4) returns 0 to 3, choosing name ascending, name descending, share count ascending
     * or share count descending. The descending cases sort ascending and then reverse. String
     * compareTo works on character codes, so uppercase names sort before lowercase ones.
     */
    private void sortList(final List<Imagem> list) {

        final Random random = new Random();
        final int numero = random.nextInt(4);
        final Comparator<Imagem> comparatorNome = (valueOne, valueTwo) -> valueOne.getNome().compareTo(valueTwo.getNome());
        final Comparator<Imagem> comparatorCompartilhamentos = (valueOne, valueTwo) -> valueOne.getCompartilhamentos().compareTo(valueTwo.getCompartilhamentos());

        switch (numero) {

            case 0:
                Collections.sort(list, comparatorNome);
                break;
            case 1:
                Collections.sort(list, comparatorNome);
                Collections.reverse(list);
                break;
            case 2:
                Collections.sort(list, comparatorCompartilhamentos);
                break;
            case 3:
                Collections.sort(list, comparatorCompartilhamentos);
                Collections.reverse(list);
        }
    }

}
