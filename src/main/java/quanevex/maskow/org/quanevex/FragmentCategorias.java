/*
 * Builds a fixed, searchable list of message categories and shows it in a vertical RecyclerView.
 * onCreateView inflates the layout and sets up the RecyclerView. onViewCreated then fills
 * categoriaList from string and drawable resources and attaches a CategoriaAdapter. Turning on the
 * options menu makes onCreateOptionsMenu wire a SearchView to this fragment. Each text change runs
 * filter over the full category list and passes the result to the adapter's setFilter, and
 * collapsing the search item passes the full list back.
 */
package quanevex.maskow.org.quanevex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own query listener, so the search callbacks reach categoriaList and categoriaAdapter
 * directly.
 */
public class FragmentCategorias extends Fragment implements SearchView.OnQueryTextListener {

    private RecyclerView recyclerView;
    /**
     * Full category list in insertion order, filled once by initializeList and used as the source
     * for every search.
     */
    private List<Categoria> categoriaList;
    /**
     * Holds the result of the latest search query.
     */
    private List<Categoria> filteredCategoriaList;
    private CategoriaAdapter categoriaAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call the framework never invokes onCreateOptionsMenu, so no search field
        // appears.
        setHasOptionsMenu(true);

        categoriaList = new ArrayList<>();
        filteredCategoriaList = new ArrayList<>();
        // initializeList appends to categoriaList, so the list must exist first. It also reads
        // resources, which needs the fragment attached, as it is at this point in the lifecycle.
        initializeList();
        // From here both fields refer to the same list object, and the list created two lines
        // above is dropped. The first query replaces filteredCategoriaList with a fresh list.
        filteredCategoriaList = categoriaList;
        categoriaAdapter = new CategoriaAdapter(getContext(), categoriaList);
        // recyclerView is already set because the framework calls onCreateView before
        // onViewCreated.
        recyclerView.setAdapter(categoriaAdapter);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        // Declares that content changes do not alter the RecyclerView's own size, so it can skip
        // re-measuring itself on updates.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        // The cast assumes the menu's search item declares an androidx SearchView as its action
        // view.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setQueryHint(getResources().getString(R.string.action_search));
        searchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                // Returning true lets the item expand into the search field; returning false would
                // keep it closed.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Leaving search shows every category again, while filteredCategoriaList keeps the
                // last query's result.
                categoriaAdapter.setFilter(categoriaList);
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submission to the SearchView's default handling, since
        // onQueryTextChange has already filtered the list on each keystroke.
        return false;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        // Each change filters the full list rather than the previous result, so deleting
        // characters widens the result again.
        filteredCategoriaList = filter(categoriaList, newText);
        categoriaAdapter.setFilter(filteredCategoriaList);

