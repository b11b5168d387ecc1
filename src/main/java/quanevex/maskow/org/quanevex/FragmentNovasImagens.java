/*
 * Lists the images flagged as new across all categories. onCreateView shows a loading dialog and
 * reads the whole categorias node of Firebase Realtime Database once. The callback walks each
 * category and each record in it, and turns those whose imageNova is true into Imagem objects. It
 * then sorts them in one of four randomly chosen orders, inserts a null entry at every fifth
 * position and hands the list to MaisCompartilhadasAdapter. onDestroy closes the dialog if it is
 * still open and deletes MainActivity's share folder with its contents.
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

public class FragmentNovasImagens extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Same root node as the other image screens; all categories below categorias are read
     * together.
     */
    public static final String databasePath = "All_Image_Uploads_Database";
    /**
     * Created empty in onCreateView, so each new view starts without the records of an earlier
     * read.
     */
    private List<Imagem> imagemList;
    /**
     * The same adapter type the most-shared screen uses, here fed the list of new images.
     */
    private MaisCompartilhadasAdapter maisCompartilhadasAdapter;
    private DatabaseReference databaseReference;
    private ProgressDialog progressDialog;

    public FragmentNovasImagens() {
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
     * Removes files and subfolders depth first and then the folder itself, because File.delete
     * refuses a directory that still has contents. Only the top-level result is returned.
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

        // Reads the parent of all category nodes, so the callback needs one loop for categories
        // and one for the records inside each.
        databaseReference = FirebaseDatabase.getInstance().getReference().child(databasePath)
                .child("categorias");

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A screen left before the read came back has nothing to show it on.
                if (!isAdded()) return;
                for (DataSnapshot pastaCategorias : dataSnapshot.getChildren()) {
                    for (DataSnapshot postSnapshot : pastaCategorias.getChildren()) {
                        // The flag is fetched first because it alone decides whether the record is
                        // built at all.
                        Boolean nova = (Boolean) postSnapshot.child("imageNova").getValue();

                        // Only records flagged as new are kept; one without the flag is not new.
                        // Their other fields are read only after they pass this check.
                        if (Boolean.TRUE.equals(nova)) {
                            String nome = (String) postSnapshot.child("imageName")
                                    .getValue();

                            String numeroImg = (String) postSnapshot.child("imageURL")
                                    .getValue();

                            String categoria = (String) postSnapshot.child("categoria")
                                    .getValue();

                            Long compartilhamentos = (Long) postSnapshot.child("compartilhamentos").getValue();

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

                // Called once the filtering is done, so only kept records are ordered. The order
                // changes at random on every load.
                sortList(imagemList);


                // Nulls go in after sorting. For 7 new images, a single null lands at index 5,
                // giving 5 images, a null and 2 images. A list of five or fewer gets no null.
                if (!imagemList.isEmpty()) {

                    for (int i = 0; i < imagemList.size(); i++) {
                        if (i > 0 && (i % 5 == 0)) {
                            imagemList.add(i, null);
                        }
                    }
                }

                // Receives the list with its null entries and no category, since the list mixes
                // categories.
                maisCompartilhadasAdapter = new MaisCompartilhadasAdapter(getContext(), imagemList, getActivity());

                recyclerView.setAdapter(maisCompartilhadasAdapter);

                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // When the read fails, the dialog is closed and the list gets no adapter.
                progressDialog.dismiss();
            }
        });

        return view;
    }


    /**
     * Chooses name or share count, each ascending or descending, from a value in 0 to 3 that
     * nextInt(4) returns, so one of the four cases always runs. Each descending order is the
     * ascending sort reversed.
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
