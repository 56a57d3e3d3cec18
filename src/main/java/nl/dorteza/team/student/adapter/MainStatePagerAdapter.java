/*
 * Shows a four-page pager with a calendar, the user's activities, videos and a profile, and gives
 * each page a translated tab title. getItem builds a new fragment for a position and getPageTitle
 * returns the title for the same position, so both methods and getCount must keep the same order
 * and count.
 */
package nl.dorteza.team.student.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import nl.dorteza.team.student.fragment.CalendarFragment;
import nl.dorteza.team.student.fragment.MyActivitiesFragment;
import nl.dorteza.team.student.fragment.ProfileFragment;
import nl.dorteza.team.student.fragment.VideoFolderFragment;
import nl.dorteza.team.student.util.Translate;

public class MainStatePagerAdapter extends FragmentStatePagerAdapter {


    public MainStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to 3 fall through to null, and getCount keeps the pager inside that
        // range.
        if (position == 0) {
            return new CalendarFragment();
        } else if (position == 1) {
            return new MyActivitiesFragment();
        } else if (position == 2) {
            return new VideoFolderFragment();
        } else if (position == 3) {
            return new ProfileFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // Titles are looked up through Translate each time the pager asks, so they follow the
            // language Translate holds at that moment.
            return Translate.key("student_app.calendar.navigation_title");
        } else if (position == 1) {
            return Translate.key("student_app.my_activities.navigation_title");
        } else if (position == 2) {
            return Translate.key("student_app.videos.navigation_title");
        } else if (position == 3) {
            return Translate.key("student_app.profile.navigation_title");
        }
        return null;
    }
}
