/*
 * Shows the images of one category in a vertical list. onCreate takes the category from the
 * fragment arguments. onCreateView builds the list, shows a loading dialog and reads that
 * category's node from Firebase Realtime Database once. The read callback turns each child record
 * into an Imagem, sorts the list in one of four randomly chosen orders, inserts a null entry at
 * every fifth position and hands the result to ImagemAdapter. onDestroy closes the dialog if it is
 * still open and deletes MainActivity's share folder along with everything in it.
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

public class FragmentImagens extends Fragment {

    /**
     * Comes from the "categoria" argument and stays null if the fragment was created without
     * arguments. It selects the database node and is also passed to the adapter.
     */
    private String categoria;
    private RecyclerView recyclerView;
    /**
     * Root node under which images are stored, grouped as categorias, then the category in lower
     * case, then one child per record.
     */
    public final static String Database_Path = "All_Image_Uploads_Database";
    /**
     * Rebuilt from scratch on each completed read, so a later read replaces the list rather than
     * appending to it.
     */
    private List<Imagem> imagemList;
    private ImagemAdapter imagemAdapter;
    private DatabaseReference databaseReference;
    private ProgressDialog progressDialog;

    public FragmentImagens() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Must run before onCreateView, which lowercases this value to build the database
            // path.
            categoria = getArguments().getString("categoria");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
        deleteTempFiles(MainActivity.appShareFolder);
    }

    /**
     * Deletes the folder's files first, recursing into subfolders, and then the folder itself,
     * because File.delete removes a directory only when it is empty. The returned value is only
     * that of the final delete, and the per-child results are discarded. A path that does not
     * exist is not a directory and simply yields false.
     */
    private boolean deleteTempFiles(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) { // previne possível nullpointer
                for (File child : files) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Created anew each time the view is built; it is closed by either read callback or by
        // onDestroy.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.imgs_carregando));
        progressDialog.show();


        // For a category "Viagens" this resolves to All_Image_Uploads_Database/categorias/viagens,
        // so the node name does not depend on how the argument was capitalised.
        databaseReference = FirebaseDatabase.getInstance().getReference().child(Database_Path)
                .child("categorias").child(categoria.toLowerCase());

        // A single-value listener fires once with the whole node and is then removed, so later
        // changes in the database do not refresh this list.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A screen left before the read came back has nothing to show it on.
                if (!isAdded()) return;
                imagemList = new ArrayList<>();

                // Each child is one image record. Fields are read by key and cast to the types the
                // database returns for them, and a missing key gives null.
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    String nome = (String) postSnapshot.child("imageName")
                            .getValue();

                    String numeroImg = (String) postSnapshot.child("imageURL")
                            .getValue();

                    // Whole numbers come back from the database as Long, hence the cast to Long
                    // rather than Integer.
                    Long compartilhamentos = (Long) postSnapshot.child("compartilhamentos")
                            .getValue();

                    // This local shadows the field of the same name only inside the loop; the
                    // adapter call below still receives the fragment's category.
                    String categoria = (String) postSnapshot.child("categoria")
                            .getValue();

                    Boolean nova = (Boolean) postSnapshot.child("imageNova")
                            .getValue();

                    Imagem imagem = new Imagem();
                    imagem.setNome(nome);
                    imagem.setNumeroImg(numeroImg);
                    imagem.setCompartilhamentos(compartilhamentos);
                    imagem.setCategoria(categoria);
                    imagem.setNova(nova);

                    imagemList.add(imagem);
                }

                // Sorting happens before the null entries go in, because the comparators call
                // getters on every element.
                sortList(imagemList);

                // The list grows as it is walked, so each inserted null shifts later items down.
                // With 12 images, a null goes in at index 5 (size 13), then at index 10 (size 14),
                // and the loop stops at 14. That leaves 5 images, a null, 4 images, a null and 3
                // images. A list of five items or fewer gets no null.
                for (int i = 0; i < imagemList.size(); i++) {
                    if (i > 0 && (i % 5 == 0)) {
                        imagemList.add(i, null);
                    }
                }

                // Passes the category the fragment was opened with, not that of any single record.
                imagemAdapter = new ImagemAdapter(getContext(), imagemList, categoria, getActivity());
                recyclerView.setAdapter(imagemAdapter);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // On a failed or denied read no adapter is set and only the dialog is closed.
                progressDialog.dismiss();
            }
        });


        return view;
    }

    /**
     * Picks one of four orders on every load: name ascending, name descending, share count
     * ascending or share count descending. nextInt(4) returns 0 to 3, so every switch case is
     * reachable and the list is always sorted one of these ways. Each descending order comes from
     * reversing an ascending sort, so equal items appear in the reverse of their stable ascending
     * order.
     */
    private void sortList(List<Imagem> imagemList) {
        Random random = new Random();
        int randomNum = random.nextInt(4);
        Comparator<Imagem> compararPorNome = (imagem1, imagem2) ->
                imagem1.getNome().compareTo(imagem2.getNome());
        Comparator<Imagem> compararPorCompart = (imagem1, imagem2) ->
                imagem1.getCompartilhamentos().compareTo(imagem2.getCompartilhamentos());

        switch (randomNum) {
            case 0:
                Collections.sort(imagemList, compararPorNome);
                break;
            case 1:
                Collections.sort(imagemList, compararPorNome);
                Collections.reverse(imagemList);
                break;
            case 2:
                Collections.sort(imagemList, compararPorCompart);
                break;
            case 3:
                Collections.sort(imagemList, compararPorCompart);
                Collections.reverse(imagemList);
                break;
        }
    }
}
