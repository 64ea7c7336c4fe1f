/*
 * Shows one tab of an in-app catalogue of promoted apps: a banner for the first app of the chosen
 * list, plus up to three sections of further apps. The title argument picks the data. "Home",
 * "Top" and "New" read matching lists from the static AppsHubActivity.storeAdsData. Any other
 * title reads a category entry, chosen by position minus mustFragmentCount. onCreateView fills the
 * banner and sets up three RecyclerViews, then passes that first app's sub-list to
 * fillCategoryData, which shuffles it and hands the same list to three RecyclerViewGridAdapter
 * instances that each show a fixed slice. Taps on the banner or an item call
 * RequestUtils.selectRateUs with a package name or link.
 */
package com.draronor.gangsterphotosuit.vq1.Ads.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.draronor.gangsterphotosuit.vq1.Ads.activity.AppsHubActivity;
import com.draronor.gangsterphotosuit.vq1.Ads.rest.model.StoreAdsData;
import com.draronor.gangsterphotosuit.vq1.Ads.utils.RequestUtils;
import com.draronor.gangsterphotosuit.vq1.R;
import com.twotoasters.jazzylistview.recyclerview.JazzyRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.Collections;

public class AppsHubFragment
extends Fragment {
    /**
     * Tab position from the arguments. For category tabs, fragmentPos minus mustFragmentCount is
     * the index into the category list, e.g. position 5 with mustFragmentCount 3 reads category 2.
     */
    private int fragmentPos = 0;
    /**
     * Banner values taken from the first entry of the chosen list. They start empty so that, when
     * no data is found, the check after the first switch hides the banner.
     */
    private String appPackage = "";
    private String appIcon = "";
    private String appName = "";
    private String fragmentTitle = "";
    /**
     * Count of leading tabs that are not categories, subtracted from fragmentPos to get a category
     * index.
     */
    private int mustFragmentCount = 0;
    /**
     * Host activity cached in onCreate and used as the context for layout managers, inflation and
     * click handling.
     */
    private Activity activity;
    private LinearLayout layoutMain;
    /**
     * Shown by showEmptyView in place of layoutMain.
     */
    private TextView layoutNoData;
    private CardView layoutAdList;
    /**
     * The three ads sections are assigned only when a banner is shown, and fillCategoryData relies
     * on them being set first.
     */
    private RecyclerView recyclerViewAdGridBottom;
    private RecyclerView recyclerViewAdGridTop;
    private RecyclerView recyclerViewAdList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from newInstance. Without them the title stays empty and falls into the
        // default (category) branch of both switches.
        if (this.getArguments() != null) {
            this.fragmentPos = this.getArguments().getInt("position");
            this.fragmentTitle = this.getArguments().getString("fragmentTitle");
            this.mustFragmentCount = this.getArguments().getInt("mustFragmentCount");
        }
        this.activity = this.getActivity();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_app_hub, container, false);
        // layoutMain and layoutNoData must be found before the switch below, since showEmptyView
        // uses them.
        this.layoutMain = view.findViewById(R.id.layoutMain);
        this.layoutNoData = view.findViewById(R.id.layout_noData);
        CardView layoutBanner = view.findViewById(R.id.layout_banner);
        ImageView imgBanner = view.findViewById(R.id.imgBanner);
        TextView txtAppName = view.findViewById(R.id.txtAppName);
        try {
            // Picks the banner app: the first entry of the Home, Top or New list, or of the
            // sub-list of the category at fragmentPos minus mustFragmentCount. A missing or empty
            // list shows the empty view and leaves the banner fields empty.
            switch (this.fragmentTitle) {
                case "Home": {
                    ArrayList<StoreAdsData.StoreSubData> storeSubData;
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreHomeList() != null && AppsHubActivity.storeAdsData.getStoreHomeList().size() != 0) {
                        storeSubData = AppsHubActivity.storeAdsData.getStoreHomeList();
                        this.appName = storeSubData.get(0).getAppName();
                        this.appIcon = storeSubData.get(0).getAppImage();
                        this.appPackage = storeSubData.get(0).getAppPackage();
                        break;
                    }
                    this.showEmptyView();
                    break;
                }
                case "Top": {
                    ArrayList<StoreAdsData.StoreSubData> storeSubData;
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreTopList() != null && AppsHubActivity.storeAdsData.getStoreTopList().size() != 0) {
                        storeSubData = AppsHubActivity.storeAdsData.getStoreTopList();
                        this.appName = storeSubData.get(0).getAppName();
                        this.appIcon = storeSubData.get(0).getAppImage();
                        this.appPackage = storeSubData.get(0).getAppPackage();
                        break;
                    }
                    this.showEmptyView();
                    break;
                }
                case "New": {
                    ArrayList<StoreAdsData.StoreSubData> storeSubData;
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getStoreNewList() != null && AppsHubActivity.storeAdsData.getStoreNewList().size() != 0) {
                        storeSubData = AppsHubActivity.storeAdsData.getStoreNewList();
                        this.appName = storeSubData.get(0).getAppName();
                        this.appIcon = storeSubData.get(0).getAppImage();
                        this.appPackage = storeSubData.get(0).getAppPackage();
                        break;
                    }
                    this.showEmptyView();
                    break;
                }
                default: {
                    ArrayList<StoreAdsData.CatSubData> storeSubData;
                    if (AppsHubActivity.storeAdsData != null && AppsHubActivity.storeAdsData.getCategoryList() != null && AppsHubActivity.storeAdsData.getCategoryList().size() != 0) {
                        storeSubData = AppsHubActivity.storeAdsData.getCategoryList();
                        // An index outside the category list throws IndexOutOfBoundsException,
                        // which the outer catch turns into the empty view.
                        if (storeSubData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList() != null && storeSubData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList().size() != 0) {
                            ArrayList<StoreAdsData.StoreSubData> subData = storeSubData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList();
                            this.appName = subData.get(0).getAppName();
                            this.appIcon = subData.get(0).getAppImage();
                            this.appPackage = subData.get(0).getAppPackage();
                            break;
                        }
                        this.showEmptyView();
                        break;
                    }
                    this.showEmptyView();
                    break;
                }
            }
            // All three banner values must be non-empty; otherwise only the banner is hidden and
            // the ads sections are never set up. A null value from the data makes isEmpty throw,
            // which lands in the outer catch.
            if (!this.appName.isEmpty() && !this.appIcon.isEmpty() && !this.appPackage.isEmpty()) {
                txtAppName.setText(this.appName);
                // Icon names are relative, so a fixed host prefix is added before Glide loads the
                // image.
                this.appIcon = "http://cdn.appstore.example/" + this.appIcon;
                Glide.with(this.getActivity()).load(this.appIcon).into(imgBanner);
                // The lambda reads appPackage when clicked; it is not changed after this point.
                layoutBanner.setOnClickListener(view1 -> RequestUtils.selectRateUs(this.activity, this.appPackage));
                LinearLayout layoutCategory = view.findViewById(R.id.layout_category);
                this.recyclerViewAdGridTop = view.findViewById(R.id.recyclerViewAdGridTop);
                // The top and bottom sections are two-column vertical grids and the middle one is
                // a vertical list; nested scrolling is turned off on each.
                this.recyclerViewAdGridTop.setLayoutManager(new GridLayoutManager(this.activity, 2, GridLayoutManager.VERTICAL, false));
                this.recyclerViewAdGridTop.setNestedScrollingEnabled(false);
                this.layoutAdList = view.findViewById(R.id.layout_adList);
                this.recyclerViewAdList = view.findViewById(R.id.recyclerViewAdList);
                this.recyclerViewAdList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));
                this.recyclerViewAdList.setNestedScrollingEnabled(false);
                this.recyclerViewAdGridBottom = view.findViewById(R.id.recyclerViewAdGridBottom);
                this.recyclerViewAdGridBottom.setLayoutManager(new GridLayoutManager(this.activity, 2, GridLayoutManager.VERTICAL, false));
                this.recyclerViewAdGridBottom.setNestedScrollingEnabled(false);
                try {
                    // One scroll listener instance is shared by all three lists. Any failure while
                    // attaching it is ignored, so the section setup below still runs.
                    JazzyRecyclerViewScrollListener jazzyScrollListener = new JazzyRecyclerViewScrollListener();
                    jazzyScrollListener.setTransitionEffect(5);
                    if (this.recyclerViewAdGridTop != null) {
                        this.recyclerViewAdGridTop.addOnScrollListener(jazzyScrollListener);
                    }
                    if (this.recyclerViewAdList != null) {
                        this.recyclerViewAdList.addOnScrollListener(jazzyScrollListener);
                    }
                    if (this.recyclerViewAdGridBottom != null) {
                        this.recyclerViewAdGridBottom.addOnScrollListener(jazzyScrollListener);
                    }
                }
                catch (Exception exception) {
                }
                // Reaches the app sub-list of the same first entry used for the banner and fills
                // the three sections from it. An empty sub-list hides layoutCategory.
                switch (this.fragmentTitle) {
                    case "New": {
                        if (AppsHubActivity.storeAdsData == null || AppsHubActivity.storeAdsData.getStoreNewList() == null || AppsHubActivity.storeAdsData.getStoreNewList().size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                            break;
                        }
                        ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubData = AppsHubActivity.storeAdsData.getStoreNewList().get(0).getAppsSubList();
                        if (adsSubData == null || adsSubData.size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                            break;
                        }
                        this.fillCategoryData(adsSubData);
                        break;
                    }
                    case "Top": {
                        if (AppsHubActivity.storeAdsData == null || AppsHubActivity.storeAdsData.getStoreTopList() == null || AppsHubActivity.storeAdsData.getStoreTopList().size() == 0) break;
                        ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubData = AppsHubActivity.storeAdsData.getStoreTopList().get(0).getAppsSubList();
                        if (adsSubData == null || adsSubData.size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                            break;
                        }
                        this.fillCategoryData(adsSubData);
                        break;
                    }
                    case "Home": {
                        if (AppsHubActivity.storeAdsData == null || AppsHubActivity.storeAdsData.getStoreHomeList() == null || AppsHubActivity.storeAdsData.getStoreHomeList().size() == 0) break;
                        ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubData = AppsHubActivity.storeAdsData.getStoreHomeList().get(0).getAppsSubList();
                        if (adsSubData == null || adsSubData.size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                            break;
                        }
                        this.fillCategoryData(adsSubData);
                        break;
                    }
                    default: {
                        if (AppsHubActivity.storeAdsData == null || AppsHubActivity.storeAdsData.getCategoryList() == null || AppsHubActivity.storeAdsData.getCategoryList().size() == 0) break;
                        ArrayList<StoreAdsData.CatSubData> subData = AppsHubActivity.storeAdsData.getCategoryList();
                        // Uses the same category index as the banner lookup, so it has already
                        // been checked by the first switch.
                        if (subData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList() == null || subData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList().size() == 0) break;
                        ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubData = subData.get(this.fragmentPos - this.mustFragmentCount).getCatSubList().get(0).getAppsSubList();
                        if (adsSubData == null || adsSubData.size() == 0) {
                            layoutCategory.setVisibility(View.GONE);
                            break;
                        }
                        this.fillCategoryData(adsSubData);
                    }
                }
                return view;
            }
            layoutBanner.setVisibility(View.GONE);
            return view;
        }
        catch (Exception e) {
            e.printStackTrace();
            this.showEmptyView();
            return view;
        }
    }

    private void fillCategoryData(ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubDataArrayList) {
        // Shuffles the list passed in, then gives that same instance to each adapter, so the three
        // slices are disjoint parts of one random order. For example, 12 items give 4 in the top
        // grid, 6 in the list and 2 in the bottom grid.
        Collections.shuffle(adsSubDataArrayList);
        RecyclerViewGridAdapter adapter = new RecyclerViewGridAdapter(adsSubDataArrayList, true, false);
        this.recyclerViewAdGridTop.setAdapter(adapter);
        // With 4 or fewer items only the top grid shows. With 5 to 10 items the list shows the
        // rest and the bottom grid is hidden.
        if (adsSubDataArrayList.size() > 4) {
            RecyclerViewGridAdapter adapterList = new RecyclerViewGridAdapter(adsSubDataArrayList, false, true);
            this.recyclerViewAdList.setAdapter(adapterList);
            if (adsSubDataArrayList.size() > 10) {
                RecyclerViewGridAdapter adapterBottomGrid = new RecyclerViewGridAdapter(adsSubDataArrayList, false, false);
                this.recyclerViewAdGridBottom.setAdapter(adapterBottomGrid);
            } else {
                this.recyclerViewAdGridBottom.setVisibility(View.GONE);
            }
        } else {
            this.layoutAdList.setVisibility(View.GONE);
            this.recyclerViewAdGridBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the whole content and shows the no-data text; layoutMain and layoutNoData must already
     * be set.
     */
    private void showEmptyView() {
        this.layoutNoData.setVisibility(View.VISIBLE);
        this.layoutMain.setVisibility(View.GONE);
    }

    /**
     * The keys written here must match those read in onCreate.
     */
    public static AppsHubFragment newInstance(int position, String fragmentTitle, int mustFragmentCount) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putString("fragmentTitle", fragmentTitle);
        args.putInt("mustFragmentCount", mustFragmentCount);
        AppsHubFragment fragment = new AppsHubFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shows one slice of a shared list. topGrid starts at item 0, midList starts at item 4, and
     * neither flag starts at item 10. midList also picks the list item layout instead of the grid
     * one.
     */
    public class RecyclerViewGridAdapter
    extends RecyclerView.Adapter {
        private final ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubDataArrayList;
        private final boolean topGrid;
        private final boolean midList;

        @Override
        @NonNull
        public ViewHolderGrid onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (this.midList) {
                return new ViewHolderGrid(LayoutInflater.from(AppsHubFragment.this.activity).inflate(R.layout.adapter_list_item_ad, parent, false));
            }
            return new ViewHolderGrid(LayoutInflater.from(AppsHubFragment.this.activity).inflate(R.layout.adapter_grid_item_ad, parent, false));
        }

        // The top grid shows items 0-3, the middle list items 4-9 and the bottom grid the rest.
        void onBindViewHolder(@NonNull ViewHolderGrid holder, int position) {
            String url = "http://cdn.appstore.example/";
            // Shifts the slice-local position to a list index, e.g. bottom grid position 1 reads
            // item 11.
            position += this.midList ? 4 : (this.topGrid ? 0 : 10);
            String imageUrl = url + this.adsSubDataArrayList.get(position).getAppImage();
            // For the middle list, getItemCount() + 4 - 1 is the list index of its last row, e.g.
            // 6 rows make it 9; that row's divider is hidden.
            if (this.midList && position == this.getItemCount() + 4 - 1) {
                holder.relDivider.setVisibility(View.GONE);
            }
            Glide.with(AppsHubFragment.this.getActivity()).load(imageUrl).into(holder.imageAppIcon);
            holder.txtAppName.setText(this.adsSubDataArrayList.get(position).getAppName());
            holder.layoutAd.setOnClickListener(view -> {
                // getAdapterPosition gives the slice-local position at click time, so the same
                // offset is added again to find the item.
                int pos = holder.getAdapterPosition();
                pos += this.midList ? 4 : (this.topGrid ? 0 : 10);
                String appLink = this.adsSubDataArrayList.get(pos).getAppLink();
                RequestUtils.selectRateUs(AppsHubFragment.this.activity, appLink);
            });
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only creates ViewHolderGrid.
            onBindViewHolder((ViewHolderGrid) holder, position);
        }

        @Override
        public int getItemCount() {
            // The top grid is capped at 4 items. The list gets 6 when more than 10 items exist,
            // else size minus 4. The bottom grid gets size minus 10. fillCategoryData attaches the
            // list only above 4 items and the bottom grid only above 10, so these counts stay
            // positive.
            if (this.topGrid) {
                return this.adsSubDataArrayList.size() > 4 ? 4 : this.adsSubDataArrayList.size();
            }
            if (this.midList) {
                return this.adsSubDataArrayList.size() > 10 ? 6 : this.adsSubDataArrayList.size() - 4;
            }
            return this.adsSubDataArrayList.size() - 10;
        }

        RecyclerViewGridAdapter(ArrayList<StoreAdsData.StoreSubData.AdsSubData> adsSubDataArrayList, boolean topGrid, boolean midList) {
            this.adsSubDataArrayList = adsSubDataArrayList;
            this.topGrid = topGrid;
            this.midList = midList;
        }

        class ViewHolderGrid
        extends RecyclerView.ViewHolder {
            private final ImageView imageAppIcon;
            private final TextView txtAppName;
            private final RelativeLayout layoutAd;
            private final RelativeLayout relDivider;

            /**
             * rel_divider is looked up for both layouts, but only binding in the middle list
             * touches it.
             */
            ViewHolderGrid(View itemView) {
                super(itemView);
                this.imageAppIcon = itemView.findViewById(R.id.imageAppIcon);
                this.txtAppName = itemView.findViewById(R.id.txtAppName);
                this.layoutAd = itemView.findViewById(R.id.layoutAd);
                this.relDivider = itemView.findViewById(R.id.rel_divider);
            }
        }
    }
}
