/*
 * Lists the most shared images across all categories. onCreateView shows a loading dialog and
 * reads the whole categorias node of Firebase Realtime Database once. The callback walks each
 * category and each record in it, and keeps those with more than 99 shares as Imagem objects. It
 * then orders them from most to least shared, inserts a null entry at every fifth position and
 * hands the list to MaisCompartilhadasAdapter. onDestroy closes the dialog if it is still open and
 * deletes MainActivity's share folder with its contents.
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

public class FragmentMaisCompartilhadas extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Same root node as the per-category screen; here every category below categorias is read in
     * one go.
     */
    public static final String databasePath = "All_Image_Uploads_Database";
    /**
     * Created empty in onCreateView and filled by the read callback, so building the view again
     * starts a new list.
     */
    private List<Imagem> imagemList;
    private MaisCompartilhadasAdapter maisCompartilhadasAdapter;
    private DatabaseReference databaseReference;
    private ProgressDialog progressDialog;

    public FragmentMaisCompartilhadas() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
        deleteTempFiles(MainActivity.appShareFolder);
    }

    /**
     * Empties the folder depth first and then removes it, since a directory can only be deleted
     * once it is empty. The returned value reflects only the top-level delete.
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

        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.imgs_carregando));
        progressDialog.show();
        imagemList = new ArrayList<>();

        // Points at the parent of all category nodes, so the snapshot has two levels: category
        // nodes, then the image records inside each.
        databaseReference = FirebaseDatabase.getInstance().getReference().child(databasePath)
                .child("categorias");

        // Reads once. The dialog is dismissed in both callbacks, or in onDestroy if the screen goes first.
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A screen left before the read came back has nothing to show it on.
                if (!isAdded()) return;
                for (DataSnapshot pastaCategorias : dataSnapshot.getChildren()) {
                    for (DataSnapshot postSnapshot : pastaCategorias.getChildren()) {
                        // Read before the other fields because it alone decides whether the record
                        // is kept.
                        Long compartilhamentos = (Long) postSnapshot.child("compartilhamentos").getValue();

                        // The threshold is strict: a record with exactly 99 shares is left out,
                        // and one with 100 is kept.
                        if (compartilhamentos > 99) {
                            String nome = (String) postSnapshot.child("imageName")
                                    .getValue();

                            String numeroImg = (String) postSnapshot.child("imageURL")
                                    .getValue();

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
                    }
                }

                // Sorted before the nulls are inserted, because the comparator reads each
                // element's share count.
                sortList(imagemList);

                // Every index from 5 on that is a multiple of five receives a null while the list
                // grows. For 11 images, nulls land at 5 and 10, giving 5 images, a null, 4 images,
                // a null and 2 images.
                if (!imagemList.isEmpty()) {
                    for (int i = 0; i < imagemList.size(); i++) {
                        if (i > 0 && (i % 5 == 0)) {
                            imagemList.add(i, null);
                        }
                    }
                }

                // The adapter takes no category here, because the list mixes records from every
                // category.
                maisCompartilhadasAdapter = new MaisCompartilhadasAdapter(getContext(), imagemList, getActivity());
                recyclerView.setAdapter(maisCompartilhadasAdapter);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read leaves the list without an adapter; only the loading dialog is
                // closed.
                progressDialog.dismiss();
            }
        });
        return view;
    }

    /**
     * Sorts ascending by share count and then reverses, so the highest comes first. For counts of
     * 340, 120 and 150 the result is 340, 150, 120.
     */
    private void sortList(List<Imagem> imagemList) {
        Comparator<Imagem> comparar = (imagem1, imagem2) ->
                imagem1.getCompartilhamentos().compareTo(imagem2.getCompartilhamentos());

        Collections.sort(imagemList, comparar);
        Collections.reverse(imagemList);
    }
}
