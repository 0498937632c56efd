/*
 * Shows three tab-like buttons (about, FAQ, legal) over a child area that holds a WebviewFragment.
 * Each press builds a bundle with a local asset HTML URL and replaces the child fragment. One
 * button at a time carries the selected state, tracked in a single field.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.prirovo.newsomatic.schoolpro.R;

public class InfoEducatorsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The button currently marked selected; onClick clears it before marking the pressed one, so
     * at most one button is highlighted.
     */
    private View mSelectedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_parent, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button mBtnAbout = (Button) getView().findViewById(R.id.btn_about);
        Button mBtnFaq = (Button) getView().findViewById(R.id.btn_faq);
        Button mBtnLegal = (Button) getView().findViewById(R.id.btn_legal);

        mBtnAbout.setOnClickListener(this);
        mBtnFaq.setOnClickListener(this);
        mBtnLegal.setOnClickListener(this);

        // The about page is the default, both for the highlight and for the first child fragment
        // below.
        mSelectedView = mBtnAbout;
        mSelectedView.setSelected(true);

        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/HTML/20170817_about.html");

        // Uses replace with no back-stack entry, so pressing back does not step through previously
        // shown pages.
        getChildFragmentManager()
                .beginTransaction().replace(R.id.container, WebviewFragment.getInstance(bundle),
                null).commit();
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();

        // Clears the old highlight first; if the same button is pressed again it is cleared and
        // then selected again at the end.
        mSelectedView.setSelected(false);

        switch (v.getId()) {

            case R.id.btn_about:
                bundle.putString("url", "file:///android_asset/HTML/20170817_about.html");
                break;

            case R.id.btn_faq:
                bundle.putString("url", "file:///android_asset/HTML/20170817_FAQ.html");
                break;

            case R.id.btn_legal:
                bundle.putString("url", "file:///android_asset/HTML/20170817_privacy.html");
                break;

            // Only the three buttons above register this listener, so their ids are the only ones
            // this fragment routes here.
            default:
                break;
        }

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.container, WebviewFragment.getInstance(bundle), null)
                .commit();

        // The pressed view becomes the tracked selection for the next click.
        mSelectedView = v;
        mSelectedView.setSelected(true);
    }
}
