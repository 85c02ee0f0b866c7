/*
 * Covers the home screen's daily tip and its picture of the week, using items served by the
 * ContentRule before the activity is launched. Tips load from posts/tips. The picture comes from
 * posts/foto_semana, whose HTML body gives both the caption and, through its img tag, the cover
 * image. The second test drops the img tag to check the screen still shows the caption without a
 * picture.
 */
package com.tordator.soymaratonista.fragment;

import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordator.soymaratonista.ContentRule;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	@Rule
	public ContentRule content = new ContentRule();

	@Test
	public void homeShowsTipsAndPictureOfTheWeek() throws Exception {
		// Items are added before launchToHome, since the home screen fetches them while it starts.
		content.item("posts/tips", "01", "<p>Bebe agua</p>", "title: Agua");
		content.item("posts/tips", "02", "<p>Estira &amp; descansa</p>", "title: Descanso");
		content.item("posts/foto_semana", "01", "<p>Corredores en Caracas</p> <img class=\"foto\" src=\"foto.png\" alt=\"\" />");
		content.image("posts/foto_semana", "foto.png");

		final MainDrawerActivity activity = launchToHome();
		final TextView tip = (TextView) activity.findViewById(R.id.tv_daily_advise);
		// The first tip is shown as plain text, with its HTML tags stripped.
		waitUntil(() -> tip.getText().toString().equals("Bebe agua"));
		// Each tap on the tip box moves to the next tip, and with two tips the second tap wraps
		// back to the first. The &amp; entity comes out as a plain ampersand.
		activity.findViewById(R.id.iv_box_consejo_bg_top).performClick();
		assertEquals("Estira & descansa", tip.getText().toString());
		activity.findViewById(R.id.iv_box_consejo_bg_top).performClick();
		assertEquals("Bebe agua", tip.getText().toString());

		final View share = activity.findViewById(R.id.iv_share);
		// The share button's container becomes visible only once the picture has loaded.
		waitUntil(() -> ((View) share.getParent()).getVisibility() == View.VISIBLE);
		assertEquals("Corredores en Caracas", ((TextView) activity.findViewById(R.id.tv_leyenda_foto)).getText().toString());
		assertEquals(40, ((ImageView) activity.findViewById(R.id.iv_portada)).getDrawable().getIntrinsicWidth());

		// Sharing opens a chooser whose EXTRA_INTENT is an ACTION_SEND carrying the app's share
		// message as text.
		share.performClick();
		Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(activity.getString(R.string.share_msg), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pictureOfTheWeekWithoutAnImageShowsItsCaption() throws Exception {
		// This body has only a caption and no img tag.
		content.item("posts/foto_semana", "01", "<p>Sin foto esta semana</p>");
		final MainDrawerActivity activity = launchToHome();
		final TextView caption = (TextView) activity.findViewById(R.id.tv_leyenda_foto);
		waitUntil(() -> caption.getText().toString().equals("Sin foto esta semana"));
		// Without an image, the progress indicator is hidden and the share container is removed
		// from the layout, yet the caption still shows.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.pb_portada).getVisibility());
		assertEquals(View.GONE, ((View) activity.findViewById(R.id.iv_share).getParent()).getVisibility());
	}
}
