/*
 * Base for paged list screens, holding the current page, the page count and a loading flag, and
 * drawing first, previous, next and last buttons plus a row of numbered links. A subclass binds v
 * and the four buttons, then moves between pages through its fetchPage, which calls updateLayout
 * once it changes actualPage. Each numbered link, other than the current page, calls fetchPage
 * with its number.
 */
package com.tordator.soymaratonista.fragment.list;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.androidquery.AQuery;
import com.tordator.android.utils.RobotoFontUtils;
import com.tordator.android.utils.TordatorHoloFragment;
import com.tordator.android.utils.Utils;
import com.tordator.soymaratonista.MainDrawerActivity;
import com.tordator.soymaratonista.R;

import java.util.ArrayList;

import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public abstract class ListFragment extends TordatorHoloFragment {

	/**
	 * Zero means no page is shown yet; pages count from 1.
	 */
	protected int actualPage = 0;
	/**
	 * Subclasses keep this at 1 or more so the last-page test below can match.
	 */
	protected int totalPages = 1;
	protected boolean isLoading = false;
	protected ArrayList<Bitmap> imageList;
	protected ImageView btnFirst;
	protected ImageView btnLast;
	protected ImageView btnNext;
	protected ImageView btnPrev;
	protected AQuery aq;

	protected View v;

	protected ListView entriesListView;

	protected MainDrawerActivity activity;

	protected int mServiceId;
	protected int mQuantity;

	/**
	 * Page 1 hides first and previous, the last page hides next and last, and a single page hides
	 * all four; with actualPage 0 all four show.
	 */
	protected void updateLayout() {
		btnFirst.setVisibility(View.VISIBLE);
		btnLast.setVisibility(View.VISIBLE);
		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		if (actualPage == 1) {
			btnFirst.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
		}
		if (actualPage == totalPages) {
			btnLast.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
		}
		if (activity == null) {
			activity = (MainDrawerActivity) getActivity();
		}
		// The links come from Utils.getPaginationLinks, given the current page, the page count and
		// the max_page_links integer resource.
		displayNumbers(Utils.getPaginationLinks(actualPage, totalPages, activity.getResources().getInteger(R.integer.max_page_links)), actualPage);
	}

	protected void displayNumbers(ArrayList<Integer> links, int actualPage) {
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.numeric_buttons_container);
		layout.removeAllViews();

		boolean first = true;
		for (final Integer pageNum : links) {
			TextView tv = new TextView(activity);
			// The current page is drawn plain with no click handler; the others are orange and go
			// to their page.
			if (pageNum != actualPage) {
				tv.setTextAppearance(activity, R.style.AppThemeTordator_text_normal_darkblue);
				tv.setTextColor(activity.getResources().getColor(R.color.orange));
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						fetchPage(pageNum);
					}
				});
			} else {
				tv.setTextAppearance(activity, R.style.AppThemeTordator_text_normal);
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Every link but the first gets a left margin, so the row starts flush with its
			// container.
			if (!first) {
				params.setMargins((int) activity.getResources().getDimension(R.dimen.pager_button_margin_lr), 0, 0, 0);
			} else {
				first = false;
			}
			tv.setText("" + pageNum);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setLayoutParams(params);
			RobotoFontUtils.setRobotoFont(activity, tv);
			layout.addView(tv);
		}
	}

	protected abstract void fetchPage(int page);

	/**
	 * For a declined retry: no page is shown now, so the failed page, like any other, can be
	 * asked for again.
	 */
	protected void clearActualPage() {
		// With 0, fetchPage's "not the current page" check passes for every page.
		actualPage = 0;
		updateLayout();
	}

	/**
	 * Does nothing with images here, since recycleImgs is empty in this class.
	 */
	public void onFinish() {
		clearList();
		recycleImgs();
	}

	protected void clearList() {
		if (entriesListView != null) {
			entriesListView.setVisibility(View.GONE);
			// Drops the row views as well as hiding the list, so a new adapter draws from scratch.
			entriesListView.removeAllViewsInLayout();
		}
	}

	protected void recycleImgs() {
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paging state is reset so a recreated fragment starts with no page and one page in total.
		actualPage = 0;
		totalPages = 1;
		isLoading = false;
	}

	protected void setActivity(MainDrawerActivity activity) {
		this.activity = activity;
	}
}
