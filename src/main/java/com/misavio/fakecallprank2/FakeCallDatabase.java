/*
 * Opens the fakecall.db SQLite file through SQLiteOpenHelper, which calls onCreate to make both
 * tables when the database is first created. The rest are thin query, insert, update and delete
 * helpers. Call rows are addressed by id. Chat rows are addressed by name, so updateFake and
 * deleteFake act on every row with that name.
 */
package com.misavio.fakecallprank2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved fake calls and fake chats. Callers read the columns by index. Calls: 0 id, 1 name,
 * 2 number, 3 photo, 4 delay (the spinner position as text), 5 recording path or "n", 6 vibrate
 * "y" or "n". Chats: 0 id, 1 name, 2 number, 3 left picture, 4 right picture, 5 the messages
 * each put through encodeMessage and joined with commas, 6 the delay's spinner position. A chat
 * is known by its name.
 */
public class FakeCallDatabase extends SQLiteOpenHelper {

	public FakeCallDatabase(Context context) {
		super(context, "fakecall.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE calls (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " number TEXT, photo TEXT, delay TEXT, record TEXT, vibrate TEXT)");
		db.execSQL("CREATE TABLE fakes (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " number TEXT, picture1 TEXT, picture2 TEXT, messages TEXT, delay INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every saved call, in the order saved.
	 */
	public Cursor getFakeCalls() {
		// Unlike getAllFakes, the cursor is left before the first row, so callers move it
		// themselves.
		return getReadableDatabase().query("calls", null, null, null, null, null, "id");
	}

	/**
	 * Stores a call under that id, in place of the call saved there; a null id adds a new call.
	 */
	public void insertFakeCall(String id, String name, String number, String photo, String delay,
			String record, String vibrate) {
		ContentValues values = new ContentValues();
		// A null id leaves the id to AUTOINCREMENT. With an existing id, CONFLICT_REPLACE deletes
		// the old row and inserts this one, so the call keeps its id.
		values.put("id", id);
		values.put("name", name);
		values.put("number", number);
		values.put("photo", photo);
		values.put("delay", delay);
		values.put("record", record);
		values.put("vibrate", vibrate);
		getWritableDatabase().insertWithOnConflict("calls", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteFakeCall(String id) {
		// An id with no matching row deletes nothing.
		getWritableDatabase().delete("calls", "id = ?", new String[] { id });
	}

	/**
	 * Every saved chat, in the order saved, the cursor already on its first row.
	 */
	public Cursor getAllFakes() {
		Cursor cursor = getReadableDatabase().query("fakes", null, null, null, null, null, "id");
		// On an empty table moveToFirst returns false, and that result is ignored, so callers must
		// check the row count before reading.
		cursor.moveToFirst();
		return cursor;
	}

	/**
	 * The chat saved under that name, the cursor already on its row.
	 */
	public Cursor getFakeByName(String name) {
		Cursor cursor = getReadableDatabase().query("fakes", null, "name = ?",
				new String[] { name }, null, null, null);
		// If no chat has that name, the cursor is empty.
		cursor.moveToFirst();
		return cursor;
	}

	public void insertFake(String name, String number, String picture1, String picture2,
			String messages, int delay) {
		// Adds a row even when a chat with that name already exists.
		getWritableDatabase().insert("fakes", null,
				fakeValues(name, number, picture1, picture2, messages, delay));
	}

	/**
	 * Rewrites the chat saved under that name.
	 */
	public void updateFake(String name, String number, String picture1, String picture2,
			String messages, int delay) {
		getWritableDatabase().update("fakes",
				fakeValues(name, number, picture1, picture2, messages, delay), "name = ?",
				new String[] { name });
	}

	public void deleteFake(String name) {
		getWritableDatabase().delete("fakes", "name = ?", new String[] { name });
	}

	private ContentValues fakeValues(String name, String number, String picture1,
			String picture2, String messages, int delay) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("number", number);
		values.put("picture1", picture1);
		values.put("picture2", picture2);
		values.put("messages", messages);
		values.put("delay", delay);
		return values;
	}

	/**
	 * A message as the messages column holds it: a comma within it is saved as %2C and a percent
	 * sign as %25, so the commas that join the messages are the only ones left.
	 */
	static String encodeMessage(String message) {
		// The percent sign is replaced first, so the "%2C" that is added is not turned into
		// "%252C". Example: "50%,ok" is saved as "50%25%2Cok".
		return message.replace("%", "%25").replace(",", "%2C");
	}

	static String decodeMessage(String saved) {
		// The replacements run in reverse order. A message that was literally "%2C" is saved as
		// "%252C". No "%2C" appears in that text, so only the %25 step applies and gives back
		// "%2C"; the opposite order would wrongly yield ",".
		return saved.replace("%2C", ",").replace("%25", "%");
	}
}
