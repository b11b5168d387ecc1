/*
 * Binds each Categoria's drawable resource and name into a row inflated from layout_categoria.
 * Each view holder gets the adapter itself as its ItemClickListener, so a tap on a row calls
 * onItemClick with the holder's adapter position. setFilter replaces the backing list, and
 * binding, counting and the tap all read whichever list is current, so positions in a filtered
 * list map to the filtered categories. The tap casts the context to FragmentActivity, so the
 * adapter must be built with an activity context, not an application one.
 */
package quanevex.maskow.org.quanevex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the categories by picture and name. A tap on a row opens FragmentImagens for that
 * category on the back stack, so Back returns to the list.
 */
public class CategoriaAdapter extends RecyclerView.Adapter<CategoriaAdapter.MyViewHolder> implements ItemClickListener {

    private Context context;
    /**
     * Starts as the caller's list and is replaced by a copy on each setFilter; it is never null
     * unless the constructor is given null.
     */
    private List<Categoria> categoriaList;

    public CategoriaAdapter(Context context, List<Categoria> categoriaList) {
        this.context = context;
        this.categoriaList = categoriaList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; attaching
        // here as well would make it throw.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_categoria, parent, false);
        return new MyViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Categoria categoria = categoriaList.get(position);
        // getNumeroImg holds a drawable resource id here, not a path, since it goes to
        // setImageResource.
        holder.imgCategoria.setImageResource(categoria.getNumeroImg());
        holder.nomeCategoria.setText(categoria.getNome());
    }

    @Override
    public int getItemCount() {
        return categoriaList.size();
    }

    /**
     * Shows the given list in place of the current one; a copy is kept, so the caller's list is
     * never changed.
     */
    public void setFilter(List<Categoria> categorias) {
        categoriaList = new ArrayList<>(categorias);
        notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View view, int position) {
        Bundle bundle = new Bundle();
        // FragmentImagens reads the category's name from the "categoria" argument; the row
        // position alone would mean nothing to it once the list is filtered.
        bundle.putString("categoria", categoriaList.get(position).getNome());
        FragmentImagens fragmentImagens = new FragmentImagens();
        fragmentImagens.setArguments(bundle);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragmentImagens).addToBackStack(null).commit();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imgCategoria;
        public TextView nomeCategoria;
        private ItemClickListener itemClickListener;

        public MyViewHolder(View view, ItemClickListener itemClickListener) {
            super(view);
            imgCategoria = view.findViewById(R.id.imgCategoria);
            nomeCategoria = view.findViewById(R.id.nomeCategoria);
            this.itemClickListener = itemClickListener;
            // The listener is set on the whole row, so a tap anywhere on the picture or the name
            // counts.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
