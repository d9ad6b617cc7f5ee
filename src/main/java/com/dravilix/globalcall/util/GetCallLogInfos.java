/*
 * Base for the list loaders. onPreExecute runs on the main thread and may show a spinner.
 * doInBackground runs query once, then calls read for each row. onPostExecute dismisses the
 * spinner and passes the list to the listener on the main thread. Subclasses override only query
 * and read, and read must follow the column order set by query's projection.
 */
package com.dravilix.globalcall.util;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog.Calls;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the call log, newest first, in the background and hands it to the listener on the main
 * thread. With showProgress a progress dialog is shown while it loads.
 */
public class GetCallLogInfos extends
		AsyncTask<Void, Void, List<CallInfoAttributes>> {

	private final Context mContext;
	private final GetContactInfoListener mListener;
	private final boolean mShowProgress;
	private ProgressDialog mProgressDialog;

	public GetCallLogInfos(Context context, GetContactInfoListener listener,
			boolean showProgress) {
		mContext = context;
		mListener = listener;
		mShowProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		if (mShowProgress) {
			// Title and message are null and indeterminate is true, so only a spinner shows. The
			// dialog is kept so that onPostExecute can dismiss it.
			mProgressDialog = ProgressDialog.show(mContext, null, null, true);
		}
	}

	@Override
	protected List<CallInfoAttributes> doInBackground(Void... params) {
		ArrayList<CallInfoAttributes> infos = new ArrayList<>();
		Cursor cursor = query(mContext.getContentResolver());
		// The cursor starts before its first row, so moveToNext visits each row exactly once; an
		// empty log gives an empty list, not null.
		while (cursor.moveToNext()) {
			infos.add(read(cursor));
		}
		cursor.close();
		return infos;
	}

	protected Cursor query(ContentResolver resolver) {
		return resolver.query(Calls.CONTENT_URI, new String[] {
				Calls.CACHED_NAME, Calls.NUMBER, Calls.TYPE, Calls.DATE,
				Calls.DURATION }, null, null, Calls.DEFAULT_SORT_ORDER);
	}

	protected CallInfoAttributes read(Cursor cursor) {
		return new CallInfoAttributes(cursor.getString(0),
				cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
				cursor.getLong(4));
	}

	@Override
	protected void onPostExecute(List<CallInfoAttributes> infos) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mListener.onGetContactInfoListener(infos);
	}
}
