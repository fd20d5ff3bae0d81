/*
 * Shows a full-screen exit prompt that first plays an animated image and, 2.6 seconds later, swaps
 * it for a five-star rating panel. Each star tap goes through PressClick, which records that a
 * choice was made and whether it was four stars or more, then repaints all five stars. The rate
 * button reads that shared state: with no star chosen it only shows a toast, and once one is
 * chosen it opens the app's store listing and clears the stars. The confirm and not-now buttons
 * both end the task through finishAffinity.
 */
package rox.smart.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

public class Exit extends Activity{

    ImageView yes;

    private boolean isFirstDone = false;
    /**
     * Drawable IDs for a filled and an empty star, passed into PressClick by the star listeners.
     */
    int unpressedStar = R.drawable.star_unpressed,pressedStar = R.drawable.star_pressed;
    /**
     * Stays 0 until any star is tapped, then PressClick sets it to 1. Nothing in this class sets
     * it back, so after the stars are cleared the rate button still proceeds.
     */
    int R_or_Not =0;
    /**
     * Set by PressClick from the star listeners: 0 for stars one to three and 1 for stars four and
     * five.
     */
    int RatePriority;


    TextView exit;
    RelativeLayout lay;
    LinearLayout btm;
    ImageView star1,star2,star3,star4,star5;

    int starState = -1;
    /**
     * Takes one drawable per star, in order star1 to star5, plus the priority. For example,
     * tapping star3 passes filled, filled, filled, empty, empty and 0, so the first three stars
     * show filled and RatePriority becomes 0.
     */
    public void PressClick(int l1,int l2,int l3,int l4,int l5,int item) {
        R_or_Not = 1;
        RatePriority = item;
        star1.setImageResource(l1);
        star2.setImageResource(l2);
        star3.setImageResource(l3);
        star4.setImageResource(l4);
        star5.setImageResource(l5);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is added before setContentView, so the layout is first drawn without the status
        // bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.exit_dialog);

        yes = findViewById(R.id.ivok);
        Help.setSize(yes,558 ,128,false);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity closes this activity and every activity below it in the task that
                // shares its affinity, so the home screen closes too, not just this prompt.
                finishAffinity();
            }
        });

        LinearLayout popup = findViewById(R.id.popuplay);
        LinearLayout title = findViewById(R.id.title);
        ImageView notNow = findViewById(R.id.notnow);
        ImageView ratenow = findViewById(R.id.ratenow);
        final ImageView mygif = findViewById(R.id.mygif);
        btm = findViewById(R.id.btm);
        star1 = findViewById(R.id.star1);
        star2 = findViewById(R.id.star2);
        star3 = findViewById(R.id.star3);
        star4 = findViewById(R.id.star4);
        star5 = findViewById(R.id.star5);

        ResizeUtils.SetUILinear(this,notNow,675,119);
        ResizeUtils.SetUILinear(this,ratenow,675,119);
        ResizeUtils.SetUILinear(this,star1,105,105);
        ResizeUtils.SetUILinear(this,star2,105,105);
        ResizeUtils.SetUILinear(this,star3,105,105);
        ResizeUtils.SetUILinear(this,star4,105,105);
        ResizeUtils.SetUILinear(this,star5,105,105);

        Help.setMargin(ratenow,0,0,0,20,true);
        Help.setMargin(notNow,0,0,0,20,true);



        Help.setMargin(btm,0,0,0,0,false);
        Help.setMargin(popup,0,100,0,30,false);
        Help.setSize(popup,843,1133,false);

        Help.setSize(findViewById(R.id.starlayout),620,150,false);
        Glide.with(this).load(R.drawable.raterate).into(mygif);
        // The Handler is created on the UI thread in onCreate, so run() executes there and may
        // change views. After 2600 ms the animation view is removed from layout and the rating
        // panel appears.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                mygif.setVisibility(View.GONE);
                findViewById(R.id.linear_rate).setVisibility(View.VISIBLE);

            }

        }, 2600);

        notNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
            }
        });


        ratenow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating must be picked first. Otherwise only a short toast is shown and nothing
                // else changes.
                if (  R_or_Not == 1){
                    if (RatePriority == 1){

                        try {
                            // The market scheme with this app's package name opens its store
                            // listing. If no app can handle it, the exception is caught and
                            // printed, and the stars below are still cleared.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        starState=-1;
                        // Only the star images are reset here. R_or_Not and RatePriority keep
                        // their last values.
                        disableAllStars();

                    }else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        starState=-1;
                        disableAllStars();
                    }
                }else{
                    Toast.makeText(Exit.this, "Please choose proper rating before rate now", Toast.LENGTH_SHORT).show();

                }

            }
        });
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starState=1;
                // One to three stars pass priority 0. Only the number of filled images differs
                // between these three listeners.
                PressClick(pressedStar, unpressedStar, unpressedStar, unpressedStar, unpressedStar, 0);
            }
        });


        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starState=1;
                PressClick(pressedStar, pressedStar, unpressedStar, unpressedStar, unpressedStar, 0);
            }
        });


        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starState=1;
                PressClick(pressedStar, pressedStar, pressedStar, unpressedStar, unpressedStar, 0);
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starState=1;
                // Four and five stars pass priority 1, unlike the lower three.
                PressClick(pressedStar, pressedStar, pressedStar, pressedStar, unpressedStar, 1);
            }
        });


        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                starState=1;
                PressClick(pressedStar, pressedStar, pressedStar, pressedStar, pressedStar, 1);
            }
        });
    }
    /**
     * Repaints all five stars as empty, using the same drawable that unpressedStar holds.
     */
    private void disableAllStars(){
        star1.setImageResource(R.drawable.star_unpressed);
        star2.setImageResource(R.drawable.star_unpressed);
        star3.setImageResource(R.drawable.star_unpressed);
        star4.setImageResource(R.drawable.star_unpressed);
        star5.setImageResource(R.drawable.star_unpressed);

    }
}
