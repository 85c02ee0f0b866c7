package com.tordator.soymaratonista;

import static com.tordator.soymaratonista.AppTestSupport.launch;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.tordator.soymaratonista.fragment.MainFragment;
import com.tordator.soymaratonista.fragment.manager.ParentChildManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

	@Test
	public void launchShowsNoticeThenHomeAndDrawerRows() {
		final MainDrawerActivity activity = launch();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());

		notice.findViewById(R.id.btn_salir).performClick();
		waitUntil(() -> {
			Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			return home != null && home.getView() != null
					&& home.getChildFragmentManager().findFragmentById(R.id.news_list_frag) instanceof MainFragment;
		});
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ParentChildManagerFragment);

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertNotNull(drawer.getAdapter());
		assertEquals(6, drawer.getAdapter().getCount());
	}
}
