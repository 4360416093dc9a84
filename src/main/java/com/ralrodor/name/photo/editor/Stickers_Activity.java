/*
 * Builds a sticker category screen: a ViewPager filled by CategoryPagerAdapter is linked to a
 * TabLayout, and tabs 0 to 9 each get a custom view with a category icon above a label. Tabs 0–7
 * and 9 use the tabtext layout, a single TextView with a top compound drawable. Tab 8 uses
 * tabtext2, which has a separate ImageView and TextView. A tab listener keeps the label colour in
 * step with selection by throwing away the tab's custom view and inflating a fresh one in the
 * selected or unselected colour. Slide animations play when the screen opens and when it is left
 * with back.
 */
package com.ralrodor.name.photo.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.ui.transform.RotatePageTransformer;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

/**
 * Screen that hosts the sticker category pager; all setup happens in onCreate.
 */
public class Stickers_Activity extends AppCompatActivity {

    /**
     * Set in onCreate and read by the tab listener through the enclosing instance, so it must be
     * assigned before any tab event fires.
     */
    ViewPager viewPager;
    /**
     * Shared with the anonymous listener, which looks tabs up by index through this field.
     */
    TabLayout tabLayout;

    /**
     * Has the View-taking signature so it can be passed as a click-listener method reference. It
     * defers to onBackPressed, so the back button and the system back key share the same exit
     * animation; any exception is only printed.
     */
    private void goBack(View view) {
        try {
            onBackPressed();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Runs the default back handling first, which finishes this activity when nothing else
     * consumes back, then swaps in the right-slide animation for that exit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_out, R.anim.slide_right_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stick_activity);
        // Called straight after the content view is set so the left-slide animation replaces the
        // default one for this activity's entry.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

        // All view setup shares one try block. If any step throws, for example a requireNonNull on
        // a tab index the adapter did not create, the remaining steps are skipped and only a stack
        // trace is printed. Tabs set before the failure keep their custom views.
        try {
            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.pager);
            CategoryPagerAdapter pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            // The true argument tells ViewPager to draw pages in reverse order while the rotate
            // transformer runs.
            viewPager.setPageTransformer(true, new RotatePageTransformer());
            // Creates one tab per adapter page. Every getTabAt call below depends on this running
            // first, because no tabs exist before it. If the adapter later reports a data change,
            // TabLayout rebuilds its tabs and the custom views set here are lost.
            tabLayout.setupWithViewPager(viewPager);

            // Indicator height is in pixels, so its on-screen thickness depends on the display
            // density.
            tabLayout.setSelectedTabIndicatorHeight(5);
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#E86850"));

            ImageButton imageButton = findViewById(R.id.back_frame_layout);
            // Tab 8's view is inflated here but only attached further down. Its ImageView and
            // TextView references are kept so they can be filled after attachment.
            View tabtwo = getLayoutInflater().inflate(R.layout.tabtext2, null);
            ImageView ivtt = tabtwo.findViewById(R.id.iv);
            TextView tvtt = tabtwo.findViewById(R.id.tv);

            imageButton.setOnClickListener(this::goBack);
            // Tab 8 starts with 20 px top and 5 px bottom padding on its icon. When the listener
            // rebuilds this tab it uses 10 and 10, so the icon shifts after the tab's first
            // selection change.
            ivtt.setPadding(0, 20, 0, 5);

            // The inflated root is cast straight to TextView, so tabtext's root element must be a
            // TextView. Otherwise a ClassCastException ends setup through the outer catch.
            TextView textView = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView.setText(R.string.smiley);
            // Only tab 0 starts in the selected colour because the pager opens on page 0. Every
            // other tab starts unselected, matching what the listener would produce.
            textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
            // The drawable goes in the top slot of (start, top, end, bottom), so the icon sits
            // above the label.
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_1_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(textView);

            TextView textView1 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView1.setText(R.string.romantic);
            textView1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_17_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(textView1);

            TextView textView3 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView3.setText(R.string.Love);
            textView3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView3.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_28_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(textView3);

            TextView textView4 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView4.setText(R.string.frinendship);
            textView4.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView4.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_37_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(textView4);

            TextView textView5 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView5.setText(R.string.flowers);
            textView5.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView5.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_49_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(4)).setCustomView(textView5);

