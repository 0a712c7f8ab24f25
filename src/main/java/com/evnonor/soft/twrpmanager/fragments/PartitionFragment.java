package com.evnonor.soft.twrpmanager.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnonor.soft.twrpmanager.Adapters.PartitionAdapter;
import com.evnonor.soft.twrpmanager.R;
import com.evnonor.soft.twrpmanager.partition.PartitionInfo;
import com.evnonor.soft.twrpmanager.partition.PartitionLister;

import java.util.List;

/**
 * The Partitions screen: the phone's labelled by-name partitions with their sizes, a card each; a
 * card opens SelectedPartition to back that partition up. The list is read off the UI thread.
 */
public final class PartitionFragment extends Fragment {
    private RecyclerView partitionList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_partition, container, false);
        partitionList = (RecyclerView) v.findViewById(R.id.partitionList);
        partitionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new read starts each time the view is created. Its result goes to the partitionList
        // field of that moment.
        new ListTask().execute();
        return v;
    }

    /**
     * The partitions are read in doInBackground, and onPostExecute hands the list to the UI
     * thread.
     */
    final class ListTask extends AsyncTask<Void, Void, List<PartitionInfo>> {
        @Override
        protected List<PartitionInfo> doInBackground(Void... params) {
            // This runs off the UI thread, so it must not touch views.
            return new PartitionLister().listPartitions();
        }

        @Override
        protected void onPostExecute(List<PartitionInfo> partitions) {
            // No by-name folder gives no list, and the screen stays empty.
            if (partitions != null) {
                partitionList.setAdapter(new PartitionAdapter(partitions));
            }
        }
    }
}
