/*
 * Shows a four-digit gate: four random digits are printed as words, and the user must tap the same
 * digits on a keypad in order. Each tap fills the next of four slots, counted by a shared counter;
 * on the fourth tap the slots are compared with the stored digits. A match swaps the gate area for
 * InfoEducatorsFragment; a mismatch resets the counter, draws and prints new digits, and shakes
 * the panel while the keypad is disabled, clearing the slots when the shake ends. The counter and
 * the digit list are shared by fillNumbers, generateRandomNumbers and setRandomNum, and the list
 * must hold four digits before setRandomNum runs.
 */
package com.prirovo.newsomatic.schoolpro.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirovo.newsomatic.schoolpro.R;

import java.util.ArrayList;
import java.util.Random;

public class InfoParentGatewayFragment extends BaseFragment implements View.OnClickListener{

    public static final String TAG = "InfoParentGatewayFragment";

    /**
     * The four slots that show the digits entered so far, filled left to right.
     */
    private TextView no1, no2, no3, no4;
    /**
     * Digits entered in the current attempt; fillNumbers increments it before its switch, so the
     * first tap makes it 1 and writes no1.
     */
    private int count = 0;

    public static InfoParentGatewayFragment getInstance(Bundle bundle) {
        InfoParentGatewayFragment fragment = new InfoParentGatewayFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_info_parent_gateway, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Closing finishes the whole hosting activity, not only this fragment.
        ImageView mCloseButton = (ImageView) getView().findViewById(R.id.img_close);
        TextView mTvTitle = (TextView) getView().findViewById(R.id.title);
        mTvTitle.setText("Are You an Educator?");

        TextView one = (TextView) getView().findViewById(R.id.one);
        TextView two = (TextView) getView().findViewById(R.id.two);
        TextView three = (TextView) getView().findViewById(R.id.three);
        TextView four = (TextView) getView().findViewById(R.id.four);
        TextView five = (TextView) getView().findViewById(R.id.five);
        TextView six = (TextView) getView().findViewById(R.id.six);
        TextView seven = (TextView) getView().findViewById(R.id.seven);
        TextView eight = (TextView) getView().findViewById(R.id.eight);
        TextView nine = (TextView) getView().findViewById(R.id.nine);
        TextView zero = (TextView) getView().findViewById(R.id.zero);


        one.setOnClickListener(this);
        two.setOnClickListener(this);
        three.setOnClickListener(this);
        four.setOnClickListener(this);
        five.setOnClickListener(this);
        six.setOnClickListener(this);
        seven.setOnClickListener(this);
        eight.setOnClickListener(this);
        nine.setOnClickListener(this);
        zero.setOnClickListener(this);




        no1 = (TextView) getView().findViewById(R.id.no1);
        no2 = (TextView) getView().findViewById(R.id.no2);
        no3 = (TextView) getView().findViewById(R.id.no3);
        no4 = (TextView) getView().findViewById(R.id.no4);

        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });


        // Digits must be generated before setRandomNum, which reads indices 0 to 3 and would throw
        // on a shorter list.
        generateRandomNumbers();

        setRandomNum();

    }

    private void stopFragDelayed(){

        final InfoParentGatewayFragment frag = this;

        // The removal runs about 50 ms later on the current thread's looper;
        // commitAllowingStateLoss avoids an exception if the activity saves its state in that gap.
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {

                        getActivity().getSupportFragmentManager().beginTransaction().remove(frag).commitAllowingStateLoss();


                    }
                }, 50);
    }
    
    /**
     * The four target digits in order; generateRandomNumbers appends, so the list must be cleared
     * before refilling, as the mismatch path does.
     */
    private ArrayList<Integer> mRandomNo = new ArrayList<>();
    private void generateRandomNumbers() {
        int i = 0;
        int j = 0;
        // Adds exactly four digits, each 0 to 9, and repeats are allowed; for example [3, 0, 3,
        // 7].
        while (i < 4) {

            Random random = new Random();
            j = random.nextInt(10); // digit from 0 to 9
            mRandomNo.add(j);
            i++;
        }
    }

    /**
     * Each target digit is shown as a word with a trailing comma; 3 becomes "three,".
     */
    private void setRandomNum() {
        TextView t1 = (TextView) getView().findViewById(R.id.txt1);
        t1.setText(wordsNum(mRandomNo.get(0))+",");

        TextView t2 = (TextView) getView().findViewById(R.id.txt2);
        t2.setText(wordsNum(mRandomNo.get(1))+",");

        TextView t3 = (TextView) getView().findViewById(R.id.txt3);
        t3.setText(wordsNum(mRandomNo.get(2))+",");

        TextView t4 = (TextView) getView().findViewById(R.id.txt4);
        t4.setText(wordsNum(mRandomNo.get(3))+",");
    }

    @Override
    public void onClick(View v) {

        // Maps each keypad key to its digit and passes it to fillNumbers.
        switch (v.getId()){

            case R.id.one:

                fillNumbers(1);

                break;

            case R.id.two:

                fillNumbers(2);


                break;

            case R.id.three:

                fillNumbers(3);


                break;

            case R.id.four:

                fillNumbers(4);


                break;

            case R.id.five:

                fillNumbers(5);

                break;

            case R.id.six:

                fillNumbers(6);

                break;

            case R.id.seven:

                fillNumbers(7);

                break;

            case R.id.eight:

                fillNumbers(8);

                break;

            case R.id.nine:

                fillNumbers(9);

                break;

            case R.id.zero:

                fillNumbers(0);

                break;

            default:

                break;

        }

    }

    private void fillNumbers(int i){

        count ++;

        // After a match count stays at 4, so any later tap makes it 5 and matches no case, leaving
        // the slots unchanged.
        switch (count) {

            case 1:

                no1.setText(""+i);

                break;

            case 2:

                no2.setText(""+i);

                break;

            case 3:

                no3.setText(""+i);

                break;

            case 4:

                no4.setText(""+i);

                // Compares slot text with each digit's string form; targets [3, 0, 3, 7] and taps
                // 3, 0, 3, 7 give "3"="3", "0"="0", "3"="3", "7"="7", a match.
                if(no1.getText().toString().equals(mRandomNo.get(0).toString())
                        &&no2.getText().toString().equals(mRandomNo.get(1).toString())
                        &&no3.getText().toString().equals(mRandomNo.get(2).toString())
                        &&no4.getText().toString().equals(mRandomNo.get(3).toString())){
                    // Correct digits entered: show the educators section
                    getChildFragmentManager().beginTransaction().replace(R.id.gate,new InfoEducatorsFragment()).commit();
                } else {
                    // The slots are not cleared here; their old text stays visible until the shake
                    // ends, while the new target words are already shown.
                    count = 0;
                    mRandomNo.clear();
                    generateRandomNumbers();
                    setRandomNum();
                    animate();
                }


                break;

        }

    }

    public void animate(){

        Animation shake = AnimationUtils.loadAnimation(sActivityInstance, R.anim.shake);
        View temp = getView().findViewById(R.id.frameLyt);
        temp.startAnimation(shake);

        // Both keypad containers are disabled for the shake so no tap can change count while the
        // slots still show the failed entry.
        enableDisableView(getView().findViewById(R.id.lin),false);
        enableDisableView(getView().findViewById(R.id.lin1),false);

        shake.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Re-enables the keypad and empties all four slots, ready for the new attempt that
                // starts with count already at 0.
                enableDisableView(getView().findViewById(R.id.lin), true);
                enableDisableView(getView().findViewById(R.id.lin1),true);

                no1.setText("");
                no2.setText("");
                no3.setText("");
                no4.setText("");




            }
        });
    }

    /**
     * Sets the enabled state on the view and, for a ViewGroup, on every descendant through
     * recursion.
     */
    private void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if ( view instanceof ViewGroup ) {
            ViewGroup group = (ViewGroup)view;

            for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }
    
    private  void killFragment(){
        

    }

    /**
     * Turns a digit 0 to 9 into its English word; any other value keeps the initial "zero", though
     * generated digits are always in range.
     */
    private String wordsNum(int i){
        String str = "zero";
        switch(i){
            case 0:

                str = "zero";

                break;

            case 1:

                str = "one";

                break;

            case 2:

                str = "two";

                break;

            case 3:

                str = "three";

                break;

            case 4:

                str = "four";

                break;

            case 5:

                str = "five";

                break;

            case 6:

                str = "six";

                break;

            case 7:

                str = "seven";

                break;

            case 8:

                str = "eight";

                break;

            case 9:

                str = "nine";

                break;

        }

        return str;

    }

}
