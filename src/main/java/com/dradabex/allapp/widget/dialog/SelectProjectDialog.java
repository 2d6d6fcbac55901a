/*
 * Fetches the user's working projects and lets the user pick one from a wheel picker, then hands
 * the chosen UserProjectRelation to SelectProjectClickListener. buildDialog must run before
 * setData, because the success path of setData fills and opens the picker that buildDialog
 * created. setData shows a LoadingDialog and requests the list. It copies each relation's project
 * name into projectNames and then shows the picker. On failure it toasts the error message and
 * closes the picker. projectNames and userProjectRelationList are kept in the same order, so a
 * picker index maps straight back to a relation.
 */
package com.dradabex.allapp.widget.dialog;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.OptionsPickerView;
import com.dradabex.allapp.app.App;
import com.dradabex.allapp.util.ToastUtil;
import com.dradabex.ymlibrary.data.model.relation.UserProjectRelation;
import com.dradabex.ymlibrary.utils.common.RxUtils;
import com.dradabex.ymlibrary.utils.net.apiNet.IProjectApiNet;
import com.dradabex.ymlibrary.utils.net.retrofit.RetrofitHelper;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SelectProjectDialog {

    private Context mContext;

    private OptionsPickerView optionsPickerView;

    /**
     * Display names for the picker; entry i is the project name of entry i in
     * userProjectRelationList.
     */
    private List<String> projectNames = new LinkedList<>();

    /**
     * Replaced by each successful response and read by index when an option is chosen.
     */
    private List<UserProjectRelation> userProjectRelationList;

    public SelectProjectDialog(Context context){
        mContext = context;
    }

    /**
     * Creates the picker that setData, show and dismiss use; before this runs, show and dismiss
     * find a null picker and do nothing.
     */
    public void buildDialog(){
        optionsPickerView = new OptionsPickerView.Builder(mContext, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (selectProjectClickListener != null){
                    // options1 is an index into projectNames, which matches the same index in
                    // userProjectRelationList because both come from one loop over the same
                    // response.
                    selectProjectClickListener.selectProject(userProjectRelationList.get(options1));
                }
            }
        })
        .setContentTextSize(24).build();
    }

    public void setData(){
        final LoadingDialog loadingDialog = new LoadingDialog(mContext);
        loadingDialog.show();
        // Cleared before the request so that a repeated call does not append new names after the
        // old ones.
        projectNames.clear();
        RetrofitHelper retrofitHelper = App.getAppComponent().retrofitHepler();
        IProjectApiNet roleApiNet = retrofitHelper.getApiService(IProjectApiNet.class);

        // Sent empty; this call passes no filters.
        Map<String,String> params = new HashMap<>();
        roleApiNet.listWorkingProject(params)
                .compose(RxUtils.rxSchedulerHelper())
                .compose(RxUtils.handleResult())
                .subscribe(new Consumer<List<UserProjectRelation>>() {
                               @Override
                               public void accept(@NonNull List<UserProjectRelation> userProjectRelations) throws Exception {
                                   userProjectRelationList = userProjectRelations;
                                   loadingDialog.dismiss();
                                   for (UserProjectRelation userProjectRelation: userProjectRelations) {
                                       projectNames.add(userProjectRelation.getProject().getName());
                                   }
                                   // The names are loaded before show so the picker opens on the
                                   // fresh list.
                                   optionsPickerView.setPicker(projectNames);
                                   show();
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(@NonNull Throwable throwable) throws Exception {
                                   // The loading dialog is closed first, then the error message is
                                   // toasted and any open picker is closed.
                                   loadingDialog.dismiss();
                                   ToastUtil.showShort(throwable.getMessage());
                                   dismiss();
                               }
                           }
        );
    }

    public void show(){
        if (optionsPickerView != null){
            optionsPickerView.show();
        }
    }

    public void dismiss(){
        if (optionsPickerView != null){
            optionsPickerView.dismiss();
        }
    }

    public void setSelectProjectClickListener(SelectProjectClickListener selectProjectClickListener) {
        this.selectProjectClickListener = selectProjectClickListener;
    }

    /**
     * Optional; while it is null a selection is ignored.
     */
    private SelectProjectClickListener selectProjectClickListener;

    public interface SelectProjectClickListener {
        void selectProject(UserProjectRelation userProjectRelation);
    }
}
