/*
 * Feeds a RecyclerView of shareable images, with share counters and favorite toggles, and puts an
 * ad row at every fifth position from five on. Binding formats each image's share count, loads its
 * picture with Glide and wires two buttons. Share downloads the file from Firebase Storage, hands
 * it to the system chooser and raises the count both in the Realtime Database and locally.
 * Favorite moves the image in and out of the SharedPreference-backed list. Share clicks also drive
 * two per-adapter counters that trigger a rating dialog and an interstitial ad.
 */
package quanevex.maskow.org.quanevex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class MaisCompartilhadasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Counts granted shares since the last rating-dialog check. When it exceeds 10, on the
     * eleventh share, the dialog is offered and the count goes back to 0. It is held in memory
     * only, so a new adapter starts from zero.
     */
    private int cliquesPesqSatisf = 0;
    /**
     * Counts granted shares toward the next interstitial. The fifth share makes it exceed 4, which
     * shows the ad and resets the count.
     */
    private int cliques = 0;
    private static final int DEFAULT_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;
    private List<Imagem> imagemList;
    private Context context;
    /**
     * Each share click sets this to the image's Storage location, and shareDownloadImagem reads it
     * later, so the latest click decides which file is downloaded.
     */
    private StorageReference storageReference;
    private SharedPreference sharedPreference;
    private InterstitialAd mInterstitialAd;
    private static final String databasePath = "All_Image_Uploads_Database";
    private DatabaseReference databaseReference;
    /**
     * The share click creates and shows this dialog. shareDownloadImagem dismisses it when
     * permission is refused, when the download succeeds or when it fails. A second click before
     * completion replaces the reference.
     */
    private ProgressDialog progressDialog;
    private Activity activity;

    public MaisCompartilhadasAdapter(Context mContext, List<Imagem> imagemList, Activity activity) {
        this.context = mContext;
        this.imagemList = imagemList;
        this.activity = activity;
        sharedPreference = new SharedPreference();
        // Starts loading the first interstitial at construction, so one may be ready by the fifth
        // share.
        loadIntAdd();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView totalCompartilhamentos;
        public ImageView imageView;
        public ImageButton share, favorite;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            totalCompartilhamentos = view.findViewById(R.id.totalCompartilhamentos);
            imageView = view.findViewById(R.id.imageView);
            share = view.findViewById(R.id.share);
            favorite = view.findViewById(R.id.favorite);
            // Binding overwrites this holder tag with "active" or "deactive", and the favorite
            // click listener reads that tag as the toggle state.
            favorite.setTag(this);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private final AdView mNativeAd;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            mNativeAd = itemView.findViewById(R.id.nativeAd);

            // The ad request is made once, when the holder is created. A recycled holder keeps the
            // ad it already loaded, and binding does nothing to it.
            AdRequest adRequest = new AdRequest.Builder().build();
            mNativeAd.loadAd(adRequest);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any view type other than the ad type, including the default returned by the superclass,
        // gets the image row layout.
        if (viewType != NATIVE_AD_VIEW_TYPE) {
            View itemView = inflater.inflate(R.layout.layout_mais_compartilhadas, parent, false);
            return new MyViewHolder(itemView);
        }else {
            View itemView = inflater.inflate(R.layout.list_item_native_ad, parent, false);
            return new NativeAdViewHolder(itemView);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad rows fall to the else branch and are left as created; their list entry at that
        // position is not read.
        if (holder instanceof MyViewHolder) {
            final Imagem imagem = imagemList.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            //Validar os compartilhamentos
            String totalComp = "Nenhum compartilhamento";
            // Picks the label by count: 0 or less keeps "Nenhum compartilhamento", 1 gives "1
            // compartilhamento", and 1500 gives "1,500 compartilhamentos" or similar, since the
            // grouping follows the default locale.
            if (imagem.getCompartilhamentos() > 1) {
                totalComp = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamentos";
            } else if (imagem.getCompartilhamentos() == 1) {
                totalComp = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamento";
            }
            myViewHolder.totalCompartilhamentos.setText(totalComp);

            //Carregar a imagem
            myViewHolder.progressBar.setVisibility(View.VISIBLE);
            // The listener hides the spinner whether loading succeeds or fails. Returning false
            // from both callbacks lets Glide go on with its normal handling of the image or the
            // error.
            Glide.with(context).load(imagem.getNumeroImg()).fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            myViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            myViewHolder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(myViewHolder.imageView);

            //Compartilhar imagem
            myViewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Shows a loading dialog and keeps it in the field, so the download callbacks
                    // in shareDownloadImagem can dismiss it.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.imgs_carregando));
                    progressDialog.show();

                    //Baixar imagem
                    // Must be assigned before shareDownloadImagem, which downloads from this field
                    // rather than from its arguments.
                    storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imagem.getNumeroImg());
                    Uri file = Uri.fromFile(new File(storageReference.getPath()));
                    shareDownloadImagem(file, MainActivity.appShareFolder);

                    // Finds the image's record under the lowercased category node by matching
                    // imageName to the image name, and adds one to compartilhamentos for each
                    // match. With no match nothing is written. This runs even when missing
                    // permissions block the download.
                    databaseReference = FirebaseDatabase.getInstance().getReference().child(databasePath).child("categorias")
                            .child(imagem.getCategoria().toLowerCase());
                    databaseReference.orderByChild("imageName").equalTo(imagem.getNome()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            for (DataSnapshot postSnapshot:snapshot.getChildren()) {
                                // Reads the stored count and writes back the count plus one; for
                                // example, 41 becomes 42.
                                Long compart = postSnapshot.child("compartilhamentos").getValue(Long.class) + 1;
                                postSnapshot.child("compartilhamentos").getRef().setValue(compart);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                             System.out.println("onCancelled");
                        }
                    });

                    // Updates the local copy at once, without waiting for the database write, and
                    // rebinds the row so its label shows the new count.
                    imagem.setCompartilhamentos(imagem.getCompartilhamentos() + 1L);
                    notifyItemChanged(position);
                }
            });

            //Favoritos
            if (checkFavoriteItem(imagem)) {
                // The heart icon and the tag are both set from the stored favorites on every bind,
                // so a recycled row never keeps the previous image's state.
                myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);
                myViewHolder.favorite.setTag("active");
            } else {
                myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);
                myViewHolder.favorite.setTag("deactive");
            }

            // Uses the tag as the current state. "deactive" adds the image to the stored
            // favorites, switches to the filled heart and shows a toast. Any other tag removes the
            // image and switches the icon back without a toast.
            myViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Se o item atual não está marcado como favorito
                    if (myViewHolder.favorite.getTag().toString().equalsIgnoreCase("deactive")) {
                        sharedPreference.addFavorite(context, imagem);
                        myViewHolder.favorite.setTag("active");
                        myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);
                        Toast.makeText(context, "Imagem adicionada nos favoritos", Toast.LENGTH_SHORT).show();
                    } else {
                        sharedPreference.removeFavorite(context, imagem);
                        myViewHolder.favorite.setTag("deactive");
                        myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);
                    }
                }
            });
        }else {
            return;
        }
    }

    /**
     * Downloads the image from the Storage reference held in the field into a new app-specific
     * file, then opens the system share chooser for it. The click counters advance only when
     * permissions are granted. The rating-dialog and interstitial checks run right after the
     * download starts, not after it ends.
     */
    private void shareDownloadImagem(Uri file, final File pathFolder) {

        //verificar se há permissões liberadas, se não estiver libera no usuário
        if (!Permissao.validaPermissoes(1, activity)) {
            // With permissions missing, the request is sent and the dialog dismissed. Nothing is
            // downloaded, so the user must tap share again after granting.
            Permissao.requestPermissions(1, activity);
            progressDialog.dismiss();
        } else {

            cliques++;
            cliquesPesqSatisf++;

            // The timestamped name, share_image_<millis>.png in the app's external Pictures
            // folder, makes each share write its own new file rather than reuse one.
            final File imageFile = new File(context.getExternalFilesDir(
                    Environment.DIRECTORY_PICTURES),
                    "share_image_" + System.currentTimeMillis() + ".png");

            storageReference.getFile(imageFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    progressDialog.dismiss();

                    //Compartilhar imagem
                    Uri uri = FileProvider.getUriForFile(context,
                            "quanevex.maskow.org.quanevex.fileprovider",
                            imageFile);

                    // The FileProvider content Uri lets the receiving app read a file in this
                    // app's storage. ACTION_SEND with EXTRA_STREAM and a wildcard image type lets
                    // any app that accepts images appear in the chooser.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(share, context.getResources().getText(R.string.action_share_img)));

                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            progressDialog.dismiss();
                            e.printStackTrace();
                            Toast.makeText(context, "Ocorreu um erro ao compartilhar essa imagem", Toast.LENGTH_LONG).show();
                        }
                    });
            // The counter is checked after incrementing, so the 11th, 22nd and later granted
            // shares offer the rating dialog. That dialog itself shows only if the user has not
            // rated yet.
            if (cliquesPesqSatisf > 10) {
                dialogPesquisaSatisfacao(); //Chama a caixa de dialogo
                cliquesPesqSatisf = 0;
            }
            // Every fifth granted share shows the interstitial, if one is loaded, and then
            // requests the next one.
            if (cliques > 4) {
                showIntAdd();
                loadIntAdd();
                cliques = 0;
            }
        }
    }

    // Pesquisa de satisfação usando dialogo
    private void dialogPesquisaSatisfacao() {
        // Uses the same preferences file as the favorites; the "AVALIOU" key records whether the
        // user accepted to rate.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);
        // A one-element array lets the anonymous button listeners change the flag; a plain local
        // could not be changed, because it must be effectively final.
        final boolean[] avaliou = {sharedPreferences.getBoolean("AVALIOU", false)};

        if (!avaliou[0]) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.action_avaliar);
            builder.setMessage(R.string.pesq_texto);
            builder.setIcon(R.mipmap.ic_icone2);
            // Accepting opens the store listing and stores the flag with a synchronous commit, so
            // later checks skip the dialog.
            builder.setPositiveButton(R.string.pesq_avaliar, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button
                    rateApp();
                    avaliou[0] = true;
                    editor.putBoolean("AVALIOU", avaliou[0]);
                    editor.commit();
                }
            });
            builder.setNegativeButton(R.string.pesq_agora_nao, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User cancelled the dialog
                    dialog.cancel();
                    // Declining closes this dialog and opens a second, more insistent one.
                    dialogChateado();
                }
            });
            builder.show();
        }
    }

    /**
     * Second chance after a refusal. Accepting does the same as in dialogPesquisaSatisfacao and
     * adds a thank-you toast. Refusing only shows a toast and leaves the flag false, so the first
     * dialog returns at the next eleventh share.
     */
    private void dialogChateado() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);
        final boolean[] avaliou = {sharedPreferences.getBoolean("AVALIOU", false)};

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_avaliar);
        builder.setMessage(R.string.pesq_texto2);
        builder.setIcon(R.mipmap.ic_icone2);
        builder.setPositiveButton(R.string.pesq_ah_ta_bom, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rateApp();
                avaliou[0] = true;
                editor.putBoolean("AVALIOU", avaliou[0]);
                editor.commit();
                Toast.makeText(context, R.string.pesq_mt_obrigado, Toast.LENGTH_LONG).show();
            }
        });
        builder.setNegativeButton(R.string.pesq_nao_to_afim, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, R.string.pesq_chateado, Toast.LENGTH_LONG).show();
                dialog.cancel();
            }
        });
        builder.show();
    }

    //Link do app
    private void rateApp() {
        // Opens the store page for this package. The flags keep the store out of this app's back
        // stack and open it as a separate document in its own task.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // redirect to app in Google Play Store
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        goToMarket.addFlags(flags);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // If no activity accepts the flagged intent, it is retried as a plain ACTION_VIEW on
            // the same address.
            Log.e("error", "catch exception: "+e.getMessage());
            // tenta de novo sem as flags
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "quanevex.maskow.org.quanevex")));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return imagemList != null ? imagemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and onward use the ad type. Position 0 is excluded by the position >
        // 1 test even though 0 % 5 == 0, and every other position gets the superclass default.
        return (position > 1 && position % 5 == 0) ? NATIVE_AD_VIEW_TYPE : super.getItemViewType(position);
    }

    // Verifica se um item é favorito
    public boolean checkFavoriteItem(Imagem checkImagem) {
        boolean check = false;
        // Reads and parses the whole stored favorites list on each call, which happens on every
        // bind, and matches entries with Imagem.equals.
        List<Imagem> favorites = sharedPreference.loadFavorites(context);
        if (favorites != null) {
            for (Imagem img : favorites) {
                if (img.equals(checkImagem)) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }


    /**
     * Loads an interstitial asynchronously with the ad unit id from resources. On success the ad
     * is kept for showIntAdd. On failure the field is cleared and a new load starts at once, with
     * no delay or limit on retries.
     */
    private void loadIntAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, context.getString(R.string.ad_id_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        loadIntAdd();
                    }
                });
    }

    /**
     * Shows the ready ad over the activity. If none is loaded yet, nothing is shown this time and
     * a load starts for the next time.
     */
    private void showIntAdd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            loadIntAdd();
        }
    }

}
