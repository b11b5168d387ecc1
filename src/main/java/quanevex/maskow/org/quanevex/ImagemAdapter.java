/*
 * Shows a list of images in a RecyclerView with ad rows mixed in, and lets the user share or
 * favorite each image. Binding loads the picture with Glide, prints a share count and sets the
 * heart icon from favorites kept through SharedPreference. A share click looks up the image's node
 * in Firebase Realtime Database and stores its Storage reference in a field. It then downloads the
 * file into app storage, opens a share chooser and raises the stored count. Counters shared by all
 * rows show an interstitial ad on every fifth counted share, and a rating dialog on every eleventh
 * until the user has rated.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class ImagemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Root node of the image data. The constructor appends categorias and the lower-cased category
     * to it.
     */
    private static final String databasePath = "All_Image_Uploads_Database";

    /**
     * Shares counted since the last satisfaction dialog. It is reset to 0 once it passes 10.
     */
    private int cliquesPesqSatisf = 0;    // Pesquisa satisfacao
    /**
     * Shares counted since the last interstitial. It is reset to 0 once it passes 4.
     */
    private int cliques = 0;
    private List<Imagem> imagemList;
    private Context context;
    /**
     * A new dialog is created on every share click, replacing this field. Whichever callback ends
     * that share flow dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set inside the share query callback just before shareDownloadImagem reads it. When several
     * nodes match, it holds the one being processed.
     */
    private StorageReference storageReference;

    /**
     * Stays null when the adapter is built without a category.
     */
    private DatabaseReference databaseReference;
    private Activity activity;

    private SharedPreference sharedPreference;

    /**
     * Null until a load succeeds, and set back to null after a failed load.
     */
    private InterstitialAd mInterstitialAd;

    private static final int DEFAULT_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;

    /**
     * Given the category "Amor", the query node becomes
     * All_Image_Uploads_Database/categorias/amor. The first interstitial starts loading here so
     * that one may be ready by the fifth share.
     */
    public ImagemAdapter (Context mContext, List<Imagem> imagemsList, String categoria, Activity activity) {
        this.context = mContext;
        this.imagemList = imagemsList;
        this.activity = activity;
        // databaseReference é usado p/ buscar a url da imagem no Firebase storage
        if (categoria != null) {
            databaseReference = FirebaseDatabase.getInstance().getReference().child(databasePath).child("categorias").child(categoria.toLowerCase());
        }
        sharedPreference = new SharedPreference();

        loadIntAdd();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        RecyclerView.ViewHolder viewHolder;

        // RecyclerView's default getItemViewType returns 0, which matches no case here and falls
        // through to default. That default produces an image row.
        switch (viewType) {
            case NATIVE_AD_VIEW_TYPE:
                View nativeAdView = inflater.inflate(R.layout.list_item_native_ad, parent, false);
                viewHolder = new NativeAdViewHolder(nativeAdView);
                break;
            case DEFAULT_VIEW_TYPE:
            default:
                View defaultView = inflater.inflate(R.layout.layout_imagens, parent, false);
                viewHolder = new MyViewHolder(defaultView);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

        // Ad rows get nothing bound here, because their ad is requested in the NativeAdViewHolder
        // constructor.
        if (holder instanceof MyViewHolder) {

            final Imagem imagem = imagemList.get(position);
            final MyViewHolder myViewHolder = (MyViewHolder) holder;

            String compTexto;

            // The count is formatted with the device locale's grouping, so 1500 can print as
            // "1,500 compartilhamentos". A count of 1 uses the singular, and 0 or less prints
            // "Nenhum compartilhamento".
            if (imagem.getCompartilhamentos() > 1) {
                compTexto = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamentos";
            } else if (imagem.getCompartilhamentos() == 1) {
                compTexto = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamento";
            } else {
                compTexto = "Nenhum compartilhamento";
            }

            myViewHolder.totalCompartilhamentos.setText(compTexto);

            // The spinner is shown before each load, and both listener callbacks hide it.
            // Returning false from them lets Glide go on and set the image or its error drawable
            // on the target.
            myViewHolder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(imagem.getNumeroImg())
                    .fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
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


            myViewHolder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {

                    // The dialog is shown before the asynchronous query starts. It stays up until
                    // the query, the permission check or the download finishes.
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.imgs_carregando));
                    progressDialog.show();

                    // Pegar "imageURL" para baixar imagem do servidor, e "imageName" para atualizar o numero de compartilhamentos.
                    databaseReference.orderByChild("imageName").equalTo(imagem.getNome()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Every node whose imageName matches is shared and counted.
                            // storageReference is replaced on each pass, and shareDownloadImagem
                            // downloads from it. With no match nothing is shared.
                            if (!dataSnapshot.getChildren().iterator().hasNext()) {
                                // No node matched the image name, so the loop below does nothing
                                // and only this error is shown.
                                progressDialog.dismiss();
                                Toast.makeText(context, "Ocorreu um erro ao compartilhar essa imagem", Toast.LENGTH_LONG).show();
                            }
                            for (DataSnapshot ds: dataSnapshot.getChildren()) {

                                String url = ds.child("imageURL").getValue(String.class);

                                // The stored download URL is turned into a Storage reference. It
                                // must be assigned before shareDownloadImagem, which downloads
                                // from this field and not from its arguments.
                                storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(url);
                                File imagemFile = new File(storageReference.getPath());

                                Uri uri = Uri.fromFile(imagemFile);

                                shareDownloadImagem(uri, MainActivity.appShareFolder);

                                // The count read from the snapshot is written back plus one. For
                                // example, a stored 7 becomes 8.
                                long qtdComp = ds.child("compartilhamentos").getValue(Long.class);      // carrega quantidade de compartilhamentos ja feito
                                qtdComp++;      // Adiciona 1 no numero de compartilhamentos da imagem
                                ds.child("compartilhamentos").getRef().setValue(qtdComp);      // salva novo numero de compartilhamentos no Firebase Database
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            // A failed or denied read ends the flow, with no download and no count
                            // change.
                            System.out.println("onCancelled");
                            progressDialog.dismiss();
                            Toast.makeText(context, "Ocorreu um erro ao compartilhar essa imagem", Toast.LENGTH_LONG).show();
                        }
                    });
                    // The local copy is raised at once, without waiting for the server.
                    // notifyItemChanged then rebinds the row so the text updates, for example from
                    // "1 compartilhamento" to "2 compartilhamentos".
                    final long qtdCompartilhamentos = imagem.getCompartilhamentos() + 1;
                    imagem.setCompartilhamentos(qtdCompartilhamentos);
                    notifyItemChanged(position);
                }
            });

            // Favorite
            if (checkFavoriteItem(imagem)) {
                // The tag mirrors the heart state and is what the click listener reads to decide
                // whether to add or remove.
                myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);
                myViewHolder.favorite.setTag("active");
            } else {
                myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);
                myViewHolder.favorite.setTag("deactive");
            }

            myViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle trusts the tag set during binding rather than reloading the
                    // stored favorites.
                    if (myViewHolder.favorite.getTag().toString().equalsIgnoreCase("deactive")) {
                        sharedPreference.addFavorite(context, imagem);
                        myViewHolder.favorite.setTag("active");
                        myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);
                        Toast.makeText(context, "Imagem adicionada nos favoritos", Toast.LENGTH_SHORT).show();
                    } else {
                        // Removing a favorite only swaps the icon and shows no toast.
                        sharedPreference.removeFavorite(context, imagem);
                        myViewHolder.favorite.setTag("deactive");
                        myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);
                    }
                }
            });
        }

    }

    /**
     * Downloads the image that storageReference points to and hands it to a share chooser. It also
     * counts the share toward the ad and survey thresholds.
     */
    private void shareDownloadImagem (Uri uri, final File pathFolder) {
        // Request code 1 is used for both the check and the request. Without the permission, the
        // dialog closes and nothing is downloaded or counted, so the user must press share again.
        if (!Permissao.validaPermissoes(1, activity)) {
            Permissao.requestPermissions(1, activity);
            progressDialog.dismiss();
        } else {

            // Both counters rise before the download result is known, so failed downloads count
            // too.
            cliques++;
            cliquesPesqSatisf++;

            // The current time in milliseconds gives each share its own file name in the app's
            // external Pictures folder.
            final File localImagem = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            storageReference.getFile(localImagem).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // The file is shared through a content URI from FileProvider. Its authority
                    // string has to match a provider declared for the app, or getUriForFile
                    // throws.
                    progressDialog.dismiss();
                    // Local temp file has been created
                    Uri uri = FileProvider.getUriForFile(context, "quanevex.maskow.org.quanevex.fileprovider", localImagem);
                    // ACTION_SEND with the image in EXTRA_STREAM lets the user pick the target app
                    // from the chooser.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.action_share_img)));
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {     // Handle any errors
                    progressDialog.dismiss();
                    exception.printStackTrace();
                    Toast.makeText(context, "Ocorreu um erro ao compartilhar essa imagem", Toast.LENGTH_LONG).show();
                }
            });



            // Pesquisa de satisfacao aos 11 compartilhamentos
            if (cliquesPesqSatisf > 10)
            {
                // The counter goes back to 0, so the next dialog comes after 11 more counted
                // shares.
                dialogPesquisaSatisfacao();
                cliquesPesqSatisf = 0;
            }

            // Anúncio intersticial AdMob a cada 5 click em compartilhar
            if (cliques > 4) {
                // The ready ad is shown and the next one is requested right away. If none was
                // ready, showIntAdd has already started a load.
                showIntAdd();
                loadIntAdd();
                cliques = 0;
            }
        }
    }

    /**
     * Asks for a store rating unless the AVALIOU preference is already true. Declining leads to a
     * second appeal in dialogChateado.
     */
    private void dialogPesquisaSatisfacao() {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);   // value read from file will be false the first time
        // A one-element array lets the button listener change the value from inside the anonymous
        // class.
        final boolean[] avaliou = {prefs.getBoolean("AVALIOU", false)};      // var. avaliou se houve avaliacao ou nao
        if (!avaliou[0]) {  // Se nao houve avaliacao
            final SharedPreferences.Editor editor = prefs.edit();   // we will edit the stored value
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.action_avaliar);
            builder.setMessage(R.string.pesq_texto);

            // Add the buttons
            builder.setIcon(R.mipmap.ic_icone2);
            // Gostei . Avaliar agora
            builder.setPositiveButton(R.string.pesq_avaliar, new DialogInterface.OnClickListener() {  // Avalia
                public void onClick(DialogInterface dialog, int id) {
                    rateApp();
                    avaliou[0] = true;
                    editor.putBoolean("AVALIOU", avaliou[0]);
                    // commit writes synchronously. Once AVALIOU is true, this dialog never shows
                    // again.
                    editor.commit();
                }
            });

            // Ñ gostei . Agora não
            builder.setNegativeButton(R.string.pesq_agora_nao, new DialogInterface.OnClickListener() {  // Nao avalia
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Declining opens the second dialog instead of recording anything.
                    dialogChateado();
                }
            });

            // Create the AlertDialog
            builder.show();
        }
    }

    /**
     * Second appeal, reached only from the first dialog's negative button. It does not check
     * AVALIOU itself.
     */
    private void dialogChateado() {
        SharedPreferences prefs = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);   // value read from file will be false the first time
        final boolean[] avaliou = {prefs.getBoolean("AVALIOU", false)};      // var. avaliou se houve avaliacao ou nao
        final SharedPreferences.Editor editor = prefs.edit();   // we will edit the stored value
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.action_avaliar);
        builder.setMessage(R.string.pesq_texto2);

        // Add the buttons
        builder.setIcon(R.mipmap.ic_icone2);
        // Gostei . Avaliar agora
        builder.setPositiveButton(R.string.pesq_ah_ta_bom, new DialogInterface.OnClickListener() {  // Avalia
            public void onClick(DialogInterface dialog, int id) {
                rateApp();
                avaliou[0] = true;
                editor.putBoolean("AVALIOU", avaliou[0]);
                editor.commit();
                Toast.makeText(context, R.string.pesq_mt_obrigado, Toast.LENGTH_LONG).show();
            }
        });

        // Ñ gostei . Agora não
        builder.setNegativeButton(R.string.pesq_nao_to_afim, new DialogInterface.OnClickListener() {  // Nao avalia
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(context, R.string.pesq_chateado, Toast.LENGTH_LONG).show();
                dialog.cancel();
            }
        });

        // Create the AlertDialog
        builder.show();
    }

    /**
     * Opens the app's store page, with flags that keep it out of the back stack in its own task.
     */
    private void rateApp() {
        Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex"));
        rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(rateIntent);
        } catch (ActivityNotFoundException e) {
            Log.e("error", "catch exception: " + e.getMessage());
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex")));
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (imagemList != null) {
            return imagemList.size();
        } else return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 5, 10, 15 and so on become ad rows. Position 0 is excluded by the position > 1
        // test even though 0 % 5 == 0.
        if (position > 1 && (position % 5 == 0)) {
            return NATIVE_AD_VIEW_TYPE;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Reloads the stored favorites on every call, which means on every bind, and compares them
     * with equals. A null list gives false.
     */
    public boolean checkFavoriteItem(Imagem checkImagem) {
        boolean check = false;
        List<Imagem> favorites = sharedPreference.loadFavorites(context);
        if (favorites != null) {
            for (Imagem imagem : favorites) {
                if (imagem.equals(checkImagem)) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Holds the views of one image row, looked up once when the row is created.
     */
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
            // This tag is replaced by "active" or "deactive" in onBindViewHolder before the click
            // listener ever reads it.
            favorite.setTag(this);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
    ///////////////////////////////// Abaixo views referente aos anuncios /////////////////////////////////
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {

        /**
         * An AdView from the ad row layout, used here as the in-list ad.
         */
        private final AdView mNativeAd;

        /**
         * The ad is requested once per holder creation. Recycled holders keep their loaded ad and
         * make no new request.
         */
        public NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            mNativeAd = itemView.findViewById(R.id.nativeAd);
            mNativeAd.loadAd(new AdRequest.Builder().build());
        }

    }

    /**
     * Requests an interstitial and stores it in mInterstitialAd when it arrives. Showing it is
     * left to showIntAdd.
     */
    private void loadIntAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, context.getString(R.string.ad_id_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                        // A failed load starts another load at once, with no delay or retry limit.
                        loadIntAdd();
                    }
                });
    }

    /**
     * Shows the loaded interstitial over the adapter's activity. If none is ready yet, it starts a
     * load instead.
     */
    private void showIntAdd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else {
            loadIntAdd();
        }
    }

}
