package news.survivorgreece.com.survivornews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app against -Dfeed.url and -Dtwitter4j.restBaseURL as a phone would, and prints its rows. */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() {
        MainActivity activity = MainActivityTest.start(System.getProperty("feed.url"), System.getProperty("twitter4j.restBaseURL"));
        activity.onRequestPermissionsResult(1, new String[]{"android.permission.INTERNET"}, new int[]{0});
        for (int i = 0; i < MainActivityTest.list(activity).getCount(); i++)
            System.out.println(MainActivityTest.row(activity, i));
    }
}
