package cn.com.ixdato.travel.widgets;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * A column of index letters beside a list. Touching a letter shows it in the overlay and scrolls
 * the list to the first item of that section (the list's adapter is a SectionIndexer).
 */
public class SideBar extends View {

	private List<String> letters = new ArrayList<String>();
	private ListView listView;
	private TextView letterView;
	private View overlay;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** The view the touched letter is written in, and the overlay that holds it. */
	public void setTextView(TextView letterView, View overlay) {
		this.letterView = letterView;
		this.overlay = overlay;
	}

	/** The letters shown, top to bottom. */
	public void setLetters(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return false;
		}
		int index = (int) (event.getY() / getHeight() * letters.size());
		index = Math.max(0, Math.min(letters.size() - 1, index));
		String letter = letters.get(index);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (overlay != null) {
				overlay.setVisibility(View.VISIBLE);
			}
			if (letterView != null) {
				letterView.setText(letter);
			}
			if (listView != null && letter.length() > 0) {
				int position = ((SectionIndexer) listView.getAdapter()).getPositionForSection(letter.charAt(0));
				if (position != -1) {
					listView.setSelection(position);
				}
			}
			return true;
		default:
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
			return true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (letters.isEmpty()) {
			return;
		}
		float cell = (float) getHeight() / letters.size();
		paint.setColor(Color.GRAY);
		paint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < letters.size(); i++) {
			canvas.drawText(letters.get(i), getWidth() / 2f, cell * (i + 0.75f), paint);
		}
	}
}
