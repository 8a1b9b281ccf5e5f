/*
 * Gives the feed view holders one base type whose subclasses must implement both binds, each
 * taking the adapter position and the Feed shown there.
 */
package ru.calbero.videos.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ru.calbero.videos.model.Feed;

/**
 * Base of the feed view holders: a full bind, and a partial bind that carries a payload.
 */
public abstract class RecyclerItemBaseHolder extends RecyclerView.ViewHolder {

    public RecyclerItemBaseHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void onBind(int position, Feed feed);

    public abstract void onBind(int position, Feed feed, Integer payload);
}
