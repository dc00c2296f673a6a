/*
 * Base view holder that makes the whole item view clickable and reports each click to the
 * RvListener with the view's id and adapter position; subclasses fill the views in bindHolder.
 */
package com.belrovio.hotel.view.service;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RvHolder<T> extends RecyclerView.ViewHolder {
    protected RvListener mListener;

    public RvHolder(View view, int viewType, RvListener listener){
        super(view);
        mListener = listener;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(v.getId(), getAdapterPosition());
            }
        });
    }

    public abstract void bindHolder(T data, int position);
}
