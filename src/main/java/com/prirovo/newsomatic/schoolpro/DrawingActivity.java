package com.prirovo.newsomatic.schoolpro;

import android.os.Bundle;

import com.prirovo.newsomatic.schoolpro.ui.DrawingFragment;

/**
 * The drawing screen. The "edition_id" and "article_index" extras (-1 for no article) tell which
 * edition and article the drawing belongs to; they are sent with it.
 */
public class DrawingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("edition_id", getIntent().getStringExtra("edition_id"));
            args.putInt("article_index", getIntent().getIntExtra("article_index", -1));
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, DrawingFragment.getInstance(args), DrawingFragment.TAG)
                    .commit();
        }
    }
}
