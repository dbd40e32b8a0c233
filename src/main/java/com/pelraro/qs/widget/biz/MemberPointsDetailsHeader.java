/*
 * Header showing a member's points and card level. Construction inflates points_details_header and
 * binds the two text views. updateInfo fills both from a MemberPoints, while setPoints and
 * setGrade set each one directly.
 */
package com.pelraro.qs.widget.biz;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelraro.qs.R;
import com.pelraro.qs.data.MemberPoints;

public class MemberPointsDetailsHeader extends RelativeLayout {

    @Bind(R.id.points_tv)
    TextView mPointsTv;

    @Bind(R.id.points_level_tv) TextView mLevelTv;

    public static final String TAG = "MemberPointsDetailsHeader";

    public MemberPointsDetailsHeader(Context context) {
        super(context);
        init();
    }

    public MemberPointsDetailsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MemberPointsDetailsHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(),R.layout.points_details_header, this);
        ButterKnife.bind(this);
    }

    public void updateInfo(MemberPoints memberPoints) {
        // The point value is formatted into the member_point_value string, and only its last
        // character is drawn at 14dp; the rest keeps the view's own size.
        SpannableString spannableString = new SpannableString(String.format(getContext().getString(R.string.member_point_value), memberPoints.point));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true),
                spannableString.length() - 1,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPointsTv.setText(spannableString);
        // An empty grade leaves the level text as it was.
        if (!TextUtils.isEmpty(memberPoints.card_grade)) {
            String cardGrade = memberPoints.card_grade;
            // The grade is lowercased and lv becomes v, e.g. LV3 shows as v3; grades without lv
            // keep their original case.
            if (cardGrade.toLowerCase().contains("lv")) {
                cardGrade = cardGrade.toLowerCase().replace("lv", "v");
            }
            mLevelTv.setText(cardGrade);
        }

    }

    public void setPoints(String point) {
        // Same formatting as updateInfo, for a point value already given as a string.
        SpannableString spannableString = new SpannableString(String.format(getContext().getString(R.string.member_point_value), point));
        spannableString.setSpan(new AbsoluteSizeSpan(14, true),
                spannableString.length() - 1,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPointsTv.setText(spannableString);
    }

    public void setGrade(String grade) {
        // The grade is shown as given, without the lv-to-v change that updateInfo applies.
        mLevelTv.setText(grade);
    }

}
