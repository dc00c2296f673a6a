/*
 * Base RecyclerView adapter over a list of T. Subclasses give a layout id and an RvHolder for each
 * view type, and this class inflates the layout and hands each item and its position to the
 * holder's bindHolder. The list is kept by reference, so changes made to it show only after a
 * notify call.
 */
package com.belrovio.hotel.view.service;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class RvAdapter<T> extends RecyclerView.Adapter<RvHolder> {
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> list;
    protected RvListener listener;
    private RecyclerView mRecyclerView;
    public RvAdapter(Context context, List<T> list, RvListener listener){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RvHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating against parent gives the row its layout params, and passing false leaves
        // attaching it to RecyclerView.
        return getHolder(mInflater.inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(RvHolder holder, int position) {
        holder.bindHolder(list.get(position), position);
    }
    protected abstract RvHolder getHolder(View view, int viewType);


    protected abstract int getLayoutId(int viewType);

    @Override
    public int getItemViewType(int position) {
        // Every row gets view type 0 unless a subclass overrides this, so getLayoutId and
        // getHolder always see 0.
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


}
