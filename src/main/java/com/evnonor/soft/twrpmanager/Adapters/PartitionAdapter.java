/*
 * Shows a list of PartitionInfo records as cards in a RecyclerView and opens SelectedPartition
 * when a card is tapped. onCreateViewHolder inflates card_view, and the holder looks up its four
 * text views once. onBindViewHolder copies the label, name, size and device path of the item at
 * that position into those views. The tap handler reads the path and size back out of the card's
 * own text views, so SelectedPartition receives whatever was last bound to that card.
 */
package com.evnonor.soft.twrpmanager.Adapters;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.SelectedPartition;
import com.evnonor.soft.twrpmanager.partition.PartitionInfo;
import com.rey.material.widget.TextView;

import java.util.List;

public final class PartitionAdapter extends RecyclerView.Adapter<PartitionAdapter.PartitionViewHolder> {
    /**
     * Holds the caller's list by reference and reads it directly in getItemCount and
     * onBindViewHolder, so changes to it must be followed by a notify call on the adapter.
     */
    private List<PartitionInfo> items;

    public static final class PartitionViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView partNameView;
        TextView partSizeView;
        TextView partTitleView;
        TextView partPathView;

        PartitionViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            partNameView = (TextView) itemView.findViewById(R.id.partName);
            partSizeView = (TextView) itemView.findViewById(R.id.partSize);
            partTitleView = (TextView) itemView.findViewById(R.id.partTitle);
            partPathView = (TextView) itemView.findViewById(R.id.partPath);
            // The listener is set once per holder, not on each bind. It reads the text views at
            // click time, so it stays correct when the holder is recycled for another position.
            cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), SelectedPartition.class);
					// The keys "partPath" and "backupSize" must match what
					// SelectedPartition.onCreate reads. The size is the displayed string, e.g.
					// "512.0 MB", and SelectedPartition parses it later.
					intent.putExtra("partPath", partPathView.getText().toString());
					intent.putExtra("backupSize", partSizeView.getText().toString());
					v.getContext().startActivity(intent); 
				}
            });
        }
    }

    public PartitionAdapter(List<PartitionInfo> items) {
        this.items = items;
    }

    @Override
    public PartitionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_view, viewGroup, false);
        return new PartitionViewHolder(v);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(PartitionViewHolder holder, int position) {
        holder.partTitleView.setText(items.get(position).label);
        holder.partNameView.setText(items.get(position).name);
        holder.partSizeView.setText(items.get(position).size);
        holder.partPathView.setText(items.get(position).devicePath);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
