/*
 * Binds call log cursor rows to row_call_log views. Columns are read by index, so the PROJECTION
 * order is the contract between the query and bindView. Photos are loaded by number through the
 * shared loader.
 */
package com.dravilix.globalcall.adapters;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.globalcall.R;
import com.dravilix.globalcall.util.AsyncContactImageLoader;
import com.dravilix.globalcall.util.Utils;

/** One row per call: photo, cached name or else the number, call type and date. */
public class CallLogAdapter extends CursorAdapter {

	/** The number must stay at index 1: CallLogActivity's click handlers read it there. */
	public static final String[] PROJECTION = new String[] { Calls._ID,
			Calls.NUMBER, Calls.CACHED_NAME, Calls.TYPE, Calls.DATE };

	private final AsyncContactImageLoader mAsyncContactImageLoader;

	public CallLogAdapter(Context context, Cursor cursor,
			AsyncContactImageLoader asyncContactImageLoader) {
		// With autoRequery false the adapter never requeries the cursor itself when the call log
		// changes, so new calls appear only when another cursor is given to it.
		super(context, cursor, false);
		mAsyncContactImageLoader = asyncContactImageLoader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.row_call_log,
				parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String number = cursor.getString(1);
		// A call with no cached name shows its number instead, because TextUtils.isEmpty treats
		// null and "" alike. For example, a null name with number 555-02 gives the row text
		// 555-02.
		String name = cursor.getString(2);
		((TextView) view.findViewById(R.id.name)).setText(TextUtils
				.isEmpty(name) ? number : name);
		((TextView) view.findViewById(R.id.type)).setText(Utils
				.getCallType(cursor.getInt(3)));
		((TextView) view.findViewById(R.id.date)).setText(Utils
				.getDate(cursor.getLong(4)));
		mAsyncContactImageLoader.loadDrawable(number,
				(ImageView) view.findViewById(R.id.photo));
	}
}
