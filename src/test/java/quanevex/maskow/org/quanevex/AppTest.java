/*
 * Builds MainActivity under Robolectric on the sample data and checks each screen end to end: the
 * categories and their search, a category's pictures with counts and an ad row, favourites, the
 * picture of the day, most shared, new pictures, sharing, the rating dialog, interstitials,
 * cleanup of the share folder and LikeService. iniciar resets the database singleton and
 * FileProvider's root cache before every test, so writes made by one test do not reach the next.
 * The helpers idle the main looper before reading views, and lista lays the RecyclerView out tall
 * enough for every row to have a view holder. Several tests end by leaving a freshly opened screen
 * before its read returns.
 */
package quanevex.maskow.org.quanevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity activity;

    @Before
    public void iniciar() throws Exception {
        // Each test reads the sample data afresh, as a new run of the app would.
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes the next getInstance build a new database, so the
        // share counts and setValue changes of an earlier test are gone.
        instance.set(null, null);
        // FileProvider keeps its roots for good, but each test has its own files folder.
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // setup() runs the activity through create, start and resume, so the categories fragment
        // is already committed when a test begins.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private RecyclerView lista() {
        // Idling first runs the pending fragment transactions and posted database callbacks, so
        // the list found is the current screen's, already filled.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recyclerView = activity.findViewById(R.id.recyclerView);
        // A 30000-pixel tall area lets all 19 category rows or a whole picture list be laid out at
        // once. With a short area, rows off screen would have no view holder and linha would fail
        // with a NullPointerException.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 30000);
        return recyclerView;
    }

    private View linha(RecyclerView recyclerView, int position) {
        // Returns the row of a position only if lista laid it out; an unlaid position gives a null
        // holder.
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private List<Imagem> imagens(RecyclerView recyclerView) throws Exception {
        // getDeclaredField looks only at the adapter's own class, so this works only for adapters
        // declaring imagemList, the picture lists, and not for CategoriaAdapter.
        Field field = recyclerView.getAdapter().getClass().getDeclaredField("imagemList");
        field.setAccessible(true);
        return (List<Imagem>) field.get(recyclerView.getAdapter());
    }

    private static String contagem(long total) {
        // Mirrors the text the rows show, for example 0 gives "Nenhum compartilhamento", 1 gives
        // "1 compartilhamento" and 250 gives "250 compartilhamentos".
        return total == 0 ? "Nenhum compartilhamento" : total == 1 ? "1 compartilhamento" : total + " compartilhamentos";
    }

    private void concederPermissoes() {
        // Grants both network and both storage permissions; the test for a missing permission
        // grants only the first two.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void compartilhar(int position) {
        // lista() idles and lays out first so the row exists; the idle after the click runs what
        // the share posts, such as the chooser, toasts and dialogs.
        linha(lista(), position).findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves the screen just opened for the categories before its database read comes back. */
    private void sairAntesDaLeitura() {
        // The queued replace runs now, so the new screen starts and begins its read. The switch to
        // the categories also runs at once, with no looper idle between them, so whatever the
        // first screen posted only runs at the final idle, after it was replaced. The assert shows
        // a late result left the categories in place.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(activity).clickMenuItem(R.id.nav_categorias);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCategorias);
    }

    private Imagem imagemNaCategoria(String categoria, String nome) throws Exception {
        // Goes back to the categories first, because callers may be on another screen and
        // abrirCategoria needs the category rows.
        menu(R.id.nav_categorias);
        abrirCategoria(categoria);
        for (Imagem imagem : imagens(lista())) {
            // Null entries stand for the ad row, such as position 5 in a category or in most
            // shared, so they are skipped.
            if (imagem != null && imagem.getNome().equals(nome)) return imagem;
        }
        throw new AssertionError("no picture " + nome);
    }

    private void abrirCategoria(String nome) {
        RecyclerView recyclerView = lista();
        for (int i = 0; i < recyclerView.getAdapter().getItemCount(); i++) {
            if (texto(linha(recyclerView, i), R.id.nomeCategoria).equals(nome)) {
                // The click only queues the FragmentImagens transaction; the caller's next lista()
                // call idles and shows it.
                linha(recyclerView, i).performClick();
                return;
            }
        }
        throw new AssertionError("no category " + nome);
    }

    @Test
    public void abreNasCategorias() {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCategorias);
    }

    @Test
    public void listaAsDezenoveCategoriasEmOrdem() {
        RecyclerView recyclerView = lista();
        // Index 0, index 8 ("Boa Tarde") and the last index 18 ("Reflexão") pin the order of the
        // 19 categories.
        assertEquals(19, recyclerView.getAdapter().getItemCount());
        View primeira = linha(recyclerView, 0);
        assertEquals("Agradecimento", texto(primeira, R.id.nomeCategoria));
        // getCreatedFromResId shows the row's picture was set from the category's drawable
        // resource.
        assertEquals(R.drawable.agradecimento, shadowOf(((android.widget.ImageView) primeira.findViewById(R.id.imgCategoria))
                .getDrawable()).getCreatedFromResId());
        assertEquals("Boa Tarde", texto(linha(recyclerView, 8), R.id.nomeCategoria));
        assertEquals("Reflexão", texto(linha(recyclerView, 18), R.id.nomeCategoria));
    }

    @Test
    public void pesquisaFiltraENoFechamentoVoltaTudo() {
        shadowOf(Looper.getMainLooper()).idle();
        // The search item lives in AppCompat's action bar toolbar, found by R.id.action_bar.
        Toolbar toolbar = activity.findViewById(R.id.action_bar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("BOA", false);
        RecyclerView recyclerView = lista();
        // The upper-case "BOA" still finds two names, so the filter ignores case; "xyz" then
        // empties the list, and collapsing the search brings back all 19.
        assertEquals(2, recyclerView.getAdapter().getItemCount());
        assertEquals("Boa Noite", texto(linha(recyclerView, 1), R.id.nomeCategoria));
        ((SearchView) item.getActionView()).setQuery("xyz", false);
        assertEquals(0, lista().getAdapter().getItemCount());
        item.collapseActionView();
        assertEquals(19, lista().getAdapter().getItemCount());
    }

    @Test
    public void categoriaMostraSuasImagensComContagemEAnuncioEVolta() throws Exception {
        abrirCategoria("Amor");
        RecyclerView recyclerView = lista();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentImagens);
        // 8 rows for "Amor" are 7 pictures plus the banner at position 5, which is why the loop
        // skips i == 5.
        assertEquals(8, recyclerView.getAdapter().getItemCount());
        assertTrue(linha(recyclerView, 5) instanceof com.google.android.gms.ads.AdView);
        List<Imagem> imagens = imagens(recyclerView);
        for (int i = 0; i < 8; i++) {
            if (i == 5) continue;
            assertEquals("Amor", imagens.get(i).getCategoria());
            assertEquals(contagem(imagens.get(i).getCompartilhamentos()), texto(linha(recyclerView, i), R.id.totalCompartilhamentos));
        }
        // Back returns to the categories because the tap on a category put FragmentImagens on the
        // back stack.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FragmentCategorias);
        abrirCategoria("Amor");
        sairAntesDaLeitura();
    }

    @Test
    public void favoritoEntraESaiEApareceNosFavoritos() throws Exception {
        abrirCategoria("Amor");
        RecyclerView recyclerView = lista();
        Imagem imagem = imagens(recyclerView).get(0);
        View coracao = linha(recyclerView, 0).findViewById(R.id.favorite);
        // The heart's tag records the favourite state: "deactive" before the first click, "active"
        // after it.
        assertEquals("deactive", coracao.getTag());
        coracao.performClick();
        assertEquals("active", coracao.getTag());
        assertEquals(imagem.getNome(), new SharedPreference().loadFavorites(activity).get(0).getNome());
        coracao.performClick();
        assertTrue(new SharedPreference().loadFavorites(activity).isEmpty());
        // A third click leaves the picture a favourite, so the favourites screen has exactly one
        // row.
        coracao.performClick();

        menu(R.id.nav_favoritos);
        recyclerView = lista();
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        assertEquals(imagem.getNome(), imagens(recyclerView).get(0).getNome());
        // Removing it from the favourites screen clears storage too, not just the row.
        linha(recyclerView, 0).findViewById(R.id.favorite).performClick();
        assertTrue(new SharedPreference().loadFavorites(activity).isEmpty());
        shadowOf(activity).clickMenuItem(R.id.nav_favoritos);
        sairAntesDaLeitura();
    }

    @Test
    public void favoritosSemImagemNoBancoSaemDaLista() throws Exception {
        Imagem natal = new Imagem();
        natal.setNome("Natal 1");
        natal.setNumeroImg("stubs/sample/storage/imagens/natal_1.png");
        Imagem fantasma = new Imagem();
        fantasma.setNome("Fantasma");
        fantasma.setNumeroImg("stubs/sample/storage/imagens/fantasma.png");
        // "Natal 1" has a record in the sample data while "Fantasma" has none. Opening the
        // favourites drops Fantasma from the screen and from storage, and fills Natal's category
        // from the database.
        new SharedPreference().storeFavorites(activity, java.util.Arrays.asList(fantasma, natal));
        menu(R.id.nav_favoritos);
        List<Imagem> imagens = imagens(lista());
        assertEquals(1, imagens.size());
        assertEquals("Natal", imagens.get(0).getCategoria());
        assertEquals(1, new SharedPreference().loadFavorites(activity).size());
    }

    @Test
    public void imagemDoDiaFicaODiaTodoENoutroDiaMuda() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.nav_imagem_do_dia);
        // Opening the screen once and leaving before its read returns must not stop the next
        // opening from choosing and storing a picture.
        sairAntesDaLeitura();
        menu(R.id.nav_imagem_do_dia);
        RecyclerView recyclerView = lista();
        assertEquals(1, recyclerView.getAdapter().getItemCount());
        String escolhida = imagens(recyclerView).get(0).getNome();
        assertEquals(escolhida, new SharedPreference().loadImgDoDia(activity).get(0).getNome());
        menu(R.id.nav_categorias);
        // Reopening on the same day shows the stored choice again instead of drawing a new one.
        menu(R.id.nav_imagem_do_dia);
        assertEquals(escolhida, imagens(lista()).get(0).getNome());

        // Categories whose pictures the screen must never choose as the picture of the day.
        List<String> deixadas = java.util.Arrays.asList("Dias da Semana", "Boa Tarde", "Boa Noite", "Natal", "Ano Novo", "Aniversário", "Luto");
        for (int i = 0; i < 25; i++) {
            Imagem ontem = new Imagem();
            ontem.setNome("Ontem");
            // A stored date two days back makes the screen draw anew; 25 rounds check that no draw
            // comes from the left-out categories and that each draw is stored.
            ontem.setDataHoje(new java.util.Date(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L));
            new SharedPreference().storeImagemDoDia(activity, java.util.Collections.singletonList(ontem));
            menu(R.id.nav_categorias);
            menu(R.id.nav_imagem_do_dia);
            Imagem nova = imagens(lista()).get(0);
            assertFalse(nova.getCategoria(), deixadas.contains(nova.getCategoria()));
            assertEquals(nova.getNome(), new SharedPreference().loadImgDoDia(activity).get(0).getNome());
        }
    }

    @Test
    public void maisCompartilhadasTemCemOuMaisEmOrdemDecrescente() throws Exception {
        menu(R.id.nav_mais_compartilhadas);
        RecyclerView recyclerView = lista();
        List<Imagem> imagens = imagens(recyclerView);
        // 10 entries are 9 pictures plus the ad slot at index 5. The loop checks that each has at
        // least 100 shares and no more than the one above it, and the top one has 250.
        assertEquals(10, imagens.size());
        assertNull(imagens.get(5));
        long anterior = Long.MAX_VALUE;
        for (Imagem imagem : imagens) {
            if (imagem == null) continue;
            assertTrue(imagem.getCompartilhamentos() >= 100 && imagem.getCompartilhamentos() <= anterior);
            anterior = imagem.getCompartilhamentos();
        }
        assertEquals("250 compartilhamentos", texto(linha(recyclerView, 0), R.id.totalCompartilhamentos));
        shadowOf(activity).clickMenuItem(R.id.nav_mais_compartilhadas);
        sairAntesDaLeitura();
    }

    @Test
    public void novasImagensSoAsMarcadasComoNovas() throws Exception {
        // A record without imageNova is not a new one.
        FirebaseDatabase.getInstance().getReference().child("All_Image_Uploads_Database").child("categorias").child("agradecimento")
                .child("img01").child("imageNova").setValue(null);
        // With img01's imageNova removed, every picture listed must still have getNova() true, so
        // a record without the flag is left out.
        menu(R.id.nav_novas_imagens);
        List<Imagem> imagens = imagens(lista());
        assertEquals(10, imagens.size());
        for (Imagem imagem : imagens) {
            assertTrue(imagem == null || imagem.getNova());
        }
        shadowOf(activity).clickMenuItem(R.id.nav_novas_imagens);
        sairAntesDaLeitura();
    }

    @Test
    public void compartilharEnviaPorFileProviderEContaNaTelaENoBanco() throws Exception {
        concederPermissoes();
        abrirCategoria("Amor");
        Imagem imagem = imagens(lista()).get(0);
        long antes = imagem.getCompartilhamentos();
        compartilhar(0);
        // The share starts a chooser, and the intent wrapped inside it carries the picture's uri
        // in EXTRA_STREAM.
        Intent escolha = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        Uri uri = ((Intent) escolha.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("quanevex.maskow.org.quanevex.fileprovider", uri.getAuthority());
        // The shared file is the picture's bytes copied into appShareFolder under the uri's last
        // path segment; getNumeroImg is a file path in the sample data.
        assertArrayEquals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(imagem.getNumeroImg())),
                java.nio.file.Files.readAllBytes(new java.io.File(MainActivity.appShareFolder, uri.getLastPathSegment()).toPath()));
        assertEquals(contagem(antes + 1), texto(linha(lista(), 0), R.id.totalCompartilhamentos));
        // Reopening the category reads the count from the database, so the +1 was written there
        // and not only to the row.
        assertEquals(antes + 1, (long) imagemNaCategoria("Amor", imagem.getNome()).getCompartilhamentos());
    }

    @Test
    public void compartilharSemPermissaoPedeAsQueFaltam() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        abrirCategoria("Natal");
        compartilhar(0);
        // Only the two storage permissions missing from the grant are asked for, with request code
        // 1. Robolectric records the request as a started activity, and no chooser follows it.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(java.util.Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void compartilharSemOArquivoAvisaDoErro() {
        FirebaseDatabase.getInstance().getReference().child("All_Image_Uploads_Database").child("categorias").child("natal")
                .child("img34").child("imageURL").setValue("stubs/sample/storage/imagens/fantasma.png");
        concederPermissoes();
        abrirCategoria("Natal");
        compartilhar(0);
        assertEquals("Ocorreu um erro ao compartilhar essa imagem", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void compartilharNasOutrasListasContaNoBanco() throws Exception {
        concederPermissoes();
        menu(R.id.nav_mais_compartilhadas);
        Imagem imagem = imagens(lista()).get(0);
        long antes = imagem.getCompartilhamentos();
        compartilhar(0);
        assertEquals(contagem(antes + 1), texto(linha(lista(), 0), R.id.totalCompartilhamentos));
        new SharedPreference().addFavorite(activity, imagem);
        menu(R.id.nav_favoritos);
        compartilhar(0);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // One share from most shared and one from favourites add up to antes + 2 in the database.
        assertEquals(antes + 2, (long) imagemNaCategoria(imagem.getCategoria(), imagem.getNome()).getCompartilhamentos());
    }

    @Test
    public void pesquisaDeAvaliacaoNoDecimoPrimeiroCompartilhamento() {
        concederPermissoes();
        abrirCategoria("Amor");
        for (int i = 0; i < 10; i++) {
            compartilhar(0);
        }
        // No rating dialog shows for the first 10 shares; the 11th brings it up.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        compartilhar(0);
        androidx.appcompat.app.AlertDialog pesquisa = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pesq_texto), ((TextView) pesquisa.findViewById(android.R.id.message)).getText().toString());
        // The negative answer opens a second dialog; its positive button opens the app's store
        // page and stores AVALIOU as true.
        pesquisa.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog chateado = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pesq_texto2), ((TextView) chateado.findViewById(android.R.id.message)).getText().toString());
        // Clears the chooser intents of the 11 shares, so the next started activity is the store
        // page.
        shadowOf(activity).clearNextStartedActivities();
        chateado.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.getSharedPreferences(SharedPreference.PREFS_NAME, 0).getBoolean("AVALIOU", false));
    }

    @Test
    public void intersticialACadaCincoCompartilhamentos() {
        concederPermissoes();
        abrirCategoria("Amor");
        for (int i = 0; i < 4; i++) {
            compartilhar(0);
        }
        // After 4 shares nothing has logged under "InterstitialAd"; the 5th share logs exactly one
        // interstitial.
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        compartilhar(0);
        assertEquals(1, org.robolectric.shadows.ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void sairDeUmaListaApagaAPastaDeCompartilhadas() throws Exception {
        abrirCategoria("Bom Dia");
        lista();
        // A file in the share folder proves that leaving the list for the favourites deletes the
        // whole folder, not just its files.
        assertTrue(new java.io.File(MainActivity.appShareFolder, "share_image_1.png").createNewFile());
        menu(R.id.nav_favoritos);
        assertFalse(MainActivity.appShareFolder.exists());
        // The menu choice emptied the back stack, so Back finishes the activity instead of
        // returning to "Bom Dia".
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().size() <= 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void likeServiceIniciaERecusaLigacao() throws Exception {
        android.content.ComponentName nome = new android.content.ComponentName(activity, LikeService.class);
        // The service must be declared in the manifest; it starts and refuses binding by returning
        // null from onBind.
        assertNotNull(activity.getPackageManager().getServiceInfo(nome, 0));
        LikeService service = Robolectric.buildService(LikeService.class).create().startCommand(0, 1).get();
        assertNull(service.onBind(new Intent().setComponent(nome)));
    }
}
