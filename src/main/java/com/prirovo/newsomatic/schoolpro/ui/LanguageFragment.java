/*
 * Lets the user pick the article language from up to four buttons. All buttons start hidden; only
 * those for languages the hosting activity reports become visible, and the one matching the stored
 * preference is marked selected. A press stores exactly one language flag as true in
 * PrefrenceUtils, updates the highlight, asks the host to reload its data, then removes this
 * fragment and pops the back stack. The host must be exactly DetailActivity or
 * SavedArticleActivity, since both the language list and the refresh call are taken from one of
 * those two classes.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.DetailActivity;
import com.prirovo.newsomatic.schoolpro.R;
import com.prirovo.newsomatic.schoolpro.SavedArticleActivity;
import com.prirovo.newsomatic.schoolpro.api.APIConstants;
import com.prirovo.newsomatic.schoolpro.utils.PrefrenceUtils;

public class LanguageFragment extends BaseFragment implements APIConstants, View.OnClickListener {

    public static final String TAG = "LanguageFragment";

    /**
     * First, second, third and fourth buttons stand for English, Spanish, French and Arabic, as
     * the checks below show.
     */
    private Button mFirstLanguageButton;
    private Button mSecondLanguageButton;
    private Button mThirdLanguageButton;
    private Button mFourthLanguageButton;

    public static LanguageFragment getInstance(Bundle bundle) {
        LanguageFragment fragment = new LanguageFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_language_view, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageView mCloseButton = (ImageView) getView().findViewById(R.id.img_close);
        // Closing without a choice removes the fragment and pops the back stack, leaving the
        // stored preference unchanged.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sActivityInstance.getSupportFragmentManager().beginTransaction()
                        .remove(LanguageFragment.this).commit();
                sActivityInstance.getSupportFragmentManager().popBackStack();
            }
        });

        mFirstLanguageButton = (Button) getView().findViewById(R.id.btn_first_language);
        mSecondLanguageButton = (Button) getView().findViewById(R.id.btn_second_language);
        mThirdLanguageButton = (Button) getView().findViewById(R.id.btn_third_language);
        mFourthLanguageButton = (Button) getView().findViewById(R.id.btn_fourth_language);

        TextView mTvLanguage = (TextView) getView().findViewById(R.id.title_language_label);
        Typeface mTitleTf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_black.ttf");
        mTvLanguage.setTypeface(mTitleTf);

        Typeface mMontserratTf = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/montserrat_bold.ttf");
        mFirstLanguageButton.setTypeface(mMontserratTf);
        mSecondLanguageButton.setTypeface(mMontserratTf);
        mThirdLanguageButton.setTypeface(mMontserratTf);
        mFourthLanguageButton.setTypeface(mMontserratTf);

        mFirstLanguageButton.setOnClickListener(this);
        mSecondLanguageButton.setOnClickListener(this);
        mThirdLanguageButton.setOnClickListener(this);
        mFourthLanguageButton.setOnClickListener(this);

        //Hide all languages; only those available from the hosting activity are shown.
        mFirstLanguageButton.setVisibility(View.INVISIBLE);
        mSecondLanguageButton.setVisibility(View.INVISIBLE);
        mThirdLanguageButton.setVisibility(View.INVISIBLE);
        mFourthLanguageButton.setVisibility(View.INVISIBLE);

        // Uses == on the class, so a subclass of either activity does not match; any other host
        // makes the expression null, and iterating null throws a NullPointerException.
        for(String s : getActivity().getClass() == DetailActivity.class
                ? ((DetailActivity) getActivity()).getAvailableLanguages()
                : getActivity().getClass() == SavedArticleActivity.class
                ? ((SavedArticleActivity) getActivity()).getAvailableLanguages() : null) {
            // Matching is exact and case-sensitive; unknown strings are ignored and a repeated
            // entry just sets the same button visible again.
            if(s.equals("ENGLISH")) {
                mFirstLanguageButton.setVisibility(View.VISIBLE);
            } else if(s.equals("SPANISH")) {
                mSecondLanguageButton.setVisibility(View.VISIBLE);
            } else if(s.equals("FRENCH")) {
                mThirdLanguageButton.setVisibility(View.VISIBLE);
            } else if(s.equals("ARABIC")) {
                mFourthLanguageButton.setVisibility(View.VISIBLE);
            }
        }

        // The first true flag wins in English, Spanish, French, Arabic order; if none is true, no
        // button is selected.
        if(PrefrenceUtils.isEnglish())
            mFirstLanguageButton.setSelected(true);
        else if(PrefrenceUtils.isSpanish())
            mSecondLanguageButton.setSelected(true);
        else if(PrefrenceUtils.isFrench())
            mThirdLanguageButton.setSelected(true);
        else if(PrefrenceUtils.isArabic())
            mFourthLanguageButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {

        // Each branch sets one flag true and the other three false, keeping the preferences and
        // highlights in step so at most one language is active.
        switch (v.getId()){

            case R.id.btn_first_language:
                PrefrenceUtils.setEnglish(true);
                PrefrenceUtils.setSpanish(false);
                PrefrenceUtils.setFrench(false);
                PrefrenceUtils.setArabic(false);
                mFirstLanguageButton.setSelected(true);
                mSecondLanguageButton.setSelected(false);
                mThirdLanguageButton.setSelected(false);
                mFourthLanguageButton.setSelected(false);
                break;

            case R.id.btn_fourth_language:
                PrefrenceUtils.setEnglish(false);
                PrefrenceUtils.setSpanish(false);
                PrefrenceUtils.setFrench(false);
                PrefrenceUtils.setArabic(true);
                mFirstLanguageButton.setSelected(false);
                mSecondLanguageButton.setSelected(false);
                mThirdLanguageButton.setSelected(false);
                mFourthLanguageButton.setSelected(true);
                break;

            case R.id.btn_second_language:
                PrefrenceUtils.setEnglish(false);
                PrefrenceUtils.setSpanish(true);
                PrefrenceUtils.setFrench(false);
                PrefrenceUtils.setArabic(false);
                mFirstLanguageButton.setSelected(false);
                mSecondLanguageButton.setSelected(true);
                mThirdLanguageButton.setSelected(false);
                mFourthLanguageButton.setSelected(false);
                break;

            case R.id.btn_third_language:
                PrefrenceUtils.setEnglish(false);
                PrefrenceUtils.setSpanish(false);
                PrefrenceUtils.setFrench(true);
                PrefrenceUtils.setArabic(false);
                mFirstLanguageButton.setSelected(false);
                mSecondLanguageButton.setSelected(false);
                mThirdLanguageButton.setSelected(true);
                mFourthLanguageButton.setSelected(false);
                break;

            // Only the four language buttons register this listener; any other id falls back to
            // English.
            default:
                PrefrenceUtils.setEnglish(true);
                PrefrenceUtils.setSpanish(false);
                PrefrenceUtils.setFrench(false);
                PrefrenceUtils.setArabic(false);
                mFirstLanguageButton.setSelected(true);
                mSecondLanguageButton.setSelected(false);
                mThirdLanguageButton.setSelected(false);
                mFourthLanguageButton.setSelected(false);
                break;
        }

        //Once the language is stored in preferences, refresh the hosting activity.
        if(getActivity().getClass() == DetailActivity.class) {
            ((DetailActivity) getActivity()).updateData();
        } else if(getActivity().getClass() == SavedArticleActivity.class) {
            ((SavedArticleActivity) getActivity()).updateData();
        }

        // The fragment dismisses itself after the host refresh, using the same remove-then-pop
        // sequence as the close button.
        sActivityInstance.getSupportFragmentManager().beginTransaction().remove(LanguageFragment.this).commit();
        sActivityInstance.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
