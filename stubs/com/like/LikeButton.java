// Stand-in for the LikeButton library's com.like.LikeButton: a star that a tap toggles, telling
// its OnLikeListener; setLiked from code only shows the state. Liked shows an amber placeholder
// image (res/drawable/star_liked.png), not liked a grey one (star_unliked.png).
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ab.dictionaries.R;

public class LikeButton extends ImageView {
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            setLiked(!liked);
            if (listener == null) return;
            if (liked) listener.liked(this);
            else listener.unLiked(this);
        });
        setLiked(false);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        setImageResource(liked ? R.drawable.star_liked : R.drawable.star_unliked);
    }
}