        return true;
    }

    /**
     * Case-insensitive substring match on each category's name that keeps list order; both sides
     * use toLowerCase with the default locale. An empty query matches every name, because every
     * string contains "". Example: the query "MO" becomes "mo", so a name "Amor" (lowercased
     * "amor") is kept and "Luto" is not.
     */
    private List<Categoria> filter(final List<Categoria> categorias, final String query) {

        final String lowerCaseQuery = query.toLowerCase();
        final List<Categoria> filteredCategoriaList = new ArrayList<>();

        for (final Categoria categoria : categorias) {

            final String text = categoria.getNome().toLowerCase();

            if (text.contains(lowerCaseQuery)) {

                filteredCategoriaList.add(categoria);
            }
        }

        return filteredCategoriaList;
    }

    /**
     * Appends 19 categories, each with a name from string resources and an image from drawables,
     * in the add order below. It never clears the list, so a second call would append duplicates.
     */
    public void initializeList() {

        Categoria agradecimento = new Categoria();
        agradecimento.setNome(getResources().getString(R.string.cat_agradecimento));
        agradecimento.setNumeroImg(R.drawable.agradecimento);

        Categoria amizade = new Categoria();
        amizade.setNome(getResources().getString(R.string.cat_amizade));
        amizade.setNumeroImg(R.drawable.amizade);

        Categoria amor = new Categoria();
        amor.setNome(getResources().getString(R.string.cat_amor));
        amor.setNumeroImg(R.drawable.amor);

        Categoria aniversario = new Categoria();
        aniversario.setNome(getResources().getString(R.string.cat_aniversario));
        aniversario.setNumeroImg(R.drawable.aniversario);

        Categoria ano_novo = new Categoria();
        ano_novo.setNome(getResources().getString(R.string.cat_ano_novo));
        ano_novo.setNumeroImg(R.drawable.ano_novo);

        Categoria autores = new Categoria();
        autores.setNome(getResources().getString(R.string.cat_autores));
        autores.setNumeroImg(R.drawable.autores);

        Categoria biblicas = new Categoria();
        biblicas.setNome(getResources().getString(R.string.cat_biblicas));
        biblicas.setNumeroImg(R.drawable.biblica);

        Categoria bom_dia = new Categoria();
        bom_dia.setNome(getResources().getString(R.string.cat_bom_dia));
        bom_dia.setNumeroImg(R.drawable.bom_dia);

        Categoria boa_tarde = new Categoria();
        boa_tarde.setNome(getResources().getString(R.string.cat_boa_tarde));
        boa_tarde.setNumeroImg(R.drawable.boa_tarde);

        Categoria boa_noite = new Categoria();
        boa_noite.setNome(getResources().getString(R.string.cat_boa_noite));
        boa_noite.setNumeroImg(R.drawable.boa_noite);

        Categoria dias_semana = new Categoria();
        dias_semana.setNome(getResources().getString(R.string.cat_dias_semana));
        dias_semana.setNumeroImg(R.drawable.dias_semana);

        Categoria engracadas = new Categoria();
        engracadas.setNome(getResources().getString(R.string.cat_engracadas));
        engracadas.setNumeroImg(R.drawable.engracada);

        Categoria familia = new Categoria();
        familia.setNome(getResources().getString(R.string.cat_familia));
        familia.setNumeroImg(R.drawable.familia);

        Categoria indiretas = new Categoria();
        indiretas.setNome(getResources().getString(R.string.cat_indiretas));
        indiretas.setNumeroImg(R.drawable.indiretas);

        Categoria luto = new Categoria();
        luto.setNome(getResources().getString(R.string.cat_luto));
        luto.setNumeroImg(R.drawable.luto);

        Categoria musicas = new Categoria();
        musicas.setNome(getResources().getString(R.string.cat_musicas));
        musicas.setNumeroImg(R.drawable.musicas);

        Categoria motivacao = new Categoria();
        motivacao.setNome(getResources().getString(R.string.cat_motivacao));
        motivacao.setNumeroImg(R.drawable.motivacional);

        Categoria natal = new Categoria();
        natal.setNome(getResources().getString(R.string.cat_natal));
        natal.setNumeroImg(R.drawable.natal);

        Categoria reflexao = new Categoria();
        reflexao.setNome(getResources().getString(R.string.cat_reflexao));
        reflexao.setNumeroImg(R.drawable.reflexao);

        categoriaList.add(agradecimento);
        categoriaList.add(amizade);
        categoriaList.add(amor);
        categoriaList.add(aniversario);
        categoriaList.add(ano_novo);
        categoriaList.add(autores);
        categoriaList.add(biblicas);
        categoriaList.add(bom_dia);
        categoriaList.add(boa_tarde);
        categoriaList.add(boa_noite);
        categoriaList.add(dias_semana);
        categoriaList.add(engracadas);
        categoriaList.add(familia);
        categoriaList.add(indiretas);
        categoriaList.add(luto);
        categoriaList.add(musicas);
        categoriaList.add(motivacao);
        categoriaList.add(natal);
        categoriaList.add(reflexao);
    }
}
