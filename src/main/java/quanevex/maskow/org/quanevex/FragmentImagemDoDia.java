/*
 * Shows one image of the day. It reuses the image stored through SharedPreference while the
 * calendar day is unchanged and otherwise picks a new one at random from Firebase. onCreateView
 * sets up the RecyclerView and a progress dialog, then compares the date of the last stored entry
 * with today by day, month and year. On a match that image is shown at once. Otherwise
 * getImgDatabase reads every category, skips seven by key, picks one image at random, stamps it
 * with the current date, stores it and shows it. onDestroy dismisses the dialog and deletes the
 * folder held in MainActivity.appShareFolder.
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
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;

public class FragmentImagemDoDia extends Fragment {

    /**
     * Root node of the image data; images are read from its "categorias" child.
     */
    public static final String databasePath = "All_Image_Uploads_Database";
    private SharedPreference sharedPreference;
    /**
     * Collects candidate images from the database read and starts empty in each onCreateView.
     */
    private List<Imagem> imagemList;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    private DatabaseReference databaseReference;
    private MaisCompartilhadasAdapter maisCompartilhadasAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) progressDialog.dismiss();
        deleteTempFiles(MainActivity.appShareFolder);
    }

    /**
     * Files are deleted directly and subdirectories are emptied by recursion, with the given entry
     * deleted last, since a directory must be empty to be deleted. Only the result of that last
     * delete is returned.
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


        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.imgs_carregando));
        progressDialog.show();


        // Created here, before the stored image is loaded on the next lines.
        sharedPreference = new SharedPreference();
        imagemList = new ArrayList<>();
        final List<Imagem> imgDoDia = sharedPreference.loadImgDoDia(getContext());

        if (imgDoDia != null && !imgDoDia.isEmpty()) {

            final Date hoje = new Date();
            final DateTime dateTimeHoje = new DateTime(hoje);
            // Only the last entry is read; storeImagemDoDia below is always passed a one-element
            // list.
            final Imagem imgStoradaHoje = imgDoDia.get(imgDoDia.size() - 1);
            // getDataHoje holds the date set when the image was picked, and DateTime interprets it
            // in the default time zone.
            final DateTime dateTimeImgStorada = new DateTime(imgStoradaHoje.getDataHoje());

            // Comparing day, month and year gives a new image once per calendar day, not 24 hours
            // after the last pick. An image picked at 23:50 and reopened at 00:10 the next day
            // gets replaced.
            if (dateTimeHoje.getDayOfMonth() == dateTimeImgStorada.getDayOfMonth()
                    && dateTimeHoje.getMonthOfYear() == dateTimeImgStorada.getMonthOfYear()
                    && dateTimeHoje.getYear() == dateTimeImgStorada.getYear()) {

                final List<Imagem> imagemDoDiaList = new ArrayList<>();
                imagemDoDiaList.add(imgStoradaHoje);

                maisCompartilhadasAdapter = new MaisCompartilhadasAdapter(getContext(), imagemDoDiaList, getActivity());
                recyclerView.setAdapter(maisCompartilhadasAdapter);
                // This path never touches the database, so the dialog closes here.
                progressDialog.dismiss();

            } else {
                getImgDatabase();
            }
        } else {
            getImgDatabase();
        }
        return view;
    }

    private void getImgDatabase() {

        databaseReference = FirebaseDatabase.getInstance().getReference()
                .child(databasePath).child("categorias");

        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {
                // A screen left before the read came back has nothing to show it on.
                if (!isAdded()) return;

                // Each child key is a category name. The keys below are skipped by exact, case-
                // and accent-sensitive comparison, so images from those categories are never
                // picked.
                for (final DataSnapshot child : dataSnapshot.getChildren()) {

                    if (!child.getKey().equals("dias da semana") && !child.getKey().equals("boa tarde") &&
                            !child.getKey().equals("boa noite") && !child.getKey().equals("natal") && !child.getKey().equals("ano novo") &&
                            !child.getKey().equals("aniversário") && !child.getKey().equals("luto")) {

                        for (final DataSnapshot ds : child.getChildren()) {

                            final String nome = (String) ds.child("imageName").getValue();
                            final String numeroImg = (String) ds.child("imageURL").getValue();
                            final Long compartilhamentos = (Long) ds.child("compartilhamentos").getValue();
                            final String categoria = (String) ds.child("categoria").getValue();
                            final Boolean imagemNova = (Boolean) ds.child("imageNova").getValue();

                            final Imagem imagem = new Imagem();

                            imagem.setNome(nome);
                            imagem.setNumeroImg(numeroImg);
                            imagem.setCompartilhamentos(compartilhamentos);
                            imagem.setCategoria(categoria);
                            imagem.setNova(imagemNova);

                            imagemList.add(imagem);

                        }
                    }
                }

                final int size = imagemList.size();
                // Returns an index from 0 to size - 1, each equally likely, across all images of
                // the kept categories.
                final int numero = new Random().nextInt(size);
                final Imagem imagemDoDia = imagemList.get(numero);
                // The next onCreateView compares this date against today to decide whether to
                // reuse this image.
                imagemDoDia.setDataHoje(new Date());
                final List<Imagem> imagemDoDiaList = new ArrayList<>();
                imagemDoDiaList.add(imagemDoDia);
                // Stored before display, so later views on the same day show this image without a
                // database read.
                sharedPreference.storeImagemDoDia(getContext(), imagemDoDiaList);
                maisCompartilhadasAdapter = new MaisCompartilhadasAdapter(getContext(), imagemDoDiaList, getActivity());
                recyclerView.setAdapter(maisCompartilhadasAdapter);
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {
                // On failure nothing is stored or shown, so the next view tries the database
                // again.
                progressDialog.dismiss();
            }
        });
    }
}
