// Stand-in for the LikeButton library's com.like.LikeButton: a star that a tap toggles, telling
// its OnLikeListener; setLiked from code only shows the state. Liked shows an amber placeholder
// shape, not liked a grey one.
package com.like;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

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
        ShapeDrawable star = new ShapeDrawable(new OvalShape());
        star.getPaint().setColor(liked ? 0xFFFFB300 : 0xFFBDBDBD);
        setImageDrawable(star);
    }
}
