package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvinia.zuoyeshenqi.R;
import com.selvinia.zuoyeshenqi.activity.BootSplash;
import com.selvinia.zuoyeshenqi.activity.Homepage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The start for a run by hand (README). It does the host's part, which Robolectric plays here,
 * and no more: starts the question-bank stand-in, launches BootSplash, runs the services it starts,
 * follows it to Homepage and prints what Homepage shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		QuestionServer server = new QuestionServer(System.out);
		System.setProperty("zuoyeshenqi.port", String.valueOf(server.start(0)));
		try {
			BootSplash splash = Robolectric.buildActivity(BootSplash.class).setup().get();
			Intent next = null;
			for (long end = System.currentTimeMillis() + 10000; next == null
					&& System.currentTimeMillis() < end; Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(splash).getNextStartedActivity();
			}
			if (next == null) {
				System.out.println("BootSplash opened nothing");
				return;
			}
			// runs the services that BootSplash started, as Android would
			for (Intent service; (service = shadowOf(splash).getNextStartedService()) != null;) {
				Robolectric.buildService(Class.forName(service.getComponent().getClassName())
						.asSubclass(Service.class), service).create().startCommand(0, 1);
			}
			Activity home = Robolectric.buildActivity(Homepage.class, next).setup().get();
			ListView list = (ListView) home.findViewById(R.id.activity_homepage_ListView_list);
			System.out.println("Homepage, recent searches nearby: "
					+ (list.getAdapter().getCount() - list.getHeaderViewsCount()) + " rows");
			for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				System.out.println("  " + ((TextView) row.findViewById(
						R.id.row_activity_homepageother_list_TextView_keyword)).getText() + "  "
						+ ((TextView) row.findViewById(
								R.id.row_activity_homepageother_list_TextView_lcoation)).getText());
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
			// gives the services' requests time to reach the stand-in, whose output shows them
			for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;
					Thread.sleep(10)) {
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			server.stop();
		}
	}
}
