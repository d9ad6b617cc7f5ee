// Stand-in for the device's contacts (authority com.android.contacts) and call log (call_log)
// providers: one in-memory SQLite database that answers the URIs the app queries.
// fill() reads a device file: lines "contact|name|number|starred|times contacted" and
// "call|number|cached name|type|date in ms|duration in s"; other lines are skipped.
package device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Holds contacts and calls in an in-memory SQLite database, loaded by fill() and read by query().
 */
public class DeviceProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE people (_id INTEGER PRIMARY KEY, display_name TEXT, data1 TEXT,"
				+ " starred INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
				+ " last_time_contacted INTEGER DEFAULT 0, contact_status TEXT, data15 BLOB)");
		db.execSQL("CREATE VIEW contacts AS SELECT *, CAST(_id AS TEXT) AS lookup,"
				+ " data1 IS NOT NULL AS has_phone_number FROM people");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT,"
				+ " type INTEGER, date INTEGER, duration INTEGER)");
		return true;
	}

	/** calls; contacts, contacts/ID, contacts/ID/photo; data/phones; phone_lookup/NUMBER. */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			// Exact match, caller's selection dropped; the real phone_lookup matches numbers
			// loosely.
			selection = "data1 = ?";
			selectionArgs = new String[] { path.get(1) };
		} else if (path.get(0).equals("data")) {
			selection = DatabaseUtils.concatenateWhere("has_phone_number", selection);
		} else if (path.size() > 1) {
			selection = "_id = ?";
			selectionArgs = new String[] { path.get(1) };
		}
		return db.query("call_log".equals(uri.getAuthority()) ? "calls" : "contacts", projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Stores nothing and returns null; the real provider adds the row and returns its URI.
		return null;
	}

	public void fill(String deviceFile) {
		for (String line : deviceFile.split("\n")) {
			String[] f = line.trim().split("\\|", -1);
			ContentValues values = new ContentValues();
			if (f[0].equals("contact")) {
				values.put("display_name", f[1].isEmpty() ? null : f[1]);
				values.put("data1", f[2].isEmpty() ? null : f[2]);
				values.put("starred", f[3]);
				values.put("times_contacted", f[4]);
				db.insert("people", null, values);
			} else if (f[0].equals("call")) {
				values.put("number", f[1]);
				values.put("name", f[2].isEmpty() ? null : f[2]);
				values.put("type", f[3]);
				values.put("date", f[4]);
				values.put("duration", f[5]);
				db.insert("calls", null, values);
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
