/*
 * Supplies five pager pages: four tab fragments held by the adapter and a fresh empty Fragment at
 * position 2. The constructor attaches the four tabs in one committed transaction, and only the
 * current page is resumed.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import app.pager.tab.HomeFragment;
import app.pager.tab.ListFragment;
import app.site.add.settings.SettingsFragment;
import app.pager.tab.StatsFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter
{

	public MainPagerAdapter( FragmentManager fm )
	{
		super( fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT );
		FragmentTransaction ft = fm.beginTransaction();
		ft.attach( firstTab ).attach( secondTab ).attach( thirdTab ).attach( fourthTab ).commit();
	}


	@Override
	public Fragment getItem( int i )
	{
		Fragment fragment;
		switch( i )
		{
		case 0:
			fragment = firstTab;
			break;
		case 1:
			fragment = secondTab;
			break;
		case 2:
			// Position 2 gets a new blank Fragment on each call, so thirdTab sits at position 3
			// and fourthTab at 4.
			fragment = new Fragment();
			break;
		case 3:
			fragment = thirdTab;
			break;
		case 4:
			fragment = fourthTab;
			break;
		default:
			// Positions outside 0..4 also get a blank Fragment.
			fragment = new Fragment();
		}
		return fragment;
	}


	@Override
	public int getCount()
	{
		return COUNT;
	}


	/**
	 * The count includes the blank page at position 2.
	 */
	private static final int COUNT = 5;
	public HomeFragment      firstTab  = new HomeFragment();
	public ListFragment      secondTab = new ListFragment();
	public StatsFragment     thirdTab  = new StatsFragment();
	public SettingsFragment  fourthTab = new SettingsFragment();
}
