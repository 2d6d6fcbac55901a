/*
 * Shows one ID card's details in a vertical LinearLayout. The constructor inflates the layout into
 * this view and caches every child view once, so setData only copies a card's values into those
 * cached views.
 */
package com.dradabex.allapp.widget.member;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.lotuscard.IdCardBean;

import com.dradabex.allapp.R;

/**
 * Both sides of an ID card: name, gender, nation, birthday, address, number and photo on the
 * front; issuing office and validity period on the back.
 */
public class MemberIdCardDoubleWidget extends LinearLayout {

    private final TextView mNameTV;
    private final TextView mGenderTV;
    private final TextView mNationTV;
    private final TextView mBirthdayTV;
    private final TextView mAddressTV;
    private final TextView mNumberTV;
    private final ImageView mPhotoIV;
    private final TextView mCompanyTV;
    private final TextView mLimitTV;

    public MemberIdCardDoubleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing this as root with attach true makes the layout's views children of this widget,
        // so the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.widget_member_id_card_double, this, true);
        mNameTV = findViewById(R.id.tv_name);
        mGenderTV = findViewById(R.id.tv_gender);
        mNationTV = findViewById(R.id.tv_nation);
        mBirthdayTV = findViewById(R.id.tv_birthday);
        mAddressTV = findViewById(R.id.tv_address);
        mNumberTV = findViewById(R.id.tv_number);
        mPhotoIV = findViewById(R.id.iv_photo);
        mCompanyTV = findViewById(R.id.tv_company);
        mLimitTV = findViewById(R.id.tv_limit);
    }

    /**
     * Each call overwrites every field, and a null card throws a NullPointerException at the first
     * getter.
     */
    public void setData(IdCardBean idCardBean) {
        mNameTV.setText(idCardBean.getName());
        mGenderTV.setText(idCardBean.getGenderStr());
        mNationTV.setText(idCardBean.getNationStr());
        mBirthdayTV.setText(idCardBean.getBirthday());
        mAddressTV.setText(idCardBean.getAddress());
        mNumberTV.setText(idCardBean.getNumber());
        mPhotoIV.setImageBitmap(idCardBean.getPhoto());
        mCompanyTV.setText(idCardBean.getCompany());
        // Joins the two ends with a hyphen, so start 2010.01.01 and end 2030.01.01 show as
        // 2010.01.01-2030.01.01.
        mLimitTV.setText(idCardBean.getLimitStart() + "-" + idCardBean.getLimitEnd());
    }
}
