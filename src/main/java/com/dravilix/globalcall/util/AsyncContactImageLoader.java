package com.dravilix.globalcall.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Loads the photo of a number's contact off the main thread into an ImageView, which shows the
 * default drawable until then and when there is none.
 */
public class AsyncContactImageLoader {

	private final ContentResolver mResolver;
	private final Drawable mDefaultDrawable;

	public AsyncContactImageLoader(Context context, Drawable defaultDrawable) {
		mResolver = context.getContentResolver();
		mDefaultDrawable = defaultDrawable;
	}

	public void loadDrawable(final String number, final ImageView imageView) {
		imageView.setImageDrawable(mDefaultDrawable);
		// The tag tells a recycled row that a late photo belongs to another number.
		imageView.setTag(number);
		new AsyncTask<Void, Void, Drawable>() {
			@Override
			protected Drawable doInBackground(Void... params) {
				Cursor cursor = mResolver.query(Uri.withAppendedPath(
						PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
						new String[] { PhoneLookup._ID }, null, null, null);
				InputStream photo = null;
				if (cursor.moveToFirst()) {
					photo = Contacts.openContactPhotoInputStream(mResolver,
							ContentUris.withAppendedId(Contacts.CONTENT_URI,
									cursor.getLong(0)));
				}
				cursor.close();
				return photo == null ? null : Drawable.createFromStream(photo,
						number);
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				if (drawable != null && number.equals(imageView.getTag())) {
					imageView.setImageDrawable(drawable);
				}
			}
		}.execute();
	}
}
