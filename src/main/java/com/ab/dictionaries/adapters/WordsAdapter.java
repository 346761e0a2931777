/*
 * Binds a list of WordItem entries to word_item rows in a RecyclerView, styling each row from
 * stored preferences. onBindViewHolder reads the text-size setting through Utils.getInt, sets the
 * title and an HTML-rendered definition built by WordFragment.Companion.formatStr, and picks one
 * of two mipmap images by comparing the item's id with the number in DictionariesApp.langs[2]. Row
 * taps are forwarded to an optional OnAbout callback. The adapter keeps lastPosition across binds
 * so setAnimation can choose each row's entry animation by scroll direction, and it clears a row's
 * animation when the row detaches.
 */
package com.ab.dictionaries.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ab.dictionaries.DictionariesApp;
import com.ab.dictionaries.R;
import com.ab.dictionaries.fragments.WordFragment;
import com.ab.dictionaries.objects.WordItem;
import com.ab.dictionaries.utils.Constants;
import com.ab.dictionaries.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class WordsAdapter extends RecyclerView.Adapter<WordsAdapter.ViewHolder> {

    private boolean isFav;
    private List<WordItem> wordItems;
    /**
     * getItemCount, getItem and onBindViewHolder all read this list; the three-argument
     * constructor stores the caller's list reference rather than a copy.
     */
    private List<WordItem> displayedWordItems;
    private Context context;
    /**
     * Stays null when the one-argument constructor is used, so the click handler checks it before
     * calling.
     */
    private WordsAdapter.OnAbout onAbout = null;
    /**
     * Starting at -1 makes the first bound row, position 0, count as moving down, so it gets
     * up_from_bottom.
     */
    private int lastPosition = -1;

    /**
     * Looks up the row's views once, when the holder is created, so each later bind only sets
     * their values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View show;
        AppCompatTextView flag;
        AppCompatImageView fav;
        AppCompatTextView title, desc;

        ViewHolder(View itemView) {
            super(itemView);
            show = itemView.findViewById(R.id.view_word);
            fav = itemView.findViewById(R.id.fav);
            title = itemView.findViewById(R.id.title);
            desc = itemView.findViewById(R.id.desc);
        }

    }

    public WordsAdapter(Context context) {
        this.context = context;
        wordItems = new ArrayList<>();
        displayedWordItems = new ArrayList<>();
    }

    public WordsAdapter(Context context, List<WordItem> displayedWordItems, WordsAdapter.OnAbout onAbout) {
        this.displayedWordItems = displayedWordItems;
        this.context = context;
        this.onAbout = onAbout;
    }

    @Override
    public int getItemCount() {
        return displayedWordItems.size();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_item, parent, false);
        return new ViewHolder(v);
    }

    public WordItem getItem(int position) {
        return displayedWordItems.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Setting 0 gives 14/12 sizes, 1 gives 18/16 and 2 gives 24/20 for title/definition; any
        // other value keeps the view's current sizes. getInt returns 0 when no preferences are
        // loaded, so small is the default. getDimension already returns pixels, hence
        // COMPLEX_UNIT_PX.
        if (Utils.getInt(Constants.TEXT_SIZE) == 0) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_14));
            holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_12));
        } else if (Utils.getInt(Constants.TEXT_SIZE) == 1) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_18));
            holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_16));
        } else if (Utils.getInt(Constants.TEXT_SIZE) == 2) {
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_24));
            holder.desc.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimension(R.dimen.text_20));
        }
        holder.title.setText(displayedWordItems.get(position).getAccent_word() + "");
        // From API 24 (N) Html.fromHtml takes a mode flag; older releases only have the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.desc.setText(Html.fromHtml(WordFragment.Companion.formatStr(displayedWordItems.get(position).getId(),(displayedWordItems.get(position).getDefinition())), Html.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE);
        else
            holder.desc.setText(Html.fromHtml(WordFragment.Companion.formatStr(displayedWordItems.get(position).getId(),(displayedWordItems.get(position).getDefinition()))), TextView.BufferType.SPANNABLE);

        // Integer.valueOf throws NumberFormatException if langs[2] is not numeric. With a boundary
        // of 5000, id 4999 gets lang1 and id 5000 gets lang2; fit() scales the image to the view's
        // size.
        if(displayedWordItems.get(position).getId()<Integer.valueOf(DictionariesApp.langs[2])){
            Picasso.get().load(R.mipmap.lang1).fit().into(holder.fav);
        }else if (displayedWordItems.get(position).getId()>=Integer.valueOf(DictionariesApp.langs[2])){
            Picasso.get().load(R.mipmap.lang2).fit().into(holder.fav);
        }
        // The listener passes the position this row was bound with, not a value looked up at tap
        // time.
        holder.show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (onAbout != null) {
                    onAbout.onClick(view, position);
                }

            }
        });
        setAnimation(holder.show, position);
    }

    /**
     * If position is greater than lastPosition the list is scrolling down and up_from_bottom
     * plays; otherwise down_from_top plays. With lastPosition 7, binding 8 slides up and binding 3
     * slides down; the position is then recorded for the next bind.
     */
    private void setAnimation(final View view, final int position) {
        Animation anim = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);

        view.startAnimation(anim);

        lastPosition = position;
    }

    /**
     * Clearing the animation keeps a detached row from carrying an unfinished animation into its
     * next use.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }


    /**
     * Receives the tapped row view and its bound position.
     */
    public interface OnAbout {
        public void onClick(View v, int position);
    }
}
