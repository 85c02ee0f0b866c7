/*
 * Checks the photo gallery against real image files written into the app's folder on external
 * storage. It covers the camera action, the name-ordered listing, ticking images to share or
 * delete, keeping ticks across scrolling, and the full-screen pager. Each test reaches the gallery
 * through the home button, then polls galleryShown() until the manager's inner fragment is a
 * resumed GalleryFragment. The grid is laid out by hand so its cells exist before they are read.
 * Native graphics mode lets the pixels of the shown bitmap be read back.
 */
package com.tordator.soymaratonista.fragment;

import static com.tordator.soymaratonista.AppTestSupport.actionItem;
import static com.tordator.soymaratonista.AppTestSupport.idle;
import static com.tordator.soymaratonista.AppTestSupport.launchToHome;
import static com.tordator.soymaratonista.AppTestSupport.shownFragment;
import static com.tordator.soymaratonista.AppTestSupport.tapActionItem;
import static com.tordator.soymaratonista.AppTestSupport.tapUp;
import static com.tordator.soymaratonista.AppTestSupport.waitForActionItem;
import static com.tordator.soymaratonista.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;
import com.tordator.soymaratonista.fragment.manager.GalleryManagerFragment;
import com.tordator.soymaratonista.utils.GalleryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryFragmentTest {

	/**
	 * Set by each test at launch. folder(), tap() and openGallery() use it, so they must not run
	 * before that.
	 */
	private MainDrawerActivity activity;

	/**
	 * The gallery folder is named after the app's name string. mkdirs makes sure it exists before
	 * files are written into it, and has no effect when it is already there.
	 */
	private File folder() {
		File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
		folder.mkdirs();
		return folder;
	}

	/**
	 * Writes a 200×100 black RGB image. Names ending in .png get PNG data and every other name
	 * gets JPEG, so "pic_3.jpeg" holds JPEG data.
	 */
	private static File image(File folder, String name) throws Exception {
		File file = new File(folder, name);
		String format = name.endsWith(".png") ? "png" : "jpg";
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), format, file);
		return file;
	}

	/**
	 * Action items are addressed by the position of the enum constant.
	 */
	private void tap(MainDrawerActivity.Constants item) {
		tapActionItem(activity, item.ordinal());
	}

	private GalleryFragment openGallery() {
		activity.findViewById(R.id.btn_multimedia).performClick();
		waitUntil(() -> galleryShown() != null);
		return galleryShown();
	}

	/**
	 * Returns null while another fragment is shown, or while the inner list frame holds something
	 * else or is not resumed yet, so waitUntil can poll it.
	 */
	private GalleryFragment galleryShown() {
		Fragment manager = shownFragment(activity);
		if (!(manager instanceof GalleryManagerFragment)) {
			return null;
		}
		Fragment inner = manager.getChildFragmentManager().findFragmentById(R.id.news_list_frag);
		return inner instanceof GalleryFragment && inner.isResumed() ? (GalleryFragment) inner : null;
	}

	/**
	 * A zero measure followed by a fixed 480×800 layout makes the grid create its cell views,
	 * which getChildAt needs. The idle then runs whatever the layout posted.
	 */
	private GridView grid(GalleryFragment gallery) {
		GridView grid = (GridView) gallery.getView().findViewById(R.id.grid_view);
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 800);
		idle();
		return grid;
	}

	@Test
	public void cameraPictureOpensTheGalleryThatListsIt() throws Exception {
		// Without the camera system feature, the picture action would not start the camera.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		activity = launchToHome();
		tap(MainDrawerActivity.Constants.MENU_PICTURE);
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		// The requested photo is named pic_ plus digits and sits directly in the gallery folder.
		assertTrue(photo.getName().matches("pic_\\d+\\.jpg"));
		assertEquals(folder(), photo.getParentFile());

		// The test acts as the camera: it writes a picture to the requested output path, then
		// delivers RESULT_OK, after which the app switches to the gallery listing it.
		ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		waitUntil(() -> galleryShown() != null);
		assertEquals(1, grid(galleryShown()).getAdapter().getCount());
		// Once in the gallery, the picture action is on the menu again.
		waitForActionItem(activity, MainDrawerActivity.Constants.MENU_PICTURE.ordinal());
	}

	@Test
	public void listsTheFolderImagesInNameOrder() throws Exception {
		activity = launchToHome();
		File folder = folder();
		File b = image(folder, "ruta_2.jpg");
		File a = image(folder, "pic_1.png");
		File c = image(folder, "pic_3.jpeg");
		new File(folder, "notas.txt").createNewFile();
		// The expected order is by file name: pic_1.png, pic_3.jpeg, ruta_2.jpg. notas.txt is left
		// out, so only image files count, and .jpeg is accepted alongside .jpg and .png.
		assertEquals(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath(), b.getAbsolutePath()),
				new GalleryUtils(activity).getFilePaths());

		GridView grid = grid(openGallery());
		// At 480 pixels wide the grid lays out three columns.
		assertEquals(3, grid.getNumColumns());
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(a.getAbsolutePath(), grid.getAdapter().getItem(0));
	}

	@Test
	public void tickedImagesAreSharedAndDeleted() throws Exception {
		activity = launchToHome();
		File one = image(folder(), "a.jpg");
		File two = image(folder(), "b.jpg");
		image(folder(), "c.jpg");
		GalleryFragment gallery = openGallery();
		GridView grid = grid(gallery);
		// With nothing ticked the delete action is not offered; ticking the first cell makes it
		// appear.
		assertNull(actionItem(activity, MainDrawerActivity.Constants.MENU_DELETE.ordinal()));

		((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_item)).setChecked(true);
		waitForActionItem(activity, MainDrawerActivity.Constants.MENU_DELETE.ordinal());
		// Sharing goes out through a chooser, whose EXTRA_INTENT holds the actual send intent.
		tap(MainDrawerActivity.Constants.MENU_SHARE);
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// One ticked image gives a single ACTION_SEND carrying a single stream Uri.
		assertEquals(Uri.fromFile(one), share.getParcelableExtra(Intent.EXTRA_STREAM));

		((CheckBox) grid.getChildAt(1).findViewById(R.id.cb_item)).setChecked(true);
		tap(MainDrawerActivity.Constants.MENU_SHARE);
		share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Two ticked images switch the share to ACTION_SEND_MULTIPLE with a list of Uris.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertTrue(uris.contains(Uri.fromFile(two)));

		// Delete removes both ticked files from disk and leaves only c.jpg in the adapter.
		tap(MainDrawerActivity.Constants.MENU_DELETE);
		assertFalse(one.exists());
		assertFalse(two.exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void aTickedImageScrolledAwayAndBackStaysTickedOnce() throws Exception {
		activity = launchToHome();
		File first = image(folder(), "a00.jpg");
		// Fifteen images named a00 to a14 sort by name, so a00 is the first cell.
		for (int i = 1; i < 15; i++) {
			image(folder(), String.format("a%02d.jpg", i));
		}
		GridView grid = grid(openGallery());
		// A 200-pixel-high grid shows only the first rows, so scrolling 2000 pixels moves the
		// first cell out of view and lets its view be reused.
		grid.layout(0, 0, 480, 200);
		idle();
		((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_item)).setChecked(true);
		// Each scroll is followed by a layout so the grid really recycles and rebinds its cells.
		grid.scrollListBy(2000);
		grid.layout(0, 0, 480, 200);
		grid.scrollListBy(-2000);
		grid.layout(0, 0, 480, 200);
		idle();
		assertEquals(0, grid.getFirstVisiblePosition());
		// Back at the top, the first cell is still ticked.
		assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.cb_item)).isChecked());

		tap(MainDrawerActivity.Constants.MENU_SHARE);
		Intent share = shadowOf(activity.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// A single ACTION_SEND proves a00 is counted once, not twice, after its view was rebound.
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void thumbnailOpensWatermarkedFullScreenAndUpReturns() throws Exception {
		activity = launchToHome();
		image(folder(), "a.jpg");
		image(folder(), "b.jpg");
		GalleryFragment gallery = openGallery();
		GridView grid = grid(gallery);
		// Tapping the second thumbnail opens the detail pager on that image, item 1.
		grid.getChildAt(1).findViewById(R.id.iv_item).performClick();
		final Fragment manager = shownFragment(activity);
		waitUntil(() -> manager.getChildFragmentManager().findFragmentById(R.id.news_list_frag) instanceof GalleryDetailFragment);
		GalleryDetailFragment detail = (GalleryDetailFragment) manager.getChildFragmentManager().findFragmentById(R.id.news_list_frag);
		ViewPager pager = (ViewPager) detail.getView().findViewById(R.id.pager);
		waitUntil(() -> pager.getAdapter() != null);
		assertEquals(1, pager.getCurrentItem());

		// The pager creates its pages only after it is measured and laid out.
		pager.measure(0, 0);
		pager.layout(0, 0, 480, 800);
		idle();
		final ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.imgDisplay);
		waitUntil(() -> page.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
		// The page keeps the source image's width of 200 pixels.
		assertEquals(200, shown.getWidth());
		// Both samples lie near the bottom edge, where the watermark is expected over the black
		// source: reddish towards the right and bluer than red towards the left. The top middle
		// stays pure black, so only that band is drawn over.
		int right = shown.getPixel(180, 85);
		int left = shown.getPixel(20, 85);
		assertTrue(Color.red(right) > 150);
		assertTrue(Color.blue(left) > Color.red(left));
		assertEquals(Color.BLACK, shown.getPixel(100, 20));

		// Up from the detail goes back to the grid.
		tapUp(activity);
		waitUntil(() -> galleryShown() != null);
		assertNotNull(galleryShown());
	}
}
