/*
 * Feeds a RecyclerView with image rows and periodic ad rows, and handles sharing and favoriting
 * for each image. Binding a row loads the picture through Glide, shows its share count and sets
 * the heart from the favorites kept by SharedPreference. Tapping share downloads the file from
 * Firebase Storage into app storage, opens the system share chooser and raises the image's counter
 * in the Realtime Database. The same taps feed two counters that bring up a rating dialog and an
 * interstitial ad, and toggling the heart updates both the stored favorites and the adapter's own
 * list.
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
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class FavoritosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Root node in the Realtime Database under which the per-category image records are queried
     * when a share is counted.
     */
    private static final String databasePath = "All_Image_Uploads_Database";

    private static final int DEFAULT_VIEW_TYPE = 1;
    private static final int NATIVE_AD_VIEW_TYPE = 2;

    private List<Imagem> imagemList;
    private Context context;
    private Activity activity;

    private SharedPreference sharedPreference;
    /**
     * Shared between the share click, which creates and shows it, and the permission branch and
     * download callbacks, which dismiss it.
     */
    private ProgressDialog progressDialog;

    /**
     * Assigned in the share click just before shareDownloadImagem runs, so that method downloads
     * from whichever image was tapped last.
     */
    private StorageReference storageReference;
    private DatabaseReference databaseReference;

    /**
     * Shares started since the last rating prompt; the prompt fires on the ninth.
     */
    private int cliquesPesqSatisf = 0;
    /**
     * Shares started since the last interstitial; the ad fires on the fifth.
     */
    private int cliques = 0;

    private InterstitialAd mInterstitialAd;

    public FavoritosAdapter(Context mContext, List<Imagem> imagemList, Activity activity) {
        this.context = mContext;
        this.imagemList = imagemList;
        this.activity = activity;
        sharedPreference = new SharedPreference();
        // Starts loading an interstitial at once, so one is usually ready by the fifth share.
        loadIntAdd();
    }

    /**
     * Ad rows get the native ad layout; every other view type, whatever its value, gets the image
     * layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView;
        switch (viewType) {
            case NATIVE_AD_VIEW_TYPE:
                layoutView = inflater.inflate(R.layout.list_item_native_ad, parent, false);
                return new NativeAdViewHolder(layoutView);
            default:
                layoutView = inflater.inflate(R.layout.layout_favoritos, parent, false);
                return new MyViewHolder(layoutView);
        }
    }

    /**
     * Ad holders are left as built, so only image rows are filled here, with the list index taken
     * straight from the adapter position.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof MyViewHolder)) {
            return;
        }

        final Imagem imagem = imagemList.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;


        // Chooses singular or plural wording; the count is grouped by the default locale, so 1500
        // reads "1,500 compartilhamentos" in a US locale, exactly 1 is singular, and 0 or any
        // negative value gives the "none" text.
        String infoCompartilhamentos;
        if (imagem.getCompartilhamentos() > 1) {
            infoCompartilhamentos = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamentos";
        } else if (imagem.getCompartilhamentos() == 1) {
            infoCompartilhamentos = NumberFormat.getIntegerInstance().format(imagem.getCompartilhamentos()) + " compartilhamento";
        } else {
            infoCompartilhamentos = "Nenhum compartilhamento";
        }

        myViewHolder.totalCompartilhamentos.setText(infoCompartilhamentos);

        // Spinner stays visible until Glide reports either outcome; returning false from both
        // callbacks leaves Glide's own handling of the result in place.
        myViewHolder.progressBar.setVisibility(View.VISIBLE);

        Glide.with(context).load(imagem.getNumeroImg()).fitCenter().listener(new RequestListener<Drawable>() {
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
        }).into(myViewHolder.imageView);

        myViewHolder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(context.getString(R.string.imgs_carregando));
                progressDialog.show();
                storageReference = FirebaseStorage.getInstance().getReferenceFromUrl(imagem.getNumeroImg());
                Uri uri = Uri.fromFile(new File(storageReference.getPath()));


                // Runs before the counter update below, and the counter update runs on every tap,
                // including when permission is still missing and no download starts.
                shareDownloadImagem(uri, MainActivity.appShareFolder);

                // Increments the share counter of this image in the database
                databaseReference = FirebaseDatabase.getInstance().getReference().child(databasePath)
                        .child("categorias").child(imagem.getCategoria().toLowerCase());

                // Reads once, not as a live listener, every record in the lowercased category node
                // whose imageName equals this image's name.
                Query query = databaseReference.orderByChild("imageName").equalTo(imagem.getNome());
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Each matching record is raised by one, so two records sharing a name
                        // would both count the same share.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Long value = ds.child("compartilhamentos").getValue(Long.class);
                            value = value + 1;

                            ds.child("compartilhamentos").getRef().setValue(value);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        System.out.println("onCancelled");
                    }
                });
            }

        });

        // The tag string set here is what the click handler reads to decide between adding and
        // removing, and it replaces the holder tag set in MyViewHolder.
        if (checkFavoriteItem(imagem)) {
            myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);
            myViewHolder.favorite.setTag("active");
        } else {
            myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);
            myViewHolder.favorite.setTag("deactive");
        }

        myViewHolder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case, and any tag other than "deactive" counts as active
                // and leads to removal.
                if (myViewHolder.favorite.getTag().toString().equalsIgnoreCase("deactive")) {
                    sharedPreference.addFavorite(context, imagem);
                    myViewHolder.favorite.setTag("active");
                    myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart);

                    // Appends to the end of the list, then signals an insert at the bound position
                    // and a rebind of rows from there on.
                    imagemList.add(imagem);
                    notifyItemInserted(position);
                    notifyItemRangeChanged(position, imagemList.size());

                } else {
                    sharedPreference.removeFavorite(context, imagem);
                    myViewHolder.favorite.setTag("deactive");
                    myViewHolder.favorite.setBackgroundResource(R.drawable.ic_action_heart_black);

                    // Removal by object uses Imagem.equals, the same comparison checkFavoriteItem
                    // uses to light the heart.
                    imagemList.remove(imagem);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, imagemList.size());
                }
            }
        });
    }

    /**
     * Without permission code 1 it requests it and closes the spinner, leaving the counters
     * unchanged; otherwise it counts the tap and starts the download, whose result is reported
     * asynchronously.
     */
    private void shareDownloadImagem(Uri uri, final File pathFolder) {
        if (!Permissao.validaPermissoes(1, activity)) {
            Permissao.requestPermissions(1, activity);
            progressDialog.dismiss();
        } else {
            cliques++;
            cliquesPesqSatisf++;
            // A millisecond timestamp in the name gives each share its own file in the
            // app-specific pictures folder, so earlier downloads are not overwritten.
            final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            storageReference.getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    progressDialog.dismiss();
                    // FileProvider.getUriForFile throws unless a provider with exactly this
                    // authority covers the folder used above.
                    Uri uri = FileProvider.getUriForFile(context, "quanevex.maskow.org.quanevex.fileprovider", file);
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    context.startActivity(Intent.createChooser(share, context.getResources().getText(R.string.action_share_img)));
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            progressDialog.dismiss();
                            exception.printStackTrace();
                            Toast.makeText(context, "Ocorreu um erro ao compartilhar essa imagem", Toast.LENGTH_LONG).show();
                        }
                    });

            // Checked right after the download starts, not after it ends: the counter reaches 9 on
            // the ninth permitted share, the dialog shows and counting restarts from 0.
            if (cliquesPesqSatisf > 8) {
                dialogPesquisaSatisfacao();
                cliquesPesqSatisf = 0;
            }

            // On the fifth permitted share the ready ad is shown and another load begins at once,
            // since an interstitial object can be shown only once.
            if (cliques > 4) {
                showIntAdd();
                loadIntAdd();
                cliques = 0;
            }
        }
    }

    /**
     * Asks for a store rating only while the "AVALIOU" flag is false, so a yes here stops all
     * later prompts.
     */
    private void dialogPesquisaSatisfacao() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);
        // A one-element array lets the button listener change a value captured from this method.
        final boolean avaliou[] = {sharedPreferences.getBoolean("AVALIOU", false)};

        if (!avaliou[0]) {
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.action_avaliar);
            builder.setMessage(R.string.pesq_texto);
            builder.setIcon(R.mipmap.ic_icone2);

            // commit writes the flag synchronously before the listener returns.
            builder.setPositiveButton(R.string.pesq_avaliar, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    rateApp();
                    avaliou[0] = true;
                    editor.putBoolean("AVALIOU", avaliou[0]);
                    editor.commit();
                }
            });

            // Declining leads to a second, softer request instead of ending the prompt.
            builder.setNegativeButton(R.string.pesq_agora_nao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    dialogChateado();
                }
            });
            builder.show();
        }
    }

    /**
     * Second chance at a rating: yes stores the flag like the first dialog, while no leaves it
     * false, so the prompt returns after another nine shares.
     */
    private void dialogChateado() {
        final SharedPreferences sharedPreferences = context.getSharedPreferences(SharedPreference.PREFS_NAME, Context.MODE_PRIVATE);
        final boolean avaliou[] = {sharedPreferences.getBoolean("AVALIOU", false)};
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

    /**
     * Opens the store page as its own document and task, kept out of history; if no activity
     * accepts that, it retries with a bare view intent for the same address.
     */
    private void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("error", "catch exception: " + e.getMessage());
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=quanevex.maskow.org.quanevex")));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        if (imagemList != null) {
            return imagemList.size();
        }

        return 0;
    }

    // Every fifth position (from 5 on) shows an ad instead of an image
    @Override
    public int getItemViewType(int position) {
        // Position 0 also divides by 5 but fails the first test, so the list starts with an image
        // row.
        if (position > 1 && position % 5 == 0) {
            return NATIVE_AD_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView totalCompartilhamentos;
        public ImageView imageView;
        public ImageButton share;
        public ImageButton favorite;
        public ProgressBar progressBar;

        public MyViewHolder(View view) {
            super(view);
            totalCompartilhamentos = view.findViewById(R.id.totalCompartilhamentos);
            imageView = view.findViewById(R.id.imageView);
            share = view.findViewById(R.id.share);
            favorite = view.findViewById(R.id.favorite);
            // This holder tag is only a placeholder; onBindViewHolder overwrites it with the state
            // string before any click can read it.
            favorite.setTag(this);
            progressBar = view.findViewById(R.id.progressBar);

        }
    }

    /**
     * Reloads the stored favorites on every call, so each bind reads storage, then scans linearly
     * with equals; a null list means not a favorite.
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
     * The banner is requested once when the holder is built; recycled ad rows keep that banner and
     * are not reloaded on bind.
     */
    public class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private final AdView mNativeAd;

        public NativeAdViewHolder(View itemView) {
            super(itemView);
            mNativeAd = itemView.findViewById(R.id.nativeAd);
            AdRequest adRequest = new AdRequest.Builder().build();
            mNativeAd.loadAd(adRequest);
        }
    }


    /**
     * Loads asynchronously; until a callback arrives, mInterstitialAd keeps its previous value.
     */
    private void loadIntAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(context, context.getString(R.string.ad_id_interstitial), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            // A failed load clears the ad and immediately starts another load, with no delay or
            // limit on attempts.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                loadIntAdd();
            }
        });
    }

    /**
     * With no ad loaded, this share is skipped and a load is started for the next time.
     */
    private void showIntAdd() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(activity);
        } else
            loadIntAdd();
    }


}
