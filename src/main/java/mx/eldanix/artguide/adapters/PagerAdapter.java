/*
 * Serves fragments to a ViewPager and keeps, for each page, its multimedia id and type, an
 * accumulated time and a date string. These values are stored in parallel lists indexed by page
 * position.
 */
package mx.eldanix.artguide.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import mx.eldanix.artguide.ArtWorkActivity;

public class PagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private List<Integer> idMultimedias;
    private List<Integer> multimediaTypes;
    private List<Long> times;
    private List<String> dates;

	public PagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
		fragments= new ArrayList<Fragment>();
		idMultimedias = new ArrayList<Integer>();
        multimediaTypes = new ArrayList<Integer>();
        times= new ArrayList<Long>();
        dates= new ArrayList<String>();

	}

	/**
	 * Appends to all five lists together so that one position indexes the same page in each; the
	 * time starts at 0 and the date is taken when the page is added.
	 */
	public void addFragment(Fragment fragment, int idMultimedia, int multimediaType) {
		fragments.add(fragment);
		idMultimedias.add(idMultimedia);
        multimediaTypes.add(multimediaType);
        times.add(0L);
        dates.add(ArtWorkActivity.getCurrentTimeStamp());
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public int getIdMultimedia(int position) {
		return idMultimedias.get(position);
	}

    public int getMultimediaType(int position) {
        return multimediaTypes.get(position);
    }

    /**
     * Replaces the value at a position that already exists; a position not yet added throws
     * IndexOutOfBoundsException.
     */
    public void setTimes(int position,long time){
        times.set(position, time);
    }

    public long getTimes(int position) {
        return times.get(position);
    }

    public void setDates(int position,String date){
        dates.set(position, date);
    }

    public String getDates(int position) {
        return dates.get(position);
    }

	@Override
	public int getCount() {
		return fragments.size();
	}
}
