/*
 * Supplies a tab pager with ten fixed category tabs by pairing each title in categoryTitles with
 * one frame-tab fragment at the same index. The constructor builds the title array and all ten
 * fragments up front. getCount and getPageTitle read the titles, and getItem maps the same index
 * through a switch to a held fragment. Title order and switch order must stay aligned, since the
 * pager asks for both with the same position.
 */
package com.ralrodor.name.photo.editor;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import editor.frametabs.FrameTab1Fragment;
import editor.frametabs.FrameTab11Fragment;
import editor.frametabs.FrameTab2Fragment;
import editor.frametabs.FrameTab3Fragment;
import editor.frametabs.FrameTab4Fragment;
import editor.frametabs.FrameTab5Fragment;
import editor.frametabs.FrameTab6Fragment;
import editor.frametabs.FrameTab7Fragment;
import editor.frametabs.FrameTab8Fragment;
import editor.frametabs.FrameTab9Fragment;

class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * The index in this array is the tab position, and its length sets the tab count.
     */
    private String[] categoryTitles;

    /**
     * These are held for the adapter's lifetime, so getItem never builds a fragment itself.
     */
    private final FrameTab1Fragment smileysFragment;
    private final FrameTab2Fragment romanticFragment;
    private final FrameTab3Fragment loveFragment;
    private final FrameTab4Fragment friendshipFragment;
    private final FrameTab5Fragment flowersFragment;
    private final FrameTab6Fragment birthdayFragment;
    private final FrameTab7Fragment signBoardsFragment;
    private final FrameTab8Fragment charactersFragment;
    private final FrameTab9Fragment couplesFragment;
    private final FrameTab11Fragment textFragment;

    CategoryPagerAdapter(FragmentManager fm) {
        super(fm);
        // The ten titles cover positions 0 to 9, which match cases 0 to 9 in getItem.
        this.categoryTitles = new String[]{"Smileys", "Love", "Birthday",
                "Flowers", "Fruits", "Characters", "Sign boards","charecters","coupels", "Text"};
        // Each tab fragment is created once and reused, so each call to getItem returns the
        // same instance for a given position.
        smileysFragment = new FrameTab1Fragment();
        romanticFragment = new FrameTab2Fragment();
        loveFragment = new FrameTab3Fragment();
        friendshipFragment = new FrameTab4Fragment();
        flowersFragment = new FrameTab5Fragment();
        birthdayFragment = new FrameTab6Fragment();
        signBoardsFragment = new FrameTab7Fragment();
        charactersFragment = new FrameTab8Fragment();
        couplesFragment = new FrameTab9Fragment();
        textFragment = new FrameTab11Fragment();
    }

    @Override
    public int getCount() {
        // Tab count is taken from the titles, so adding a title without a matching case makes
        // getItem return null for it.
        return categoryTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position outside 0 to 9 throws
        // ArrayIndexOutOfBoundsException.
        return categoryTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        // Each case returns the field created for that position; for example, position 9 returns
        // textFragment, shown under the title Text.
        switch (position) {
            case 0:
                return smileysFragment;
            case 1:
                return romanticFragment;
            case 2:
                return loveFragment;
            case 3:
                return friendshipFragment;
            case 4:
                return flowersFragment;
            case 5:
                return birthdayFragment;
            case 6:
                return signBoardsFragment;
            case 7:
                return charactersFragment;
            case 8:
                return couplesFragment;
            case 9:
                return textFragment;


        }
        // This is reached only for positions outside 0 to 9, which getCount never reports while
        // the title array holds ten entries.
        return null;
    }
}