            TextView textView6 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView6.setText(R.string.birthday);
            textView6.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView6.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_59_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(5)).setCustomView(textView6);

            TextView textView7 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView7.setText(R.string.signboards);
            textView7.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView7.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_7_2_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(6)).setCustomView(textView7);

            TextView textView8 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView8.setText(R.string.characters);
            textView8.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView8.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_ch_14_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(7)).setCustomView(textView8);

            // The image is set before the view is attached, while the text and colour are set
            // after. This works because tvtt and ivtt point into the same tabtwo view that the tab
            // now holds.
            ivtt.setImageResource(R.drawable.couple_ss);
            // The custom view is cleared before tabtwo is set. The listener uses the same two-step
            // pattern for every tab it rebuilds.
            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(null);
            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(tabtwo);
            tvtt.setText(R.string.coupels);
            tvtt.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));


            TextView textView9 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
            textView9.setText(R.string.text);
            textView9.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
            textView9.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_text_16_ss, 0, 0);
            Objects.requireNonNull(tabLayout.getTabAt(9)).setCustomView(textView9);

            // Rebuild the tab's custom view with the unselected or selected text color
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    try {
                        // The checks are separate ifs rather than else-ifs, but a tab has one
                        // position, so exactly one branch runs for positions 0 to 9.
                        if (tab.getPosition() == 0) {


                            // A new view is inflated on every change instead of recolouring the
                            // existing one. Each icon and label pair must therefore match the one
                            // set in onCreate exactly, or the tab's look will change after it is
                            // first deselected.
                            TextView ttvs0 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs0.setText(R.string.smiley);
                            ttvs0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs0.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_1_ss, 0, 0);
                            // The lookup goes through tabLayout by index rather than using the tab
                            // argument. Both refer to the same tab because the index is the tab's
                            // own position.
                            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(ttvs0);
                        }
                        if (tab.getPosition() == 1) {
                            TextView ttvs1 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs1.setText(R.string.romantic);
                            ttvs1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_17_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(ttvs1);
                        }
                        if (tab.getPosition() == 2) {

                            TextView ttvs2 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs2.setText(R.string.Love);
                            ttvs2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_28_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(ttvs2);
                        }
                        if (tab.getPosition() == 3) {
                            TextView ttvs3 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs3.setText(R.string.frinendship);
                            ttvs3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs3.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_37_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(ttvs3);
                        }
                        if (tab.getPosition() == 4) {
                            TextView ttvs4 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs4.setText(R.string.flowers);
                            ttvs4.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs4.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_49_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(4)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(4)).setCustomView(ttvs4);
                        }
                        if (tab.getPosition() == 5) {

                            TextView ttvs5 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs5.setText(R.string.birthday);
                            ttvs5.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs5.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_59_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(5)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(5)).setCustomView(ttvs5);
                        }
                        if (tab.getPosition() == 6) {

                            TextView ttvs6 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs6.setText(R.string.signboards);
                            ttvs6.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs6.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_7_2_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(6)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(6)).setCustomView(ttvs6);
                        }
                        if (tab.getPosition() == 7) {
                            TextView ttvs7 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs7.setText(R.string.characters);
                            ttvs7.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs7.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_ch_14_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(7)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(7)).setCustomView(ttvs7);
                        }
                        // Tab 8 is rebuilt from tabtext2 with an ImageView icon, so it needs its
                        // own inflation path. Its colour is applied after the view is attached to
                        // the tab.
                        if (tab.getPosition() == 8) {
                            View tabtwov = getLayoutInflater().inflate(R.layout.tabtext2, null);
                            ImageView ivt = tabtwov.findViewById(R.id.iv);
                            ivt.setPadding(0,10,0,10);
                            TextView tvtws2 = tabtwov.findViewById(R.id.tv);
                            ivt.setImageResource(R.drawable.couple_ss);
                            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(tabtwov);
                            tvtws2.setText(R.string.coupels);
                            tvtws2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                        }
                        if (tab.getPosition() == 9) {

                            TextView ttvs9 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs9.setText(R.string.text);
                            ttvs9.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.unselectedTabTextColor));
                            ttvs9.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_text_16_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(9)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(9)).setCustomView(ttvs9);
                        }

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The super call sets the ViewPager's current item to this tab's position
                    // before the label is restyled.
                    super.onTabSelected(tab);
                    try {
                        // For example, tapping tab 0 reaches this branch and replaces tab 0's view
                        // with a new smiley label in the selected colour.
                        if (tab.getPosition() == 0) {


                            TextView ttvs0 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs0.setText(R.string.smiley);
                            ttvs0.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs0.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_1_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(ttvs0);
                        }
                        if (tab.getPosition() == 1) {
                            TextView ttvs1 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs1.setText(R.string.romantic);
                            ttvs1.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs1.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_17_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(ttvs1);
                        }
                        if (tab.getPosition() == 2) {

                            TextView ttvs2 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs2.setText(R.string.Love);
                            ttvs2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs2.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_28_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(2)).setCustomView(ttvs2);
                        }
                        if (tab.getPosition() == 3) {
                            TextView ttvs3 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs3.setText(R.string.frinendship);
                            ttvs3.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs3.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_37_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(3)).setCustomView(ttvs3);
                        }
                        if (tab.getPosition() == 4) {
                            TextView ttvs4 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs4.setText(R.string.flowers);
                            ttvs4.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs4.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_49_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(4)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(4)).setCustomView(ttvs4);
                        }
                        if (tab.getPosition() == 5) {

                            TextView ttvs5 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs5.setText(R.string.birthday);
                            ttvs5.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs5.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.sticker_59_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(5)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(5)).setCustomView(ttvs5);
                        }
                        if (tab.getPosition() == 6) {

                            TextView ttvs6 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs6.setText(R.string.signboards);
                            ttvs6.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs6.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_7_2_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(6)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(6)).setCustomView(ttvs6);
                        }
                        if (tab.getPosition() == 7) {
                            TextView ttvs7 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs7.setText(R.string.characters);
                            ttvs7.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs7.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_ch_14_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(7)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(7)).setCustomView(ttvs7);
                        }
                        // Same rebuild as the unselected tab 8 branch, including the 10 px
                        // padding, differing only in the text colour.
                        if (tab.getPosition() == 8) {
                            View tabtwov = getLayoutInflater().inflate(R.layout.tabtext2, null);
                            ImageView ivt = tabtwov.findViewById(R.id.iv);
                            ivt.setPadding(0,10,0,10);
                            TextView tvtws2 = tabtwov.findViewById(R.id.tv);
                            ivt.setImageResource(R.drawable.couple_ss);
                            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(8)).setCustomView(tabtwov);
                            tvtws2.setText(R.string.coupels);
                            tvtws2.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                        }
                        if (tab.getPosition() == 9) {

                            TextView ttvs9 = (TextView) LayoutInflater.from(getApplicationContext()).inflate(R.layout.tabtext, null);
                            ttvs9.setText(R.string.text);
                            ttvs9.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.selectedTabTextColor));
                            ttvs9.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.st_text_16_ss, 0, 0);
                            Objects.requireNonNull(tabLayout.getTabAt(9)).setCustomView(null);
                            Objects.requireNonNull(tabLayout.getTabAt(9)).setCustomView(ttvs9);
                        }

                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


}
