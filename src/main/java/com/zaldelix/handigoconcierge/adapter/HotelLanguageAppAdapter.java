/*
 * Lists selectable app languages from a HotelLanguageList and marks the one whose code matches the
 * current language with a checked radio button. The current language starts from
 * Shared.getAppLanguage. After that it is replaced by the code of whichever row the user taps, the
 * tap is passed to the OnItemClickListener, and every row is rebound so the checks follow the new
 * choice. Null entries get a separate placeholder row, and inactive languages have their row
 * hidden.
 */
package com.zaldelix.handigoconcierge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.module.model.HotelLanguageList;
import com.zaldelix.handigoconcierge.R;
import com.zaldelix.handigoconcierge.configuration.GlideConfiguration;
import com.zaldelix.handigoconcierge.utils.Shared;

public class HotelLanguageAppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and read back by onCreateViewHolder to pick a
     * layout.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_NULL = 0;

    private HotelLanguageList mDataList;
    private OnItemClickListener listener;
    private Context context;
    private String mCurrentLanguage;

    public HotelLanguageAppAdapter(Context context, HotelLanguageList data, OnItemClickListener itemClickListener) {
        mCurrentLanguage = Shared.getAppLanguage(context);
        this.context = context;
        this.listener = itemClickListener;
        this.mDataList = data;
    }

    @Override
    public int getItemViewType(int position) {
        return (mDataList.get(position) != null) ? VIEW_ITEM : VIEW_NULL;
    }

    public interface OnItemClickListener {
        void onItemClick(HotelLanguageList.HotelLanguage item);
    }

    private class MenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout frameLanguage;
        ImageView imgLanguage;
        TextView tvLanguageName;
        RadioButton rdLanguage;

        MenuViewHolder(View view) {
            super(view);

            frameLanguage = view.findViewById(R.id.frame_language);
            imgLanguage = view.findViewById(R.id.iv_language);
            tvLanguageName = view.findViewById(R.id.tv_language_name);
            rdLanguage = view.findViewById(R.id.rd_language);

            // The frame and the radio button run the same steps. The tapped code is recorded
            // first, so the rebind from notifyDataSetChanged checks only this row, and then the
            // item is reported to the listener.
            frameLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentLanguage = mDataList.get(getAdapterPosition()).getCode();
                    listener.onItemClick(mDataList.get(getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });

            rdLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentLanguage = mDataList.get(getAdapterPosition()).getCode();
                    listener.onItemClick(mDataList.get(getAdapterPosition()));
                    notifyDataSetChanged();
                }
            });

        }
    }

    private class NullViewHolder extends RecyclerView.ViewHolder {
        TextView tvNull;
        ImageView imgNull;

        NullViewHolder(View view) {
            super(view);

            tvNull = view.findViewById(R.id.tv_null);
            imgNull = view.findViewById(R.id.img_null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_hotel_language_app, parent, false);
            return new MenuViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_null, parent, false);
            return new NullViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MenuViewHolder) {

            // Inactive languages have their frame set to GONE rather than being removed, so they
            // still count as items.
            if (mDataList.get(position).getIsActive()) {
                ((MenuViewHolder) holder).frameLanguage.setVisibility(View.VISIBLE);

                // Checked state is set both ways because holders are recycled and may carry a
                // check from another row.
                if (mCurrentLanguage.equals(mDataList.get(position).getCode())) {
                    ((MenuViewHolder) holder).rdLanguage.setChecked(true);
                } else {
                    ((MenuViewHolder) holder).rdLanguage.setChecked(false);
                }
                // A missing image URL is passed to GlideConfiguration as an empty string instead
                // of null.
                GlideConfiguration.setGlideImage(context, mDataList.get(position).getImg() != null ? mDataList.get(position).getImg() : "", ((MenuViewHolder) holder).imgLanguage);
                ((MenuViewHolder) holder).tvLanguageName.setText(mDataList.get(position).getName());
            } else {
                ((MenuViewHolder) holder).frameLanguage.setVisibility(View.GONE);
            }
        } else if (holder instanceof NullViewHolder) {
            ((NullViewHolder) holder).tvNull.setText("No Data");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no position exists and getItemViewType and
        // onBindViewHolder never read from it.
        if (mDataList == null) {
            return 0;
        } else if (mDataList.size() == 0) {
            return 0;
        } else {
            return mDataList.size();
        }
    }

}
