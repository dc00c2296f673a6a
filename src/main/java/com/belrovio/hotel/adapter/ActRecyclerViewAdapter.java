/*
 * Shows a list of Act items in RecyclerView rows. Each row's text is filled from its item, and its
 * background image is picked from the item's type. Row clicks go to one optional listener, along
 * with the item bound to that row.
 */
package com.belrovio.hotel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrovio.hotel.R;
import com.belrovio.hotel.model.Act;

import java.util.List;

public class ActRecyclerViewAdapter extends RecyclerView.Adapter<ActRecyclerViewAdapter.ViewHolder> {

    /**
     * The caller's list is stored as given, not copied, so the caller and the adapter share it and
     * getItemCount follows its size.
     */
    private List<Act> mValues;

    /**
     * Null until setOnItemClickListener is called; clicks before then do nothing.
     */
    private OnItemClickedListener mListener = null;

    public interface OnItemClickedListener {

        void showItem(Act item);

    }

    public ActRecyclerViewAdapter(List<Act> items) {

        mValues = items;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_act_item, parent, false);

        return new ViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The item is kept on the holder so the click handler reports the item from the row's
        // latest bind, even after the view is recycled for another position.
        holder.mItem = mValues.get(position);

        holder.mAttendeesView.setText(mValues.get(position).getAttendees());

        holder.mItemNameView.setText(mValues.get(position).getName());

        holder.mHostView.setText(mValues.get(position).getHost());

        holder.mTimeView.setText(mValues.get(position).getStartTime());

        // Each type has its own background. Any type outside these cases keeps whatever background
        // the row view already had.
        switch (mValues.get(position).getType()) {

            case SPORT:
                holder.mView.setBackgroundResource(R.mipmap.act_blue_bg);
                break;

            case GAME:
                holder.mView.setBackgroundResource(R.mipmap.act_red_bg);
                break;

            case TRAVEL:
                holder.mView.setBackgroundResource(R.mipmap.act_green_bg);
                break;

            case MUSIC:
                holder.mView.setBackgroundResource(R.mipmap.act_white_bg);
                break;

            case FOOD:
                holder.mView.setBackgroundResource(R.mipmap.act_yellow_bg);
                break;

            case CHAT:
                holder.mView.setBackgroundResource(R.mipmap.act_grey_bg);
                break;

            case LEISURE:
                holder.mView.setBackgroundResource(R.mipmap.act_mixed_bg);
                break;

            case CULTURE:
                holder.mView.setBackgroundResource(R.mipmap.act_brown_bg);
                break;

            case OTHERS:
                holder.mView.setBackgroundResource(R.mipmap.act_darkred_bg);
                break;

            default:
                break;
        }

        // The listener is read when the click happens, so a listener set after binding still gets
        // clicks.
        holder.mView.setOnClickListener(view->{

            if (mListener != null) {

                mListener.showItem(holder.mItem);

            }

        });

    }


    @Override
    public int getItemCount() {

        return mValues.size();

    }

    public void setOnItemClickListener(OnItemClickedListener listener) {

        this.mListener = listener;

    }

    /**
     * Holds the row's text views, found once per inflated view, and the Act last bound to it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final TextView mItemNameView;

        public final TextView mAttendeesView;

        public final TextView mTimeView;

        public final TextView mHostView;

        public Act mItem;

        public ViewHolder(View view) {

            super(view);

            mView = view;

            mAttendeesView = view.findViewById(R.id.act_attendees);

            mItemNameView = view.findViewById(R.id.act_name);

            mTimeView = view.findViewById(R.id.act_time);

            mHostView = view.findViewById(R.id.act_host);

        }


        @Override
        public String toString() {

            // Adds the shown name to the default text, for logging.
            return super.toString() + " '" + mItemNameView.getText() + "'";

        }

    }

}
