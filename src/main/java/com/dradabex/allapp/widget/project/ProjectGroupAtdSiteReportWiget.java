/*
 * Lists up to four IdNameAtdSiteReport entries for one project in a titled two-column grid, and
 * hides itself when there is nothing to show. Every constructor inflates and binds the layout
 * once. setData(projectId) then requests the first page, sorts it with AtdSiteReportComparator and
 * passes the result to the private setData, which fills the adapter and the header. Item taps
 * forward the tapped entry. Header taps forward mIsMore, which the last successful load set from
 * the server total.
 */
package com.dradabex.allapp.widget.project;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dradabex.allapp.R;
import com.dradabex.allapp.app.App;
import com.dradabex.allapp.widget.TextSectionWidget;
import com.dradabex.allapp.widget.WrapContentGridLayoutManager;
import com.dradabex.allapp.widget.project.adapter.NameAtdSiteReportAdapter;
import com.dradabex.ymlibrary.data.model.report.IdNameAtdSiteReport;
import com.dradabex.ymlibrary.data.model.report.comparator.AtdSiteReportComparator;
import com.dradabex.ymlibrary.utils.common.RxUtils;
import com.dradabex.ymlibrary.utils.net.apiNet.IReportApiNet;
import com.dradabex.ymlibrary.utils.net.retrofit.ConvertResult;
import com.dradabex.ymlibrary.utils.net.retrofit.RetrofitHelper;
import com.dradabex.ymlibrary.utils.net.retrofit.RetrofitResult;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectGroupAtdSiteReportWiget extends FrameLayout {
    /**
     * Number of grid columns.
     */
    private static final int DEFAULT_SPAN_COUNT = 2;
    /**
     * Used both as the requested page size and as the total above which the header shows its
     * "more" state.
     */
    private static final int DEFAULT_MAX_COUNT = 4;

    private Context mContext;

    /**
     * True when the last successful load reported a total above DEFAULT_MAX_COUNT; it stays false
     * until a load succeeds and is passed to the title listener.
     */
    private boolean mIsMore;

    private NameAtdSiteReportAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnTitleClickListener mOnTitleClickListener;

    @BindView(R.id.tsw)
    TextSectionWidget mTSW;
    @BindView(R.id.rv)
    RecyclerView mRV;

    public ProjectGroupAtdSiteReportWiget(@NonNull Context context) {
        this(context, null, 0);
    }

    public ProjectGroupAtdSiteReportWiget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here with null attrs and style 0, so every construction
     * path builds the view exactly once.
     */
    public ProjectGroupAtdSiteReportWiget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflated without a parent and added with addView only after binding, so ButterKnife
        // resolves the fields against contentView and they are usable before it is attached.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.widget_project_group_atd_site_report, null);
        ButterKnife.bind(this, contentView);
        mTSW.setSectionText(mContext.getResources().getString(R.string.str_project_group_atd_site_report));
        // Auto-measure lets the RecyclerView size itself to its rows instead of filling the frame.
        GridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(mContext, DEFAULT_SPAN_COUNT);
        gridLayoutManager.setAutoMeasureEnabled(true);
        mRV.setLayoutManager(gridLayoutManager);
        initAdapter();
        mRV.setAdapter(mAdapter);
        addView(contentView);
        mRV.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data, which is the list last passed to
                // setNewData; if the item is null or no listener is set, the tap does nothing.
                IdNameAtdSiteReport idNameAtdSiteReport = (IdNameAtdSiteReport) adapter.getData().get(position);
                if (mOnItemClickListener != null && idNameAtdSiteReport != null) {
                    mOnItemClickListener.itemClicked(idNameAtdSiteReport);
                }
            }
        });
        mTSW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTitleClickListener != null) {
                    mOnTitleClickListener.titleClicked(mIsMore);
                }
            }
        });
    }

    private void initAdapter() {
        mAdapter = new NameAtdSiteReportAdapter();
        mAdapter.openLoadAnimation(1);
    }

    /**
     * Only page 1 is requested, with pageSize DEFAULT_MAX_COUNT, so at most four entries appear
     * even when the total is larger. A failed request hides the whole widget instead of showing an
     * empty section.
     */
    public void setData(@NonNull String projectId) {
        RetrofitHelper retrofitHelper = App.getAppComponent().retrofitHepler();
        IReportApiNet projectApiNet = retrofitHelper.getApiService(IReportApiNet.class);
        Map<String, String> params = new HashMap<>();
        params.put("projectId", projectId);
        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(DEFAULT_MAX_COUNT));
        projectApiNet.getProjectGroupAtdSiteReport(params).compose(RxUtils.rxSchedulerHelper())
                .map(new Function<RetrofitResult<List<IdNameAtdSiteReport>>, RetrofitResult<List<IdNameAtdSiteReport>>>() {
                    @Override
                    public RetrofitResult<List<IdNameAtdSiteReport>> apply(RetrofitResult<List<IdNameAtdSiteReport>> listRetrofitResult) throws Exception {
                        List<IdNameAtdSiteReport> idNameAtdSiteReports = listRetrofitResult.getT();
                        Collections.sort(idNameAtdSiteReports, new AtdSiteReportComparator());
                        return listRetrofitResult;
                    }
                })
                .compose(RxUtils.convertResult())
                .subscribe(new Consumer<ConvertResult<List<IdNameAtdSiteReport>>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ConvertResult<List<IdNameAtdSiteReport>> listConvertResult) throws Exception {
                        setData(listConvertResult);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) throws Exception {
                        setVisibility(GONE);
                    }
                });
    }

    /**
     * Receives the converted result of a successful load. Visibility follows the returned list,
     * while the header and the more flag follow getTotal(). Example: 4 returned with a total of 9
     * shows four cells, a header of str_total + "9" + str_unit_ge, and mIsMore true. A total of
     * exactly 4 leaves mIsMore false.
     */
    private void setData(@NonNull ConvertResult<List<IdNameAtdSiteReport>> listConvertResult) {
        setVisibility(listConvertResult.getT().size() <= 0 ? GONE : VISIBLE);
        mTSW.setMeanText(mContext.getString(R.string.str_total) + listConvertResult.getTotal() + mContext.getString(R.string.str_unit_ge));
        // setNewData replaces the earlier entries rather than appending to them.
        mAdapter.setNewData(listConvertResult.getT());
        mTSW.setMore(listConvertResult.getTotal() > DEFAULT_MAX_COUNT);
        mIsMore = listConvertResult.getTotal() > DEFAULT_MAX_COUNT;
        invalidate();
    }

    /**
     * Replaces any earlier listener; passing null stops item taps from being forwarded.
     */
    public void setOnItemClickListener(ProjectGroupAtdSiteReportWiget.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives mIsMore on every header tap, including when it is false.
     */
    public void setOnTitleClickListener(ProjectGroupAtdSiteReportWiget.OnTitleClickListener onTitleClickListener) {
        this.mOnTitleClickListener = onTitleClickListener;
    }

    public interface OnItemClickListener {
        void itemClicked(IdNameAtdSiteReport idNameAtdSiteReport);
    }

    public interface OnTitleClickListener {
        void titleClicked(boolean isMore);
    }
}
