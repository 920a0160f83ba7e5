/*
 * Pages SummaryFragments across a fixed number of tabs, each covering a date range that the
 * PagerDataProvider gives for its position. As a FragmentStatePagerAdapter, it calls getItem only
 * when it has no fragment for a position, and instantiateItem runs for every fragment it returns.
 * The range and listener are therefore set on every page, while the display flags reach only
 * fragments built by getItem.
 */
package app.ui.list2;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.joda.time.DateTime;

import pl.cysavo.pda.android.shared.fragments.SummaryFragment;

public class SummaryPagerAdapter extends FragmentStatePagerAdapter
{
    /**
     * The provider is both the source of each tab's range and the listener that every
     * SummaryFragment receives.
     */
    public interface PagerDataProvider extends SummaryFragment.Listener
    {
       DateTime getRangeEnd(int tabPosition);
       DateTime getRangeStart(int tabPosition);
    }

   private PagerDataProvider dataProvider;

   /**
    * Set only in the constructor, so the number of pages never changes for the life of the
    * adapter.
    */
   private int pageCount;

   private boolean showFooter;
   private boolean showSummary;
   private boolean showHeader;
   private boolean showCharts;

   private boolean showTotals;

   /**
    * The display flags go to each fragment made in getItem. Range and listener are applied per position
    * in instantiateItem.
    */
   public SummaryPagerAdapter(FragmentManager fm,PagerDataProvider dataProvider,int pageCount,boolean showHeader,boolean showFooter,boolean showSummary,boolean showCharts,boolean showTotals) {
      super(fm);

      this.dataProvider = dataProvider;
      this.pageCount = pageCount;

      this.showHeader = showHeader;
      this.showFooter = showFooter;
      this.showSummary = showSummary;
      this.showCharts = showCharts;
      this.showTotals = showTotals;
   }

   @Override
   public int getCount()
   {
      return pageCount;
   }

   @Override
   public Object instantiateItem(ViewGroup container,int position)
   {
      SummaryFragment fragment = (SummaryFragment)super.instantiateItem(container, position);

      // The range is looked up again every time the page is instantiated, so a provider that
      // returns new bounds changes the page the next time it comes back.
      fragment.setRange(dataProvider.getRangeStart(position), dataProvider.getRangeEnd(position));

      fragment.setListener(dataProvider);

      return fragment;
    }

    @Override
	public Fragment getItem(int position)
	{
	    SummaryFragment fragment = new SummaryFragment();

	    fragment.setShowFooter(showFooter);
	    fragment.setShowSummary(showSummary);
	    fragment.setShowCharts(showCharts);
	    fragment.setShowTotals(showTotals);
	    fragment.setShowHeader(showHeader);

	    return fragment;
	}
}
