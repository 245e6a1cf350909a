/*
 * Gives a pager two fixed pages, BookFragment instances made once in the constructor with book
 * types 0 and 1, and returns the same instance whenever the pager asks for a page.
 */
package net.garralin.scanviewer.adapter;

import net.garralin.scanviewer.BookFragment;

public class SectionPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    public BookFragment firstPage = null;
    public BookFragment secondPage = null;

    public SectionPagerAdapter(android.support.v4.app.FragmentManager fm) {
        super(fm);
        this.firstPage = new BookFragment();
        this.firstPage.setBookType(0);
        this.secondPage = new BookFragment();
        this.secondPage.setBookType(1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
        switch (position) {
            case 0:
                return firstPage;
            case 1:
                return secondPage;
        }
        // Positions past 1 lie outside getCount and yield null.
        return null;
    }
}
