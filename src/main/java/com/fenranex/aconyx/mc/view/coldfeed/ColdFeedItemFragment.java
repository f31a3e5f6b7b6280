/*
 * Shows one tab's list of cold feeds, either the patient's own or the "Others" list, as chosen by
 * the IS_OTHERS_VIEW argument. onCreate reads the arguments and starts the first load through a
 * ColdFeedViewModel scoped to this fragment. onCreateView builds the list, the paging listener and
 * the adapter, then calls subscribe, whose observers need those views to exist. A second
 * ColdFeedViewModel, scoped to the activity and shared with ColdFeedFragment, carries the flag
 * that makes the tab reload after an upload.
 */
package com.fenranex.aconyx.mc.view.coldfeed;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenranex.aconyx.mc.R;
import com.fenranex.aconyx.mc.util.EndlessRecyclerViewScrollListener;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mc.view.MCImageViewer;
import com.fenranex.aconyx.mcf.coldfeed.ColdFeed;
import com.fenranex.aconyx.mcf.echart.EChartPatientDetails;

import java.util.ArrayList;
import java.util.List;

public class ColdFeedItemFragment extends Fragment {

    public static final String IS_OTHERS_VIEW = "IS_OTHERS_VIEW";
    /**
     * Backs the adapter by reference; the list observer replaces its contents, never the list
     * itself.
     */
    private final ArrayList<ColdFeed> coldFeedList = new ArrayList<>();
    private EChartPatientDetails patientDetails;
    private boolean isFromOther;
    private ColdFeedItemAdapter adapter;
    private ColdFeedViewModel coldFeedViewModel;
    private TextView noColdFeedView;
    private CardView recyclerCardView;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Same instance ColdFeedFragment gets from the activity, used only for its isUpdated flag.
     */
    private ColdFeedViewModel parentFragmentViewModel;
    private ProgressBar progressBar;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public ColdFeedItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            patientDetails = (EChartPatientDetails) getArguments().getParcelable("ECHART_DETAILS");
            isFromOther = getArguments().getBoolean(IS_OTHERS_VIEW);
        }

        // Each tab gets its own view model, so the two tabs page and hold their lists
        // independently. getColdFeed loads only when that model has no value yet, so a retained
        // view model does not fetch again.
        coldFeedViewModel = ViewModelProviders.of(this).get(ColdFeedViewModel.class);
        parentFragmentViewModel = ViewModelProviders.of(getActivity()).get(ColdFeedViewModel.class);
        if (patientDetails != null)
            coldFeedViewModel.getColdFeed(patientDetails, isFromOther);
    }

    private void subscribe() {
        coldFeedViewModel.getTotalColdFeeds().observe(this, new Observer<List<ColdFeed>>() {

            @Override
            public void onChanged(@Nullable List<ColdFeed> allColdFeed) {

                // A null or empty list shows the empty message. An empty list also arrives when
                // the first load fails, because the view model reposts its current list on
                // failure. Either way the progress bar is hidden.
                if (allColdFeed != null && allColdFeed.size() != 0) {
                    recyclerCardView.setVisibility(View.VISIBLE);
                    noColdFeedView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Copies into coldFeedList instead of giving the view model's list to the
                    // adapter, because the view model keeps adding to its own list as later pages
                    // arrive.
                    coldFeedList.clear();
                    coldFeedList.addAll(allColdFeed);
                    adapter.notifyDataSetChanged();
                } else {
                    noColdFeedView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    recyclerCardView.setVisibility(View.GONE);
                }
            }
        });

        parentFragmentViewModel.getIsUpdated().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isUpdated) {
                // Reloads from the start after an upload, then clears the shared flag once the
                // current dispatch has reached every observer; each tab is
                // still active while the flag is true, so both tabs refresh. A null value would
                // throw when unboxed.
                if (isUpdated && patientDetails != null) {
                    coldFeedViewModel.update(patientDetails, isFromOther);
                    parentFragmentViewModel.getIsUpdated().postValue(false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cold_feed_list, container, false);

        // Set the adapter
        Context context = view.getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        noColdFeedView = (TextView) view.findViewById(R.id.no_cold_feed_view);
        recyclerCardView = (CardView) view.findViewById(R.id.recycler_card_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColdFeedItemAdapter(coldFeedList, new ColdFeedItemAdapter.OpenImageViewerListener() {
            @Override
            public void openImage(ColdFeed coldFeed) {
                MCImageViewer.actionMCImageViewer(context, coldFeed.getFileName(), 6);
            }
        });

        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // only fetch more when every loaded page of 15 items was full
                if (totalItemsCount == (page * 15)) {
                    coldFeedViewModel.fetchNextColdFeeds();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        recyclerView.setAdapter(adapter);

        // Offline, the empty message shows at once; online, the progress bar stays until the first
        // list observer call hides it.
        if (!MCUtil.isInternetConnected()) {
            progressBar.setVisibility(View.GONE);
            noColdFeedView.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            noColdFeedView.setVisibility(View.GONE);
        }

        // Called only after every view and the adapter exist, since both observers use them.
        subscribe();

        return view;
    }
}
