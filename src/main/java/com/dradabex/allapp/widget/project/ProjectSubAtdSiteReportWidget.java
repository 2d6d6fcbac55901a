/*
 * Lists up to four projects whose parentId is a given project in a titled two-column grid. It
 * reuses the report adapter by turning each ProjectInfo into an IdNameAtdSiteReport.
 * setData(projectId) requests the first page, saves the returned projects through the project
 * repository and passes the converted result to the private setData. That method sets visibility,
 * the header text and the more flag, then fills the adapter. Item taps forward the tapped entry,
 * and header taps forward mIsMore from the last successful load.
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
import com.dradabex.ymlibrary.data.model.project.ProjectInfo;
import com.dradabex.ymlibrary.data.model.report.IdNameAtdSiteReport;
import com.dradabex.ymlibrary.utils.common.RxUtils;
import com.dradabex.ymlibrary.utils.net.apiNet.IProjectApiNet;
import com.dradabex.ymlibrary.utils.net.retrofit.ConvertResult;
import com.dradabex.ymlibrary.utils.net.retrofit.RetrofitHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectSubAtdSiteReportWidget extends FrameLayout {

    private static final String TAG = ProjectSubAtdSiteReportWidget.class.getSimpleName();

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
     * until then and is passed to the title listener.
     */
    private boolean mIsMore;

    private NameAtdSiteReportAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnTitleClickListener mOnTitleClickListener;

    @BindView(R.id.tsw)
    TextSectionWidget mTSW;
    @BindView(R.id.rv)
    RecyclerView mRV;

    public ProjectSubAtdSiteReportWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public ProjectSubAtdSiteReportWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here with null attrs and style 0, so every construction
     * path builds the view once.
     */
    public ProjectSubAtdSiteReportWidget(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        // Inflated without a parent and added only after ButterKnife has bound mTSW and mRV
        // against it.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.widget_project_sub_atd_site_report, null);
        ButterKnife.bind(this, contentView);
        mTSW.setSectionText(mContext.getResources().getString(R.string.str_project_sub_atd_site_report));
        GridLayoutManager gridLayoutManager = new WrapContentGridLayoutManager(mContext, DEFAULT_SPAN_COUNT);
        // Auto-measure lets the RecyclerView wrap its rows instead of filling the frame.
        gridLayoutManager.setAutoMeasureEnabled(true);
        mRV.setLayoutManager(gridLayoutManager);
        initAdapter();
        mRV.setAdapter(mAdapter);
        addView(contentView);
        mRV.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The tapped object is the converted entry built in the private setData, not the
                // ProjectInfo it came from; a null item or missing listener makes the tap a no-op.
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
     * Requests page 1 with pageSize DEFAULT_MAX_COUNT, so the grid holds at most four projects
     * while getTotal() may report more. A failed request hides the widget.
     */
    public void setData(@NonNull String projectId) {
        RetrofitHelper retrofitHelper = App.getAppComponent().retrofitHepler();
        IProjectApiNet projectApiNet = retrofitHelper.getApiService(IProjectApiNet.class);
        Map<String, String> params = new HashMap<>();
        // 添加请求参数
        params.put("parentId", projectId);
        // Every value goes in as a string, because the parameter map holds only strings.
        params.put("isPlain", String.valueOf(1));
        params.put("page", String.valueOf(1));
        params.put("pageSize", String.valueOf(DEFAULT_MAX_COUNT));
        projectApiNet.getProjectList(params).compose(RxUtils.rxSchedulerHelper())
                .compose(RxUtils.convertResult())
                .map(new Function<ConvertResult<List<ProjectInfo>>, ConvertResult<List<ProjectInfo>>>() {
                    @Override
                    public ConvertResult<List<ProjectInfo>> apply(ConvertResult<List<ProjectInfo>> listConvertResult) throws Exception {
                        App.getRepositoryComponent().projectDataRepository().saveDataList(listConvertResult.getT());
                        return listConvertResult;
                    }
                })
                .subscribe(new Consumer<ConvertResult<List<ProjectInfo>>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ConvertResult<List<ProjectInfo>> listConvertResult) throws Exception {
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
     * Visibility follows the returned list, and the header and more flag follow getTotal().
     * Example: a total of 6 with 4 returned projects shows four cells and sets mIsMore true, while
     * an empty list hides the widget whatever the total says.
     */
    private void setData(@NonNull ConvertResult<List<ProjectInfo>> listConvertResult) {
        List<ProjectInfo> projectInfos = listConvertResult.getT();
        setVisibility(projectInfos.size() > 0 ? VISIBLE : GONE);
        mTSW.setMeanText(mContext.getString(R.string.str_total) + listConvertResult.getTotal() + mContext.getString(R.string.str_unit_ge));
        mTSW.setMore(listConvertResult.getTotal() > DEFAULT_MAX_COUNT);
        mIsMore = listConvertResult.getTotal() > DEFAULT_MAX_COUNT;

        // 将ProjectInfo转换为IdNameAtdSiteReport
        List<IdNameAtdSiteReport> idNameAtdSiteReports = new ArrayList<>();
        // One new object per project; only type, id and name are set, and every other field stays
        // as a freshly constructed IdNameAtdSiteReport has it.
        IdNameAtdSiteReport idNameAtdSiteReport;
        for (ProjectInfo projectInfo : projectInfos) {
            idNameAtdSiteReport = new IdNameAtdSiteReport();
            // Every converted entry gets type 1.
            idNameAtdSiteReport.setType(1);
            idNameAtdSiteReport.setId(projectInfo.getId());
            idNameAtdSiteReport.setName(projectInfo.getName());
            idNameAtdSiteReports.add(idNameAtdSiteReport);
        }
        // Replaces the earlier grid contents with the converted list. The list keeps the order the
        // server returned, since no sort is applied here.
        mAdapter.setNewData(idNameAtdSiteReports);
        invalidate();
    }

    /**
     * Replaces any earlier listener; passing null stops item taps from being forwarded.
     */
    public void setOnItemClickListener(ProjectSubAtdSiteReportWidget.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Receives mIsMore on every header tap, including when it is false.
     */
    public void setOnTitleClickListener(ProjectSubAtdSiteReportWidget.OnTitleClickListener onTitleClickListener) {
        this.mOnTitleClickListener = onTitleClickListener;
    }

    public interface OnItemClickListener {
        void itemClicked(IdNameAtdSiteReport idNameAtdSiteReport);
    }

    public interface OnTitleClickListener {
        void titleClicked(boolean isMore);
    }
}
