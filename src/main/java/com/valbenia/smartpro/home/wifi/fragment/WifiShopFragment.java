/*
 * Shows a shop page in a fragment: a banner image, a list of advertising entries, category tabs
 * and a two-column product grid, all loaded through a Retrofit ShopApi client. A pull-to-refresh,
 * started automatically once the views exist, runs getData, which fires four asynchronous
 * requests. Each callback, on success or failure, increments the shared loadCount, and the refresh
 * indicator is closed when the count reaches FIRST_REQUEST_DATA_COUNT. Category tabs carry their
 * index into listSimpleBeans as a tag, and once the first refresh has finished, selecting a tab
 * reloads the grid for that category behind a loading dialog. App bar scrolling decides whether
 * pull-to-refresh is allowed and recolors the tab strip.
 */
package com.valbenia.smartpro.home.wifi.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.retrofit.ShopApi;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.widget.pulltorefresh.BaseRefreshListener;
import com.valbenia.smartpro.base.widget.pulltorefresh.PullToRefreshLayout;
import com.valbenia.smartpro.retrofit.ApiClient;
import com.valbenia.smartpro.shop.adapter.AdvertisingAdapter;
import com.valbenia.smartpro.shop.adapter.CommodityListAdapter;
import com.valbenia.smartpro.shop.bean.BannerBean;
import com.valbenia.smartpro.shop.bean.CategoryListBean;
import com.valbenia.smartpro.shop.bean.CommodityBean;
import com.valbenia.smartpro.shop.bean.ReqBannerBean;
import com.valbenia.smartpro.shop.bean.ReqCommdityBean;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WifiShopFragment  extends Fragment {
    private Activity mActivity;

    private PullToRefreshLayout refreshLayout;
    private AppBarLayout appBarLayout;
    private ImageView banner;
    private RecyclerView advertisingRv;
    private TabLayout categoryTab;
    private RecyclerView productRv;
    private AdvertisingAdapter advertisingAdapter;
    private CommodityListAdapter productAdapter;

    private ShopApi shopApi;

    /**
     * 首次刷新四个栏目，等数据都回来了
     */
    private final int FIRST_REQUEST_DATA_COUNT = 4;
    /**
     * Completed-request counter shared by all four callbacks. getData resets it to 0, so one
     * refresh closes the indicator on the fourth callback in whatever order they arrive. Later
     * tab-driven product loads push it past 4, so the == check in the callbacks does not fire
     * again.
     */
    private int loadCount;

    /**
     * Full banner result from the last successful banner response; only the first entry's image is
     * shown.
     */
    private List<BannerBean.ResultBean> resultBeans = new ArrayList<>();
    /**
     * Category entries in tab order, with a locally built entry at index 0; each tab's Integer tag
     * is an index into this list.
     */
    private List<CategoryListBean.ResultBean.ListSimpleBean> listSimpleBeans = new ArrayList<>();

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }
    /**
     * Last app bar state seen, so the tab background is only repainted when the state changes.
     */
    private State mCurrentState = State.IDLE;

    /**
     * 在第一次没有请求完所有数据时，切换tab不加载商品
     */
    private LoadingDialog loadingDialog;

    public WifiShopFragment() {

    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. mActivity is later used for the
        // dialog, the adapters and the destroyed-activity checks.
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        // Created before initViews because the tab listener registered there calls show on it.
        loadingDialog = new LoadingDialog(mActivity);

        initViews(view);
        // Runs after initViews because initData triggers a refresh whose callbacks write to the
        // views and adapters set up there.
        initData();
        return view;
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.shop_pulltorefresh);
        appBarLayout = view.findViewById(R.id.shop_appbar);
        banner = view.findViewById(R.id.pager_banner);
        advertisingRv = view.findViewById(R.id.rv_advertising);
        categoryTab = view.findViewById(R.id.tab_category);
        productRv = view.findViewById(R.id.rv_shop);

        advertisingRv.setLayoutManager(new LinearLayoutManager(mActivity));
        advertisingAdapter = new AdvertisingAdapter(mActivity);
        advertisingRv.setAdapter(advertisingAdapter);

        // Two columns of products, scrolling vertically, in a staggered grid.
        productRv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        productAdapter = new CommodityListAdapter(mActivity);
        productRv.setAdapter(productAdapter);

        // Only refresh is wired; loadMore does nothing, and the product list's scroll listener
        // keeps load-more disabled.
        refreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                getData();
            }

            @Override
            public void loadMore() {

            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // The offset is 0 only when the app bar is fully expanded and grows negative as it
                // collapses, so a pull gesture can only start a refresh at the top.
                refreshLayout.setCanRefresh(i == 0);

                if (i == 0) {
                    mCurrentState = State.EXPANDED;
                } else if(Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
                    if (mCurrentState != State.COLLAPSED) {
                        // Repainted only on entering COLLAPSED or IDLE; going back to EXPANDED
                        // leaves the last color in place.
                        categoryTab.setBackgroundColor(getResources().getColor(R.color.normalWhite));
                    }
                    mCurrentState = State.COLLAPSED;
                } else {
                    if (mCurrentState != State.IDLE) {
                        categoryTab.setBackgroundColor(getResources().getColor(R.color.normalBg));
                    }
                    mCurrentState = State.IDLE;
                }
            }
        });

        categoryTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // While a refresh is in progress, getCategoryList adds tabs before it increments
                // loadCount, so loadCount is at most 3 then and the selection caused by adding the
                // tabs does not start a second product request. Example: banner, ads and
                // categories have called back (3), the tabs are added and selected, nothing is
                // requested, and the product callback brings the count to 4.
                if (loadCount >= 4) {
                    loadingDialog.show();
                    // The tag set in getCategoryList is the tab's index, so tab 2 requests
                    // listSimpleBeans.get(2)'s category id.
                    getProductList(listSimpleBeans.get((Integer) tab.getTag()).getCategory_id());
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        productRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Called on every scroll, so load-more stays off for the whole refresh layout.
                refreshLayout.setCanLoadMore(false);
            }
        });
    }

    private void initData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiClient.url("https://shop-fast.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        shopApi = retrofit.create(ShopApi.class);

        // Called last, after shopApi is built, so any getData it triggers through the refresh
        // listener finds the client ready.
        refreshLayout.autoRefresh();
    }

    private void getData() {
        // Must come before the four requests are enqueued, or leftover counts from tab loads would
        // make the == check miss 4.
        loadCount = 0;
        getBannerList();
        getAdvertisingList();
        getCategoryList();
        // The first product load uses category id 0; the matching tab request goes through the tab
        // listener only after this refresh is done.
        getProductList(0);
    }

    private void getBannerList() {
        ReqBannerBean reqBannerBean = new ReqBannerBean("App");
        Call<BannerBean> bannerBeanCall = shopApi.getBannerBeans(reqBannerBean);
        bannerBeanCall.enqueue(new Callback<BannerBean>() {
            @Override
            public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {
                // Only a response with a body and result, arriving while the activity is alive, is
                // applied here; every response and every failure is counted.
                if (response.body() != null
                        && response.body().getResult() != null
                        && !CommonUtils.isDestroy((mActivity))) {

                    resultBeans.clear();
                    resultBeans.addAll(response.body().getResult());
                    // Only the first banner entry with a non-null full URL is loaded into the
                    // single ImageView; an empty result leaves the previous image in place.
                    if (!response.body().getResult().isEmpty()
                            && response.body().getResult().get(0).getUrlPathFull() != null) {
                        Glide.with(banner).load(response.body().getResult().get(0).getUrlPathFull()).into(banner);
                    }
                }

                // Counted even when the body was unusable, so one bad response cannot keep the
                // refresh indicator open.
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }

            }

            @Override
            public void onFailure(Call<BannerBean> call, Throwable t) {
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void getAdvertisingList() {
        // Uses the same banner endpoint and response type as getBannerList, with a different
        // request argument; the result feeds the advertising list instead of the image.
        ReqBannerBean reqBannerBean = new ReqBannerBean("首页");

        Call<BannerBean> bannerBeanCall = shopApi.getBannerBeans(reqBannerBean);
        bannerBeanCall.enqueue(new Callback<BannerBean>() {
            @Override
            public void onResponse(Call<BannerBean> call, Response<BannerBean> response) {
                if (response.body() != null
                        && response.body().getResult() != null
                        && !CommonUtils.isDestroy((mActivity))) {
                    // An empty result hides the advertising list instead of leaving an empty gap;
                    // any non-empty result shows it again.
                    if (response.body().getResult().size() == 0) {
                        advertisingRv.setVisibility(View.GONE);
                    } else {
                        advertisingRv.setVisibility(View.VISIBLE);
                    }
                    // The adapter is given the new result even when it is empty, so hiding the
                    // list and clearing it happen together.
                    advertisingAdapter.replaceAll(response.body().getResult());
                }

                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onFailure(Call<BannerBean> call, Throwable t) {
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void getCategoryList() {
        Call<CategoryListBean> categoryListBeanCall = shopApi.getCategoryBeans();
        categoryListBeanCall.enqueue(new Callback<CategoryListBean>() {
            @Override
            public void onResponse(Call<CategoryListBean> call, Response<CategoryListBean> response) {
                if (response.body() != null
                        && response.body().getResult() != null
                        && !CommonUtils.isDestroy((mActivity))) {
                    listSimpleBeans.clear();
                    listSimpleBeans.addAll(response.body().getResult().getList_simple());

                    // Locally built entry with only its names set; it becomes tab 0, so server
                    // categories start at tab 1.
                    CategoryListBean.ResultBean.ListSimpleBean simpleBean = new CategoryListBean.ResultBean.ListSimpleBean();
                    if (isAdded()) {
                        //未附加到Activity时不能读取字符串资源
                        simpleBean.setCategory_name(getString(R.string.device_bbq_grapg_probe_all));
                        simpleBean.setCategory_name_display(getString(R.string.device_bbq_grapg_probe_all));
                    } else {
                        simpleBean.setCategory_name("All");
                        simpleBean.setCategory_name_display("All");
                    }
                    // Inserted after addAll so it stays first even when the server list is empty,
                    // giving exactly one tab in that case.
                    listSimpleBeans.add(0, simpleBean);

                    // Old tabs are removed before the rebuild so a second refresh does not double
                    // them; indexes are reassigned from 0 each time.
                    categoryTab.removeAllTabs();
                    for (int i = 0; i < listSimpleBeans.size(); i++) {
                        TabLayout.Tab tab = categoryTab.newTab();
                        tab.setTag(i);
                        tab.setText(listSimpleBeans.get(i).getCategory_name_display());
                        categoryTab.addTab(tab);
                    }
                }

                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }

            }

            @Override
            public void onFailure(Call<CategoryListBean> call, Throwable t) {
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private void getProductList(int categoryId) {
        // Apart from the category id, every argument is fixed, so each call asks for the same page
        // shape for a different category.
        ReqCommdityBean reqCommdityBean = new ReqCommdityBean(null,
                                                                null,
                                                                categoryId,
                                                                0,
                                                                100,
                                                                0,
                                                                null,
                                                                0);
        Call<CommodityBean> commodityBeanCall = shopApi.getCommdityBeans(reqCommdityBean);
        commodityBeanCall.enqueue(new Callback<CommodityBean>() {
            @Override
            public void onResponse(Call<CommodityBean> call, Response<CommodityBean> response) {
                // The loading dialog is shown by the tab listener.
                if (!CommonUtils.isDestroy((mActivity))) {
                    // Dismissed on every response, including during a refresh where the tab
                    // listener never showed it.
                    loadingDialog.dismiss();
                }
                if (response.body() != null
                        && response.body().getResult() != null
                        && !CommonUtils.isDestroy((mActivity))) {
                    // The product list is replaced wholesale with the new result.
                    productAdapter.replaceAll(response.body().getResult().getProductList());
                }

                // Both the refresh load and tab loads count here. Example: after a finished
                // refresh (4), a tab load moves it to 5, which does not close the indicator again.
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }

            }

            @Override
            public void onFailure(Call<CommodityBean> call, Throwable t) {
                if (!CommonUtils.isDestroy((mActivity))) {
                    loadingDialog.dismiss();
                }
                loadCount++;
                if (loadCount == FIRST_REQUEST_DATA_COUNT) {
                    refreshLayout.finishRefresh();
                }
            }
        });
    }

    private boolean isSlideToBottom(RecyclerView mRecyclerView) {
        if (mRecyclerView == null) {
            return false;
        }
        // True when the visible extent plus the scroll offset reaches the content range. For
        // example, a range of 2000, an extent of 800 and an offset of 1200 give 2000, which means
        // the bottom is reached.
        if (mRecyclerView.computeVerticalScrollExtent() + mRecyclerView.computeVerticalScrollOffset() >= mRecyclerView.computeVerticalScrollRange()) {
            return true;
        }
        return false;
    }
}
