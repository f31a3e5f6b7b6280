/*
 * Keeps the app's local records in one SQLite database with a single shared instance, built on the
 * first getInstance call. Each table holds the whole model object as Gson JSON in its data column,
 * beside a few key columns used only in WHERE and ORDER BY. Writes go through put, which replaces
 * any row with the same primary key. Reads go through query, which parses each data column back
 * into the model class. Database work runs inside dbAdapter.execute callbacks, flagged true for
 * writes and false for reads. Thread lists, tag groups and notification summaries are built in
 * memory from full reads of a table.
 */
package com.fenranex.aconyx.mc;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenranex.aconyx.mc.call.MCCallDetailRow;
import com.fenranex.aconyx.mc.call.MCCallLog;
import com.fenranex.aconyx.mc.call.MCCallThreadDetail;
import com.fenranex.aconyx.mc.util.MCNotificationDetails;
import com.fenranex.aconyx.mc.util.MCUtil;
import com.fenranex.aconyx.mcf.addressbook.Address;
import com.fenranex.aconyx.mcf.addressbook.AddressbookSearchFilter;
import com.fenranex.aconyx.mcf.addressbook.Contact;
import com.fenranex.aconyx.mcf.addressbook.ContactLabel;
import com.fenranex.aconyx.mcf.addressbook.ContactPractice;
import com.fenranex.aconyx.mcf.addressbook.Department;
import com.fenranex.aconyx.mcf.alerts.Alert;
import com.fenranex.aconyx.mcf.echart.EChartPatient;
import com.fenranex.aconyx.mcf.logger.LogAdapter;
import com.fenranex.aconyx.mcf.mmc.MyMeeting;
import com.fenranex.aconyx.mcf.oncall.OnCallPendingSchedule;
import com.fenranex.aconyx.mcf.pager.Message;
import com.fenranex.aconyx.mcf.pager.MessageAdapter;
import com.fenranex.aconyx.mcf.pager.MessageAddress;
import com.fenranex.aconyx.mcf.pager.MessageStatusReport;
import com.fenranex.aconyx.mcf.sip.SipCallLogs;
import com.fenranex.aconyx.mcf.storage.sqlite.DbCallback;
import com.fenranex.aconyx.mcf.storage.sqlite.SchemaDefinition;
import com.fenranex.aconyx.mcf.storage.sqlite.SqliteDbAdapter;
import com.fenranex.aconyx.mcf.storage.sqlite.UnavailableStorageException;
import com.fenranex.aconyx.mcf.telemedicine.TeleMedicineFilter;
import com.fenranex.aconyx.mcf.userprofile.UserProfile;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/*
* MCStorage keeps the app's local data (users, phone book, labels, departments, messages,
* meetings, alerts, call logs, on-call schedules and settings) in one database.
* Model objects are kept as Gson text in a "data" column beside the key columns used for lookups.
*/
public class MCStorage {

	/**
	 * Owns the open database; every read and write in this class goes through its execute.
	 */
	private final SqliteDbAdapter dbAdapter;
	/**
	 * The single instance; delete clears it so the next getInstance builds a new one.
	 */
	private static MCStorage sMCStorage = null;
	private static final int DB_VERSION = 1;
	/**
	 * One Gson shared by every call; Gson instances can be used from several threads at once.
	 */
	private static final Gson GSON = new Gson();

	private MCStorage(String filePath, String fileName)
			throws UnavailableStorageException {
		// StorageSchema supplies the version and the table creation that the adapter runs when it
		// opens the database.
		dbAdapter = new SqliteDbAdapter(filePath, fileName, new StorageSchema());
		// The database is opened at once; a failure surfaces from getInstance as
		// UnavailableStorageException, and sMCStorage stays null.
		dbAdapter.openDb();
	}

	/**
	 * Only the first successful call's filePath and fileName matter; later calls return the
	 * existing instance whatever they pass.
	 */
	public static synchronized MCStorage getInstance(String filePath, String fileName)
			throws UnavailableStorageException {
		if (sMCStorage == null)
			sMCStorage = new MCStorage(filePath, fileName);
		return sMCStorage;
	}

	public synchronized void delete() throws UnavailableStorageException {
		// If the adapter's delete throws, sMCStorage is not cleared and keeps pointing at this
		// instance.
		dbAdapter.delete();
		sMCStorage = null;
	}

	// ---- helpers ----

	private static <T> ArrayList<T> query(SQLiteDatabase db, String table, Class<T> cls,
			String where, String order, String... args) {
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// Only the data column is read; args bind in order to the ? marks in where, and a null
			// order leaves the row order to SQLite.
			cursor = db.query(table, new String[] { "data" }, where, args, null, null, order);
			while (cursor.moveToNext()) {
				// Each row's JSON is parsed into a fresh object of cls, so changes to a returned
				// object never reach the database until it is written again.
				list.add(GSON.fromJson(cursor.getString(0), cls));
			}
		} finally {
			if (cursor != null) {
				// Closed in finally so the cursor is released even when parsing a row throws.
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * kv is a flat list of column name and value pairs and must have an even length, or kv[i + 1]
	 * throws. For example, put(db, "labelmap", null, "labelId", 3, "userId", "u1") writes labelId
	 * 3 and userId u1 with no data column.
	 */
	private static void put(SQLiteDatabase db, String table, Object obj, Object... kv) {
		ContentValues values = new ContentValues();
		// With a null obj the data column is left out, so the row gets the column's default.
		if (obj != null) {
			values.put("data", GSON.toJson(obj));
		}
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof Boolean) {
				// Booleans become 1 or 0, so they compare with the "1"/"0" and search=0 conditions
				// used by the readers.
				v = (Boolean) v ? 1 : 0;
			}
			if (v instanceof Number) {
				values.put((String) kv[i], ((Number) v).longValue());
			} else {
				// Values that are neither Boolean nor Number are cast to String, so any other type
				// throws ClassCastException; a null value is stored as NULL.
				values.put((String) kv[i], (String) v);
			}
		}
		// REPLACE deletes a row that clashes on the primary key before inserting, so an update
		// behaves like a fresh insert. Orderings by rowid, such as getUsers and getFavUserIdList,
		// therefore follow the last write.
		db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private <T> ArrayList<T> read(final String table, final Class<T> cls, final String where,
			final String order, final String... args) throws UnavailableStorageException {
		// The false flag asks the adapter for a read; the query runs inside its callback.
		return dbAdapter.execute(false, new DbCallback<ArrayList<T>>() {
			@Override
			public ArrayList<T> doDbWork(SQLiteDatabase db) {
				return query(db, table, cls, where, order, args);
			}
		});
	}

	private <T> T first(String table, Class<T> cls, String where, String... args)
			throws UnavailableStorageException {
		// All matching rows are parsed and only the first is kept; with no order given, which row
		// comes first is up to SQLite.
		ArrayList<T> list = read(table, cls, where, null, args);
		// Null when nothing matches; callers rely on this to fall back to defaults.
		return list.isEmpty() ? null : list.get(0);
	}

	private void write(final String table, final Object obj, final Object... kv)
			throws UnavailableStorageException {
		// A single put inside one write call; the true flag marks it as a write.
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				put(db, table, obj, kv);
				return null;
			}
		});
	}

	private void remove(final String table, final String where, final String... args)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// A null where deletes every row of the table.
				db.delete(table, where, args);
				return null;
			}
		});
	}

	private ArrayList<String> readStrings(String key) throws UnavailableStorageException {
		// String lists are kept in settings as one JSON string array per key, as the insert*List
		// methods store them.
		String[] values = first("settings", String[].class, "key=?", key);
		// A missing key gives an empty list, and the array is copied into an ArrayList so callers
		// can change the result.
		return values == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values));
	}

	private static String me() {
		UserProfile user = MobileCare.getAppUser();
		// Falls back to an empty string, so lookups and map removals that use it never get null
		// from here.
		return user == null || user.getUserId() == null ? "" : user.getUserId();
	}

	/**
	 * Case-insensitive substring test; a null value never matches, and an empty search matches any
	 * non-null value. search itself must not be null.
	 */
	private static boolean has(String value, String search) {
		return value != null && value.toLowerCase().contains(search.toLowerCase());
	}

	// ---- users ----

	public Address getUserById(String userId) throws UnavailableStorageException {
		// userId is the users table's primary key, so at most one row matches.
		return first("users", Address.class, "userId=?", userId);
	}

	public ArrayList<Address> getUserDetails(ArrayList<String> userIds) throws UnavailableStorageException {
		ArrayList<Address> users = new ArrayList<Address>();
		// One lookup per id; unknown ids are skipped and the input order is kept for the rest.
		for (String userId : userIds) {
			Address user = getUserById(userId);
			if (user != null) {
				users.add(user);
			}
		}
		return users;
	}

	public ArrayList<Address> getUsers() throws UnavailableStorageException {
		// Since every update replaces the row, rowid DESC lists the most recently written users
		// first.
		return read("users", Address.class, null, "rowid DESC");
	}

	public ArrayList<Address> getUsersByPhoneNumber(String phoneNumber) throws UnavailableStorageException {
		// Exact match on the phone column, which updateUserPresence copies from the user.
		return read("users", Address.class, "phone=?", null, phoneNumber);
	}

	public Contact fetchBroadcastUserDetails(String userId) throws UnavailableStorageException {
		Address user = getUserById(userId);
		// Null for an unknown user; only the id, names and the two status fields are carried over.
		return user == null ? null : new Contact(user.getUserId(), user.getTitle(), user.getFirstName(),
				user.getLastName(), user.getMCStatus(), user.getSipStatus());
	}

	/**
	 * Stores the user as given, replacing any stored copy with the same id.
	 */
	public void updateUserPresence(Address user) throws UnavailableStorageException {
		if (user != null) {
			// The phone column is kept beside the key so getUsersByPhoneNumber can find the user
			// without parsing every row.
			write("users", user, "userId", user.getUserId(), "phone", user.getPhoneNumber());
		}
	}

	public void updateUserDepartment(Address user) throws UnavailableStorageException {
		// Only the department is copied onto the stored copy, so the stored user's other fields
		// survive. An unknown user is stored whole, as given.
		Address stored = getUserById(user.getUserId());
		if (stored == null) {
			stored = user;
		}
		stored.setDepartment(user.getDepartment());
		updateUserPresence(stored);
	}

	public void updateAvtarLUT(String userId, long avtarLUT) throws UnavailableStorageException {
		Address user = getUserById(userId);
		// Nothing is written for a user who is not stored yet.
		if (user != null) {
			user.setAvtarLastUpdatedTime(avtarLUT);
			updateUserPresence(user);
		}
	}

	public void resetAvtarLUT(String userId) throws UnavailableStorageException {
		// Zero is written as the avatar time, through the same path as any other value.
		updateAvtarLUT(userId, 0L);
	}

	// ---- phone book ----

	/**
	 * Replaces the stored device (isNative true) or SIM (false) contacts with the given list.
	 */
	public void insertPhoneBookContacts(final List<Address> contacts, final boolean isNative)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Only rows of the same kind are cleared, so loading device contacts leaves the
				// SIM contacts in place and the other way round.
				db.delete("phonebook", "native=?", new String[] { isNative ? "1" : "0" });
				for (Address contact : contacts) {
					// isNative becomes 1 or 0 in put, matching the "1"/"0" used in the delete
					// above; the delete and the inserts share one write call.
					put(db, "phonebook", contact, "pbId", contact.getUserId(), "phone",
							contact.getPhoneNumber(), "name", contact.getFullName(), "native", isNative);
				}
				return null;
			}
		});
	}

	public ArrayList<Address> fetchPhoneBookContacts(String searchString) throws UnavailableStorageException {
		if (searchString == null) {
			// A null search returns every contact of both kinds, ordered by name regardless of
			// case.
			return read("phonebook", Address.class, null, "name COLLATE NOCASE");
		}
		// % and _ inside searchString act as LIKE wildcards too; SQLite's LIKE ignores case for
		// ASCII letters.
		String like = "%" + searchString + "%";
		return read("phonebook", Address.class, "name LIKE ? OR phone LIKE ?", "name COLLATE NOCASE", like, like);
	}

	public Address fetchContactByPhoneNumber(String phoneNumber) throws UnavailableStorageException {
		// Exact phone match; when several contacts share the number, which one is returned is up
		// to SQLite.
		return first("phonebook", Address.class, "phone=?", phoneNumber);
	}

	public String fetchContactPhotoUri(String pbId) throws UnavailableStorageException {
		Address contact = first("phonebook", Address.class, "pbId=?", pbId);
		// Null both for an unknown pbId and for a contact without a photo URI.
		return contact == null ? null : contact.getPhoneContactPhotoUri();
	}

	// ---- labels ----

	public void insertLabel(ContactLabel label) throws UnavailableStorageException {
		// labelId is an integer primary key, so storing a label with an existing id replaces it.
		write("labels", label, "labelId", label.getLabelId(), "name", label.getLabelName());
	}

	public void deleteLabel(final int labelId) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				String[] args = { String.valueOf(labelId) };
				// The label and every user mapping to it go in the same write call.
				db.delete("labels", "labelId=?", args);
				db.delete("labelmap", "labelId=?", args);
				return null;
			}
		});
	}

	public ContactLabel getLabel(String labelName) throws UnavailableStorageException {
		// The name comparison ignores case, so "Team" finds a label stored as "team".
		return first("labels", ContactLabel.class, "name=? COLLATE NOCASE", labelName);
	}

	public ContactLabel getLabel(int labelId) throws UnavailableStorageException {
		return first("labels", ContactLabel.class, "labelId=?", String.valueOf(labelId));
	}

	public ArrayList<ContactLabel> getLabelList() throws UnavailableStorageException {
		return read("labels", ContactLabel.class, null, "name COLLATE NOCASE");
	}

	public boolean isLabelExist(String labelName) throws UnavailableStorageException {
		// Case-insensitive, through getLabel(String).
		return getLabel(labelName) != null;
	}

	public int getMaxLabelId() throws UnavailableStorageException {
		int max = 0;
		// Scans every stored label; with no labels the result stays 0. For ids 2 and 5 it returns
		// 5.
		for (ContactLabel label : getLabelList()) {
			max = Math.max(max, label.getLabelId());
		}
		return max;
	}

	public void insertLabelMap(int labelId, String userId) throws UnavailableStorageException {
		// labelmap has no data column, so no object is passed; the (labelId, userId) key makes
		// adding the same pair twice a replace, not a duplicate.
		write("labelmap", null, "labelId", labelId, "userId", userId);
	}

	public void deleteLabelMap(int labelId, String userId) throws UnavailableStorageException {
		remove("labelmap", "labelId=? AND userId=?", String.valueOf(labelId), userId);
	}

	public ArrayList<String> getFavUserIdList(final int labelId) throws UnavailableStorageException {
		return dbAdapter.execute(false, new DbCallback<ArrayList<String>>() {
			@Override
			public ArrayList<String> doDbWork(SQLiteDatabase db) {
				ArrayList<String> userIds = new ArrayList<String>();
				Cursor cursor = null;
				try {
					// Reads the userId column directly, since labelmap rows carry no JSON; rowid
					// keeps the order in which pairs were last written.
					cursor = db.query("labelmap", new String[] { "userId" }, "labelId=?",
							new String[] { String.valueOf(labelId) }, null, null, "rowid");
					while (cursor.moveToNext()) {
						userIds.add(cursor.getString(0));
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				return userIds;
			}
		});
	}

	/**
	 * Drops the label from the stored search filter; true when the filter held it.
	 */
	public boolean removeLabelFilter(int labelId) throws UnavailableStorageException {
		// getSearchFilter never returns null; a missing filter comes back as a new default one,
		// whose label ids are used as given.
		AddressbookSearchFilter filter = getSearchFilter();
		int[] ids = filter.getLabelIds();
		// Every occurrence is dropped: for ids {3, 7, 3} and labelId 3, kept becomes {7} and count
		// ends at 1.
		int[] kept = new int[ids.length];
		int count = 0;
		for (int id : ids) {
			if (id != labelId) {
				kept[count++] = id;
			}
		}
		// An unchanged count means the label was not in the filter, so nothing is written.
		if (count == ids.length) {
			return false;
		}
		// The array is trimmed to count and the filter is saved back under the same settings key.
		filter.setLabelIds(Arrays.copyOf(kept, count));
		insertSearchFilter(filter);
		return true;
	}

	// ---- departments, practices, filters and lists ----

	public ArrayList<Department> getDepartmentList() throws UnavailableStorageException {
		return read("departments", Department.class, null, "name COLLATE NOCASE");
	}

	public void insertDepartments(final ArrayList<Department> departments) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// The whole table is replaced: every row is deleted, then the list is inserted
				// within one write call. An empty list leaves no departments.
				db.delete("departments", null, null);
				for (Department department : departments) {
					put(db, "departments", department, "id", department.getDepartmentId(), "name", department.getDepartmentName());
				}
				return null;
			}
		});
	}

	public Department getDepartmentByID(int departmentId) throws UnavailableStorageException {
		return first("departments", Department.class, "id=?", String.valueOf(departmentId));
	}

	public int getDepartmentID(String departmentName) throws UnavailableStorageException {
		// A missing name gives 0, which callers cannot tell apart from a department whose id is 0.
		Department department = first("departments", Department.class, "name=? COLLATE NOCASE", departmentName);
		return department == null ? 0 : department.getDepartmentId();
	}

	public String getDepartmentName(int departmentId) throws UnavailableStorageException {
		Department department = getDepartmentByID(departmentId);
		// An unknown id or a department without a name both give an empty string.
		return department == null || department.getDepartmentName() == null ? "" : department.getDepartmentName();
	}

	public ArrayList<ContactPractice> getPracticeList() throws UnavailableStorageException {
		return read("practices", ContactPractice.class, null, "name COLLATE NOCASE");
	}

	public void insertPractices(final ArrayList<ContactPractice> practices) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Same full replacement as insertDepartments: clear, then insert within one write
				// call.
				db.delete("practices", null, null);
				for (ContactPractice practice : practices) {
					put(db, "practices", practice, "id", practice.getPracticeId(), "name", practice.gePracticeName());
				}
				return null;
			}
		});
	}

	public String getPracticeName(int practiceId) throws UnavailableStorageException {
		ContactPractice practice = first("practices", ContactPractice.class, "id=?", String.valueOf(practiceId));
		// An empty string for an unknown id or a missing name.
		return practice == null || practice.gePracticeName() == null ? "" : practice.gePracticeName();
	}

	public void insertSearchFilter(AddressbookSearchFilter filter) throws UnavailableStorageException {
		// settings has one row per key, so each call overwrites the previous filter.
		write("settings", filter, "key", "search_filter");
	}

	public AddressbookSearchFilter getSearchFilter() throws UnavailableStorageException {
		AddressbookSearchFilter filter = first("settings", AddressbookSearchFilter.class, "key=?", "search_filter");
		// A default filter when none is stored, so callers never see null.
		return filter == null ? new AddressbookSearchFilter() : filter;
	}

	public void insertTeleMedicineFilter(TeleMedicineFilter filter) throws UnavailableStorageException {
		write("settings", filter, "key", "telemedicine_filter");
	}

	public TeleMedicineFilter getTeleMedicineFilter() throws UnavailableStorageException {
		TeleMedicineFilter filter = first("settings", TeleMedicineFilter.class, "key=?", "telemedicine_filter");
		return filter == null ? new TeleMedicineFilter() : filter;
	}

	public void insertSpecialityList(ArrayList<String> list) throws UnavailableStorageException {
		// Kept as a JSON string array under its own key, the form readStrings parses back.
		write("settings", list.toArray(new String[list.size()]), "key", "specialities");
	}

	public void insertLanguageList(ArrayList<String> list) throws UnavailableStorageException {
		write("settings", list.toArray(new String[list.size()]), "key", "languages");
	}

	public ArrayList<String> fetchSpecialityList() throws UnavailableStorageException {
		return readStrings("specialities");
	}

	public ArrayList<String> fetchLanguageList() throws UnavailableStorageException {
		return readStrings("languages");
	}

	public void insertTemplateList(ArrayList<String> list) throws UnavailableStorageException {
		write("settings", list.toArray(new String[list.size()]), "key", "templates");
	}

	public ArrayList<String> getTemplateList() throws UnavailableStorageException {
		return readStrings("templates");
	}

	// ---- messages ----

	private static void putMessage(SQLiteDatabase db, Message message, boolean search) {
		// The time column prefers the server time and falls back to the local time when the server
		// time is 0 or less; every message ordering uses this column.
		long time = message.getServerTime() > 0 ? message.getServerTime() : message.getLocalTime();
		// search 1 marks server search results and 0 the kept copy; the (id, search) key lets both
		// copies of one message exist side by side.
		put(db, "messages", message, "id", message.getId(), "search", search, "threadId",
				message.getThreadId(), "time", time);
	}

	private ArrayList<Message> messages(String where, String... args) throws UnavailableStorageException {
		// Oldest first, with rowid breaking ties; callers that walk the list from the end see the
		// newest message first.
		return read("messages", Message.class, where, "time, rowid", args);
	}

	/**
	 * Everyone in the message other than the app user, keyed by user id.
	 */
	private static LinkedHashMap<String, Contact> participants(Message message) {
		// Insertion order is sender, recipient contacts, then the to-list addresses and finally
		// the bare ids.
		LinkedHashMap<String, Contact> people = new LinkedHashMap<String, Contact>();
		people.put(message.getSenderId(), new Contact(message.getSenderId(), message.getSenderTitle(),
				message.getSenderFirstName(), message.getSenderLastName(), message.getMCStatus(),
				message.getSipStatus()));
		if (message.getRecipientList() != null) {
			for (Contact contact : message.getRecipientList()) {
				// Recipient contacts replace any earlier entry with the same id, including the
				// sender's.
				people.put(contact.getUserId(), contact);
			}
		}
		if (message.getToUserList() != null) {
			for (MessageAddress to : message.getToUserList()) {
				// The to-list and the id list only fill in ids not already present, so a Contact
				// from an earlier source is kept.
				if (!people.containsKey(to.getId())) {
					people.put(to.getId(), new Contact(to.getId(), to.getTitle(), to.getFirstName(), to.getLastName()));
				}
			}
		}
		if (message.getRecepientIdList() != null) {
			for (String id : message.getRecepientIdList()) {
				if (!people.containsKey(id)) {
					// A bare id becomes a Contact whose last name is the id itself, so name
					// searches still match on the id.
					people.put(id, new Contact(id, "", "", id));
				}
			}
		}
		// With no app user, me() is "" and only an entry keyed by "" is dropped; the null key
		// drops entries without an id.
		people.remove(me());
		people.remove(null);
		return people;
	}

	private static boolean isUnread(Message message, String userId) {
		// userId must not be null, since equals is called on it; me() ensures this for internal
		// callers.
		return message.getIsRead() == 0 && !userId.equals(message.getSenderId());
	}

	/**
	 * One entry per thread: its latest message, carrying the thread's unread count. archived is
	 * -1 for any thread, else 0 or 1; a thread is kept when one of its messages matches search.
	 */
	private ArrayList<Message> threads(ArrayList<Message> all, String search, boolean byText, int archived) {
		LinkedHashMap<String, Message> latest = new LinkedHashMap<String, Message>();
		HashMap<String, Integer> unseen = new HashMap<String, Integer>();
		HashSet<String> matched = new HashSet<String>();
		String userId = me();
		// all must be oldest first, as messages() returns it; walking backwards, the first message
		// met for a thread is its latest. Example: thread T holds m1 (time 1, unread) and m2 (time
		// 2, read). m2 is met first and stored with count 0, then m1 raises the count to 1, so T
		// is returned as m2 with an unseen count of 1.
		for (int i = all.size() - 1; i >= 0; i--) {
			Message message = all.get(i);
			String threadId = message.getThreadId();
			if (!latest.containsKey(threadId)) {
				latest.put(threadId, message);
				unseen.put(threadId, 0);
			}
			if (isUnread(message, userId)) {
				unseen.put(threadId, unseen.get(threadId) + 1);
			}
			// A null search matches every thread; a thread is kept when any of its messages
			// matches, even if its latest does not.
			if (search == null || (byText ? has(message.getMessage(), search) : matchesRecipient(message, search))) {
				matched.add(threadId);
			}
		}
		ArrayList<Message> result = new ArrayList<Message>();
		for (Message message : latest.values()) {
			// The archive state is read from the thread's latest message only.
			if (matched.contains(message.getThreadId())
					&& (archived == -1 || message.isArchivedThread() == (archived == 1))) {
				// The count is set on the Message object taken from all, not on a copy.
				message.setUnseenCount(unseen.get(message.getThreadId()));
				result.add(message);
			}
		}
		return result;
	}

	private static boolean matchesRecipient(Message message, String search) {
		// Matches on the group name or on any participant's first name, last name or id; the app
		// user is never among the participants.
		if (has(message.getRecepientGroupName(), search)) {
			return true;
		}
		for (Contact contact : participants(message).values()) {
			if (has(contact.getFirstName(), search) || has(contact.getLastName(), search)
					|| has(contact.getUserId(), search)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores a message written on this device; it is read by its sender, and without a time it
	 * gets the current one. Until the server's time replaces it, its local time is its server time.
	 */
	public void insertOutgoingMessage(final Message message) throws UnavailableStorageException {
		if (message.getLocalTime() == 0) {
			// A local time of 0 means unset and is replaced by the current time.
			message.setLocalTime(System.currentTimeMillis());
		}
		if (message.getServerTime() == 0) {
			// A server time equal to the local time is what getPendingMessages uses to recognise a
			// message the server has not yet taken.
			message.setServerTime(message.getLocalTime());
		}
		// Marked read so the sender's own message never counts as unread.
		message.setIsRead(1);
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				putMessage(db, message, false);
				return null;
			}
		});
	}

	public ArrayList<Message> getThreadConversations(String threadId) throws UnavailableStorageException {
		// Local copies only, oldest first.
		return messages("threadId=? AND search=0", threadId);
	}

	public void insertMessages(final ArrayList<Message> messages) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (Message message : messages) {
					// An answer stored here (6 accepted, 7 declined: the highest codes) stays when a
					// copy the server sent before it had the answer is stored after it.
					for (Message stored : query(db, "messages", Message.class, "id=? AND search=0", null, message.getId())) {
						if (stored.getResponseStatus() >= MessageAdapter.MESSAGE_RESPONSE_ACCEPTED
								&& message.getResponseStatus() < MessageAdapter.MESSAGE_RESPONSE_ACCEPTED) {
							message.setResponseStatus(stored.getResponseStatus());
						}
					}
					putMessage(db, message, false);
				}
				return null;
			}
		});
	}

	public void deleteMessages(final String[] messageIds) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (String id : messageIds) {
					// No search condition, so both the kept copy and any search copy of each id
					// are removed.
					db.delete("messages", "id=?", new String[] { id });
				}
				return null;
			}
		});
	}

	/**
	 * Messages written here that the server has not taken (server time still the local time) and
	 * not marked failed.
	 */
	public ArrayList<Message> getPendingMessages() throws UnavailableStorageException {
		ArrayList<Message> pending = new ArrayList<Message>();
		for (Message message : messages("search=0")) {
			// me() is evaluated again for each message; a message counts as pending only when it
			// was sent by the app user, its server time was never replaced, and its status is
			// still SENDING.
			if (me().equals(message.getSenderId()) && message.getServerTime() == message.getLocalTime()
					&& message.getResponseStatus() == MessageStatusReport.SENDING) {
				pending.add(message);
			}
		}
		return pending;
	}

	public void markPendingPagersFailed() throws UnavailableStorageException {
		// The pending list is read in its own read call before the write begins; a message stored
		// between the two calls is not included.
		final ArrayList<Message> pending = getPendingMessages();
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (Message message : pending) {
					// Once FAILED, the message no longer has the SENDING status, so later
					// getPendingMessages calls skip it.
					message.setResponseStatus(MessageStatusReport.FAILED);
					message.setResponseTime(System.currentTimeMillis());
					putMessage(db, message, false);
				}
				return null;
			}
		});
	}

	public ArrayList<Message> getMessages(String messageId, int count, int offset, int folder, int type)
			throws UnavailableStorageException {
		// With (id, search) as the key, at most one kept copy matches this id.
		ArrayList<Message> list = read("messages", Message.class, "id=? AND search=0", "time DESC", messageId);
		// The window [offset, offset + count) is clamped to the list size: with one row, offset 0
		// and count 10 give subList(0, 1), and offset 5 gives an empty list. A negative offset or
		// count makes subList throw.
		return new ArrayList<Message>(list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())));
	}

	public Message getMessageDetails(String messageId) throws UnavailableStorageException {
		Message message = first("messages", Message.class, "id=? AND search=0", messageId);
		// Never null; a missing message comes back as a new empty Message.
		return message == null ? new Message() : message;
	}

	public Message getServerMessageDetails(String messageId) throws UnavailableStorageException {
		Message message = first("messages", Message.class, "id=? AND search=1", messageId);
		// Looks only at the search copy of the message.
		return message == null ? new Message() : message;
	}

	public ArrayList<Message> getServerMessages(String searchText) throws UnavailableStorageException {
		ArrayList<Message> all = messages("search=1");
		ArrayList<Message> result = new ArrayList<Message>();
		// Walks backwards, so results come newest first; a null or empty text keeps every search
		// copy.
		for (int i = all.size() - 1; i >= 0; i--) {
			Message message = all.get(i);
			if (searchText == null || searchText.isEmpty() || has(message.getMessage(), searchText)
					|| matchesRecipient(message, searchText)) {
				result.add(message);
			}
		}
		return result;
	}

	public void archiveMessageThread(String threadId, final boolean archived) throws UnavailableStorageException {
		final ArrayList<Message> list = getThreadConversations(threadId);
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (Message message : list) {
					// The flag is set on every kept message of the thread, though threads() only
					// reads it from the latest one.
					message.setArchivedThread(archived);
					putMessage(db, message, false);
				}
				return null;
			}
		});
	}

	public void insertServerMessages(final ArrayList<Message> messages) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (Message message : messages) {
					// Stored with search 1, so server results never overwrite the kept copies of
					// the same ids.
					putMessage(db, message, true);
				}
				return null;
			}
		});
	}

	public void deleteMessageSearchData() throws UnavailableStorageException {
		// Only search copies are dropped; kept messages stay.
		remove("messages", "search=1");
	}

	public ArrayList<Message> getUnArchivedMessagesByRecipients(String search) throws UnavailableStorageException {
		// archived 0 keeps only threads whose latest message is not archived; search matches
		// recipients, not text.
		return threads(messages("search=0"), search, false, 0);
	}

	public ArrayList<Message> getArchivedMessagesByRecipients(String search) throws UnavailableStorageException {
		return threads(messages("search=0"), search, false, 1);
	}

	public ArrayList<Message> getMessagesByRecipients(String search) throws UnavailableStorageException {
		// -1 keeps threads whatever their archive state.
		return threads(messages("search=0"), search, false, -1);
	}

	public ArrayList<Message> searchMessagesByText(String text) throws UnavailableStorageException {
		// Matches message text across archived and unarchived threads.
		return threads(messages("search=0"), text, true, -1);
	}

	/**
	 * One entry per tag: the latest message carrying it, with that tag first in its tag list.
	 * type 0 matches tags containing the text, 1 tags starting with it, 2 the exact tag.
	 */
	public ArrayList<Message> getMessagesByTags(String tagName, int type) throws UnavailableStorageException {
		ArrayList<Message> all = messages("search=0");
		LinkedHashMap<String, Message> tags = new LinkedHashMap<String, Message>();
		HashMap<String, Integer> unseen = new HashMap<String, Integer>();
		String userId = me();
		// Walks newest first, so each tag's entry is built from the latest message carrying it.
		for (int i = all.size() - 1; i >= 0; i--) {
			Message message = all.get(i);
			if (message.getTagList() == null) {
				continue;
			}
			for (String tag : message.getTagList()) {
				// Tags are grouped lower-cased, so "Cardio" and "cardio" share one entry.
				String key = tag.toLowerCase();
				// A null tagName keeps every tag, and any type other than 1 or 2 falls back to the
				// substring test. For "car" with tags "Cardio" and "Scar", type 0 keeps both, type
				// 1 only "Cardio" and type 2 neither.
				if (tagName != null && !(type == 1 ? key.startsWith(tagName.toLowerCase())
						: type == 2 ? key.equals(tagName.toLowerCase()) : has(tag, tagName))) {
					continue;
				}
				if (!tags.containsKey(key)) {
					// The Gson round trip makes a separate copy, so reordering its tags and
					// setting its count leave the message untouched for other tag groups.
					Message entry = GSON.fromJson(GSON.toJson(message), Message.class);
					ArrayList<String> tagList = new ArrayList<String>(message.getTagList());
					// remove drops the first equal tag and add puts it at the front.
					tagList.remove(tag);
					tagList.add(0, tag);
					entry.setTagList(tagList);
					tags.put(key, entry);
					unseen.put(key, 0);
				}
				// The unread count adds up every message carrying the tag, not just the latest.
				if (isUnread(message, userId)) {
					unseen.put(key, unseen.get(key) + 1);
				}
			}
		}
		ArrayList<Message> result = new ArrayList<Message>();
		for (String key : tags.keySet()) {
			tags.get(key).setUnseenCount(unseen.get(key));
			result.add(tags.get(key));
		}
		return result;
	}

	public ArrayList<Message> getTagConversations(String tagName) throws UnavailableStorageException {
		ArrayList<Message> result = new ArrayList<Message>();
		for (Message message : messages("search=0")) {
			if (message.getTagList() != null) {
				for (String tag : message.getTagList()) {
					// The match ignores case, and the break keeps a message with a repeated tag
					// from being added twice; results are oldest first.
					if (tag.equalsIgnoreCase(tagName)) {
						result.add(message);
						break;
					}
				}
			}
		}
		return result;
	}

	public ArrayList<String> fetchMessageTags(String messageId) throws UnavailableStorageException {
		// The lookup has no search condition, so either the kept or the search copy may be the one
		// read.
		Message message = first("messages", Message.class, "id=?", messageId);
		return message == null || message.getTagList() == null ? new ArrayList<String>() : message.getTagList();
	}

	public ArrayList<String> fetchThreadLatestTags(String threadId) throws UnavailableStorageException {
		ArrayList<Message> thread = getThreadConversations(threadId);
		// The newest message in the thread with a non-empty tag list supplies the tags.
		for (int i = thread.size() - 1; i >= 0; i--) {
			if (thread.get(i).getTagList() != null && !thread.get(i).getTagList().isEmpty()) {
				return thread.get(i).getTagList();
			}
		}
		return new ArrayList<String>();
	}

	public ArrayList<Contact> fetchRecipientDetails(String threadId) throws UnavailableStorageException {
		LinkedHashMap<String, Contact> people = new LinkedHashMap<String, Contact>();
		for (Message message : getThreadConversations(threadId)) {
			// putAll replaces the Contact for a repeated id but keeps the id's first position in
			// the map.
			people.putAll(participants(message));
		}
		return new ArrayList<Contact>(people.values());
	}

	public ArrayList<String> getMessageRecipientIds(String messageId) throws UnavailableStorageException {
		Message message = first("messages", Message.class, "id=?", messageId);
		ArrayList<String> ids = new ArrayList<String>();
		if (message != null) {
			LinkedHashMap<String, Contact> people = participants(message);
			// Participants already exclude the app user; removing the sender leaves only the
			// recipients.
			people.remove(message.getSenderId());
			ids.addAll(people.keySet());
		}
		return ids;
	}

	public ArrayList<String> getMessageUsers() throws UnavailableStorageException {
		LinkedHashMap<String, Contact> people = new LinkedHashMap<String, Contact>();
		// Every id seen in any kept message, except the app user's.
		for (Message message : messages("search=0")) {
			people.putAll(participants(message));
		}
		return new ArrayList<String>(people.keySet());
	}

	private String findThread(ArrayList<String> recipients, boolean broadcast, String senderId)
			throws UnavailableStorageException {
		// The app user is taken out because participants() never contains them.
		HashSet<String> wanted = new HashSet<String>(recipients);
		wanted.remove(me());
		ArrayList<Message> all = messages("search=0");
		for (int i = all.size() - 1; i >= 0; i--) {
			Message message = all.get(i);
			// The newest message wins whose broadcast flag matches, whose sender matches when
			// senderId is given, and whose participant set equals the wanted set exactly. For
			// recipients [me, a, b] the wanted set is {a, b}; a message from a to me and b has
			// participants {a, b} and matches. Null when no message fits.
			if (message.isBroadcastMsg() == broadcast && (senderId == null || senderId.equals(message.getSenderId()))
					&& participants(message).keySet().equals(wanted)) {
				return message.getThreadId();
			}
		}
		return null;
	}

	public String fetchThreadId(ArrayList<String> recipients) throws UnavailableStorageException {
		return findThread(recipients, false, null);
	}

	public String fetchThreadIdForBroadcast(ArrayList<String> recipients, String userId)
			throws UnavailableStorageException {
		return findThread(recipients, true, userId);
	}

	public ArrayList<String> getUnreadMessageIds(String threadId, String userId) throws UnavailableStorageException {
		ArrayList<String> ids = new ArrayList<String>();
		for (Message message : getThreadConversations(threadId)) {
			// Unread means not read and not sent by the given userId, which must not be null.
			if (isUnread(message, userId)) {
				ids.add(message.getId());
			}
		}
		return ids;
	}

	public ArrayList<String> getUnreadMessageIdsByTag(String tagName, String userId) throws UnavailableStorageException {
		ArrayList<String> ids = new ArrayList<String>();
		for (Message message : getTagConversations(tagName)) {
			if (isUnread(message, userId)) {
				ids.add(message.getId());
			}
		}
		return ids;
	}

	public void updateMessageReadStatus(final ArrayList<String> messageIds, final boolean isRead)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (String id : messageIds) {
					// Ids with no kept copy are skipped; each match is rewritten whole with its
					// new read flag.
					for (Message message : query(db, "messages", Message.class, "id=? AND search=0", null, id)) {
						message.setIsRead(isRead ? 1 : 0);
						putMessage(db, message, false);
					}
				}
				return null;
			}
		});
	}

	public void updateMessageResponseStatus(final String messageId, final int responseStatus)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (Message message : query(db, "messages", Message.class, "id=? AND search=0", null, messageId)) {
					// Sets the status as given, even lowering an answer that insertMessages would
					// have kept.
					message.setResponseStatus(responseStatus);
					putMessage(db, message, false);
				}
				return null;
			}
		});
	}

	/**
	 * Keeps each report as the state of its recipient in the stored message's recipient list.
	 */
	public void insertMessageReports(final ArrayList<MessageStatusReport> reports) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (MessageStatusReport report : reports) {
					for (Message message : query(db, "messages", Message.class, "id=? AND search=0", null,
							report.getMessageId())) {
						// A stored message without recipient entries gets an empty list to hold
						// the new one.
						if (message.getToUserList() == null) {
							message.setToUserList(new ArrayList<MessageAddress>());
						}
						MessageAddress to = null;
						for (MessageAddress address : message.getToUserList()) {
							// If several entries share the id, the last one wins; every entry's id
							// must not be null.
							if (address.getId().equals(report.getRecipient())) {
								to = address;
							}
						}
						if (to == null) {
							// A recipient not yet listed gets a new entry built from the report's
							// own fields.
							to = new MessageAddress(report.getRecipient(), report.getTitle(), report.getFirstName(),
									report.getLastName(), report.getPractice(), report.getRole(), report.getDepartment(),
									report.getLocation(), report.getHospitalName(), report.getAvatarLUT(), null, 0);
							message.getToUserList().add(to);
						}
						// a read of a delivered message keeps the delivered time beside its own
						boolean read = "READ".equals(report.getMessageStatus());
						// Example: DELIVERED at 100 sets the status time to 100; a later READ at
						// 150 leaves it at 100 and records 150 as the read time. A READ with no
						// earlier delivery sets both to 150.
						if (!read || !"DELIVERED".equals(to.getStatus()) && !"READ".equals(to.getStatus())) {
							to.setStatusTime(report.getStatusUpdateTime());
						}
						if (read) {
							to.setReadTime(report.getStatusUpdateTime());
						}
						// The status always follows the report applied last, whatever order the
						// reports arrive in.
						to.setStatus(report.getMessageStatus());
						// the sender's row shows the latest plain delivery state; the rest map to PENDING
						int code = MCUtil.getNumericMessageStatus(report.getMessageStatus());
						if (code != MessageStatusReport.PENDING) {
							message.setResponseStatus(code);
						}
						putMessage(db, message, false);
					}
				}
				return null;
			}
		});
	}

	/**
	 * Per-recipient delivery state, taken from the message's recipient entries and the stored
	 * users' presence.
	 */
	public ArrayList<MessageStatusReport> fetchMessageReports(String messageId) throws UnavailableStorageException {
		ArrayList<MessageStatusReport> reports = new ArrayList<MessageStatusReport>();
		// Looked up by id alone, so a search copy may be the one used; an empty list comes back
		// when there is no message or no recipient entries.
		Message message = first("messages", Message.class, "id=?", messageId);
		if (message == null || message.getToUserList() == null) {
			return reports;
		}
		for (MessageAddress to : message.getToUserList()) {
			MessageStatusReport report = new MessageStatusReport(messageId, message.getThreadId(),
					message.getPriority(), to.getId(), to.getTitle(), to.getFirstName(), to.getLastName(),
					to.getDepartment(), to.getPractice(), to.getRole(), to.getLocation(),
					String.valueOf(MCUtil.getNumericMessageStatus(to.getStatus())),
					to.getStatusTime(), null, to.getHospital());
			report.setAvatarLUT(to.getAvtarLUT());
			// With no read time recorded (0 or less), the status time stands in as the read time.
			report.setReadTime(to.getReadTime() > 0 ? to.getReadTime() : to.getStatusTime());
			// Presence comes from the users table, one lookup per recipient; unknown users keep
			// only what the message holds.
			Address user = getUserById(to.getId());
			if (user != null) {
				report.setPhoneNumber(user.getPhoneNumber());
				report.setMCStatus(user.getMCStatus());
				report.setSipStatus(user.getSipStatus());
				report.setOnCallStatus(user.getOnCallStatus());
				report.setLoginDeviceType(user.getLoginDeviceType());
			}
			reports.add(report);
		}
		return reports;
	}

	// ---- notifications ----

	private static MCNotificationDetails notification(int type, Message message, int count) {
		MCNotificationDetails details = new MCNotificationDetails();
		details.setNotificationType(type);
		details.setSenderId(message.getSenderId());
		details.setSenderTitle(message.getSenderTitle());
		details.setSenderFirstName(message.getSenderFirstName());
		details.setSenderLastName(message.getSenderLastName());
		details.setSenderDeptName(message.getSenderDepartment());
		details.setSenderPractice(message.getSenderPractice());
		details.setSenderRole(message.getSenderRole());
		details.setSenderLocation(message.getSenderLocation());
		details.setSenderMCStatus(message.getMCStatus());
		details.setSenderSIPStatus(message.getSipStatus());
		details.setSenderOnCallStatus(message.getOnCallStatus());
		details.setLoginDeviceType(message.getLoginDeviceType());
		details.setMessageText(message.getMessage());
		// Same time choice as the messages time column: server time when positive, else local
		// time.
		details.setNotificationTime(message.getServerTime() > 0 ? message.getServerTime() : message.getLocalTime());
		details.setBroadcast(message.isBroadcastMsg());
		details.setMessageId(message.getId());
		details.setMessageThreadId(message.getThreadId());
		details.setLabelList(message.getLabelList());
		details.setCriticality(message.getPriority());
		details.setUnseenCount(count);
		return details;
	}

	/**
	 * One notification per thread with unread messages not sent by userId; escalated decides
	 * whether escalated or ordinary messages are counted.
	 */
	private ArrayList<MCNotificationDetails> unreadThreads(String userId, boolean escalated, int type)
			throws UnavailableStorageException {
		ArrayList<Message> unread = new ArrayList<Message>();
		for (Message message : messages("search=0")) {
			// An escalation flag above 0 counts as escalated; only messages on the asked-for side
			// are gathered.
			if (isUnread(message, userId) && (message.getEscalationFlag() > 0) == escalated) {
				unread.add(message);
			}
		}
		ArrayList<MCNotificationDetails> result = new ArrayList<MCNotificationDetails>();
		// threads() runs over the filtered list only, so each entry is the latest unread message
		// of its thread and its count covers just those messages.
		for (Message message : threads(unread, null, false, -1)) {
			result.add(notification(type, message, message.getUnseenCount()));
		}
		return result;
	}

	public ArrayList<MCNotificationDetails> getUnreadMessages(String userId) throws UnavailableStorageException {
		return unreadThreads(userId, false, 2);
	}

	public ArrayList<MCNotificationDetails> getUnreadMessageEscalations() throws UnavailableStorageException {
		return unreadThreads(me(), true, 1);
	}

	private ArrayList<MCNotificationDetails> unreadPatients(boolean escalated, int type)
			throws UnavailableStorageException {
		LinkedHashMap<String, MCNotificationDetails> result = new LinkedHashMap<String, MCNotificationDetails>();
		// Unarchived alerts, newest first, so each patient's entry takes its text, id and time
		// from the newest matching alert.
		for (Alert alert : read("alerts", Alert.class, "archived=0", "time DESC")) {
			if (alert.getReadStatus() != 0 || (alert.getEscalationFlag() > 0) != escalated) {
				continue;
			}
			EChartPatient patient = alert.getPatient();
			// Alerts without a patient are grouped together under a null key.
			String patientId = patient == null ? null : patient.getPatientId();
			MCNotificationDetails details = result.get(patientId);
			if (details == null) {
				details = new MCNotificationDetails();
				details.setNotificationType(type);
				details.setSenderId(patientId);
				if (patient != null) {
					details.setSenderFirstName(patient.getFirstName());
					details.setSenderLastName(patient.getLastName());
				}
				details.setMessageText(alert.getText());
				details.setMessageId(alert.getId());
				details.setNotificationTime(alert.getSentTime());
				details.setCriticality(alert.getCriticality());
				result.put(patientId, details);
			}
			details.setUnseenCount(details.getUnseenCount() + 1);
			// CRITICAL ranks 2, ABNORMAL 1 and anything else 0, ignoring case, and the highest
			// rank seen is kept; for ABNORMAL, CRITICAL and NORMAL alerts the result is 2.
			int level = "CRITICAL".equalsIgnoreCase(alert.getCriticality()) ? 2
					: "ABNORMAL".equalsIgnoreCase(alert.getCriticality()) ? 1 : 0;
			details.setUnReadAlertsCriticality(Math.max(level, details.getUnReadAlertsCriticality()));
		}
		return new ArrayList<MCNotificationDetails>(result.values());
	}

	public ArrayList<MCNotificationDetails> getUnreadAlertEscalations() throws UnavailableStorageException {
		return unreadPatients(true, 4);
	}

	public ArrayList<MCNotificationDetails> getUnreadAlertMessages() throws UnavailableStorageException {
		return unreadPatients(false, 5);
	}

	public ArrayList<MCNotificationDetails> getMissedCallLogs() throws UnavailableStorageException {
		LinkedHashMap<String, MCNotificationDetails> result = new LinkedHashMap<String, MCNotificationDetails>();
		for (SipCallLogs log : read("calllogs", SipCallLogs.class, null, "time DESC")) {
			// Only missed calls not yet seen are counted.
			if (log.getCallType() != SipCallLogs.CALL_TYPE_MISSED || log.getSeenStatus() != 0) {
				continue;
			}
			// Calls are grouped by caller number; the newest call supplies the details since the
			// read is newest first.
			MCNotificationDetails details = result.get(log.getCallerNumber());
			if (details == null) {
				details = new MCNotificationDetails();
				details.setNotificationType(3);
				details.setSenderId(log.getCallerNumber());
				details.setMessageId(log.getCallId());
				details.setSenderTitle(log.getCallerTitle());
				details.setSenderFirstName(log.getCallerFirstName());
				details.setSenderLastName(log.getCallerLastName());
				details.setSenderDeptName(log.getCallerDepartment());
				details.setSenderPractice(log.getCallerPractice());
				details.setSenderRole(log.getCallerRole());
				details.setSenderLocation(log.getCallerLocation());
				details.setNotificationTime(log.getCallTime());
				// Presence comes from the users table when the caller is a stored user.
				Address user = getUserById(log.getCallerNumber());
				if (user != null) {
					details.setSenderMCStatus(user.getMCStatus());
					details.setSenderSIPStatus(user.getSipStatus());
					details.setSenderOnCallStatus(user.getOnCallStatus());
					details.setLoginDeviceType(user.getLoginDeviceType());
				}
				result.put(log.getCallerNumber(), details);
			}
			details.setUnseenCount(details.getUnseenCount() + 1);
		}
		return new ArrayList<MCNotificationDetails>(result.values());
	}

	public ArrayList<MCNotificationDetails> getOnCallScheduleSwitchNotifications() throws UnavailableStorageException {
		ArrayList<MCNotificationDetails> result = new ArrayList<MCNotificationDetails>();
		// One notification per pending schedule, each with an unseen count of 1 and its start time
		// as the notification time.
		for (OnCallPendingSchedule schedule : getOnCallPendingSchedules()) {
			MCNotificationDetails details = new MCNotificationDetails();
			details.setNotificationType(7);
			Address user = schedule.getUserDetails();
			if (user != null) {
				details.setSenderId(user.getUserId());
				details.setSenderTitle(user.getTitle());
				details.setSenderFirstName(user.getFirstName());
				details.setSenderLastName(user.getLastName());
				details.setSenderMCStatus(user.getMCStatus());
				details.setSenderSIPStatus(user.getSipStatus());
				details.setSenderOnCallStatus(user.getOnCallStatus());
			}
			details.setMessageText(schedule.getOncallShiftName());
			details.setNotificationTime(schedule.getScheduleStartTime());
			details.setUnseenCount(1);
			result.add(details);
		}
		return result;
	}

	// ---- on-call schedules ----

	/**
	 * Replaces the stored schedules with the given list.
	 */
	public void insertOnCallPendingSchedules(final ArrayList<OnCallPendingSchedule> schedules)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Full replacement: the table is emptied, then the list is inserted within one
				// write call.
				db.delete("oncall", null, null);
				for (OnCallPendingSchedule schedule : schedules) {
					put(db, "oncall", schedule, "id", schedule.getOncallScheduleId());
				}
				return null;
			}
		});
	}

	public ArrayList<OnCallPendingSchedule> getOnCallPendingSchedules() throws UnavailableStorageException {
		// rowid follows the order of the list passed to the last insertOnCallPendingSchedules.
		return read("oncall", OnCallPendingSchedule.class, null, "rowid");
	}

	public int getPendingSchedulesCount() throws UnavailableStorageException {
		return getOnCallPendingSchedules().size();
	}

	// ---- alerts ----

	private ArrayList<Alert> latestPerPatient(String where) throws UnavailableStorageException {
		LinkedHashMap<String, Alert> latest = new LinkedHashMap<String, Alert>();
		// Newest first, so each patient's entry is its newest alert; its count and criticality are
		// reset and then added up over every alert of that patient matched by where.
		for (Alert alert : read("alerts", Alert.class, where, "time DESC")) {
			String patientId = alert.getPatient() == null ? null : alert.getPatient().getPatientId();
			Alert entry = latest.get(patientId);
			if (entry == null) {
				entry = alert;
				entry.setUnreadCount(0);
				entry.setUnReadAlertsCriticality(0);
				latest.put(patientId, entry);
			}
			if (alert.getReadStatus() == 0) {
				// These counts change only the parsed objects; nothing is written back.
				entry.setUnreadCount(entry.getUnreadCount() + 1);
				int level = "CRITICAL".equalsIgnoreCase(alert.getCriticality()) ? 2
						: "ABNORMAL".equalsIgnoreCase(alert.getCriticality()) ? 1 : 0;
				entry.setUnReadAlertsCriticality(Math.max(level, entry.getUnReadAlertsCriticality()));
			}
		}
		return new ArrayList<Alert>(latest.values());
	}

	public ArrayList<Alert> getRecentAlerts() throws UnavailableStorageException {
		// No condition, so archived and unarchived alerts are both included.
		return latestPerPatient(null);
	}

	public ArrayList<Alert> getArchivedAlertsList() throws UnavailableStorageException {
		return latestPerPatient("archived=1");
	}

	public HashMap<String, Alert> getArchivedAlertThreadsMap() throws UnavailableStorageException {
		HashMap<String, Alert> map = new HashMap<String, Alert>();
		for (Alert alert : getArchivedAlertsList()) {
			// Keyed by patient id; alerts without a patient share the null key.
			map.put(alert.getPatient() == null ? null : alert.getPatient().getPatientId(), alert);
		}
		return map;
	}

	public ArrayList<Alert> getPatientAlerts(String patientId) throws UnavailableStorageException {
		// Newest first, by the time column.
		return read("alerts", Alert.class, "patientId=?", "time DESC", patientId);
	}

	public ArrayList<String> getUnreadAlerts(String patientId) throws UnavailableStorageException {
		ArrayList<String> ids = new ArrayList<String>();
		for (Alert alert : getPatientAlerts(patientId)) {
			if (alert.getReadStatus() == 0) {
				ids.add(alert.getId());
			}
		}
		return ids;
	}

	private static void putAlert(SQLiteDatabase db, Alert alert) {
		// The patientId column is null for an alert without a patient, so such alerts never match
		// patientId=?.
		put(db, "alerts", alert, "id", alert.getId(), "patientId",
				alert.getPatient() == null ? null : alert.getPatient().getPatientId(),
				"time", alert.getSentTime(), "archived", alert.getArchived());
	}

	public void insertAlerts(final ArrayList<Alert> alerts) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Each alert replaces any stored one with the same id; stored alerts missing from
				// the list are kept.
				for (Alert alert : alerts) {
					putAlert(db, alert);
				}
				return null;
			}
		});
	}

	public void updatePatientAlertsReadStatus(final String patientId, final boolean isRead)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Every alert of the patient is rewritten with the new read flag.
				for (Alert alert : query(db, "alerts", Alert.class, "patientId=?", null, patientId)) {
					alert.setReadStatus(isRead ? 1 : 0);
					putAlert(db, alert);
				}
				return null;
			}
		});
	}

	public void updateAlertResponseStatus(final String alertId, final int responseStatus)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// id is the primary key, so at most one alert is rewritten.
				for (Alert alert : query(db, "alerts", Alert.class, "id=?", null, alertId)) {
					alert.setResponseStatus(responseStatus);
					putAlert(db, alert);
				}
				return null;
			}
		});
	}

	public void deleteAlerts(List<Alert> alerts) throws UnavailableStorageException {
		for (Alert alert : alerts) {
			// Each removal is its own write call, so a failure partway leaves the earlier alerts
			// already deleted.
			remove("alerts", "id=?", alert.getId());
		}
	}

	public ArrayList<String> getAlertUsers() throws UnavailableStorageException {
		ArrayList<String> users = new ArrayList<String>();
		for (Alert alert : read("alerts", Alert.class, null, "time DESC")) {
			// Distinct reply-to ids in newest-first order; contains is a linear scan.
			if (alert.getReplyTo() != null && !users.contains(alert.getReplyTo())) {
				users.add(alert.getReplyTo());
			}
		}
		return users;
	}

	public EChartPatient fetchAlertPatientInfo(String patientId) throws UnavailableStorageException {
		ArrayList<Alert> alerts = getPatientAlerts(patientId);
		// The patient details come from the newest alert of that patient.
		return alerts.isEmpty() ? null : alerts.get(0).getPatient();
	}

	public void updatePatientAvatarLUT(final String patientId, final long avatarLUT)
			throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				// Every alert of the patient gets the new avatar time on its patient and is
				// rewritten.
				for (Alert alert : query(db, "alerts", Alert.class, "patientId=?", null, patientId)) {
					alert.getPatient().setPatientAvatarLUT(avatarLUT);
					putAlert(db, alert);
				}
				return null;
			}
		});
	}

	public void resetPatientAvatarLUT(String patientId) throws UnavailableStorageException {
		updatePatientAvatarLUT(patientId, 0L);
	}

	// ---- meetings ----

	public void insertMeeting(MyMeeting meeting) throws UnavailableStorageException {
		// Always stored as a kept copy (search 0); (conferenceId, startTime, search) identifies
		// one meeting occurrence.
		write("meetings", meeting, "conferenceId", meeting.getConferenceId(), "startTime",
				meeting.getStartTime(), "search", false);
	}

	public void deleteMeeting(String conferenceId, long startTime) throws UnavailableStorageException {
		// Only the kept copy is removed; a search copy with the same key stays.
		remove("meetings", "conferenceId=? AND startTime=? AND search=0", conferenceId, String.valueOf(startTime));
	}

	public boolean isMeetingExist(String conferenceId, long startTime) throws UnavailableStorageException {
		return first("meetings", MyMeeting.class, "conferenceId=? AND startTime=? AND search=0", conferenceId,
				String.valueOf(startTime)) != null;
	}

	public ArrayList<MyMeeting> fetchMeetingList(boolean isSearch) throws UnavailableStorageException {
		// isSearch picks which copies are listed, ordered by start time ascending.
		return read("meetings", MyMeeting.class, "search=?", "startTime", isSearch ? "1" : "0");
	}

	public MyMeeting getMeetingDetails(String conferenceId, boolean isSearch, long startTime)
			throws UnavailableStorageException {
		return first("meetings", MyMeeting.class, "conferenceId=? AND startTime=? AND search=?", conferenceId,
				String.valueOf(startTime), isSearch ? "1" : "0");
	}

	// ---- call logs ----

	public void insertCallLogs(final ArrayList<SipCallLogs> logs) throws UnavailableStorageException {
		dbAdapter.execute(true, new DbCallback<Void>() {
			@Override
			public Void doDbWork(SQLiteDatabase db) {
				for (SipCallLogs log : logs) {
					// callId is the primary key, so a repeated call replaces its earlier row.
					put(db, "calllogs", log, "callId", log.getCallId(), "caller", log.getCallerNumber(),
							"time", log.getCallTime());
				}
				return null;
			}
		});
	}

	public ArrayList<String> getCallers() throws UnavailableStorageException {
		ArrayList<String> callers = new ArrayList<String>();
		// Distinct caller numbers, newest call first.
		for (SipCallLogs log : read("calllogs", SipCallLogs.class, null, "time DESC")) {
			if (!callers.contains(log.getCallerNumber())) {
				callers.add(log.getCallerNumber());
			}
		}
		return callers;
	}

	/**
	 * One entry per caller holding the latest call, filtered by name or number when searchString
	 * is given.
	 */
	public ArrayList<MCCallLog> getMCThreadCallLogs(String searchString) throws UnavailableStorageException {
		LinkedHashMap<String, MCCallLog> threads = new LinkedHashMap<String, MCCallLog>();
		for (SipCallLogs log : read("calllogs", SipCallLogs.class, null, "time DESC")) {
			// A caller already seen is skipped, and so is a call that matches none of the display
			// name, number, first or last name; a null or empty search matches everything. Because
			// name fields are checked per call, an older call of a caller can become the entry
			// when the newest does not match.
			if (threads.containsKey(log.getCallerNumber()) || (searchString != null && !searchString.isEmpty()
					&& !has(log.getCallerDisplayName(), searchString) && !has(log.getCallerNumber(), searchString)
					&& !has(log.getCallerFirstName(), searchString) && !has(log.getCallerLastName(), searchString))) {
				continue;
			}
			MCCallLog callLog = new MCCallLog();
			callLog.setSipCallLog(log);
			callLog.setName(log.getCallerDisplayName());
			// Presence, cover and busy reason are added only when the caller is a stored user.
			Address user = getUserById(log.getCallerNumber());
			if (user != null) {
				callLog.setMCStatus(user.getMCStatus());
				callLog.setSipStatus(user.getSipStatus());
				callLog.setOnCall(user.getOnCallStatus());
				callLog.setLoginDeviceType(user.getLoginDeviceType());
				callLog.setCover(user.getCoverUserId());
				callLog.setStatusReason(user.getBusyStatusReason());
			}
			threads.put(log.getCallerNumber(), callLog);
		}
		return new ArrayList<MCCallLog>(threads.values());
	}

	public MCCallThreadDetail getMCThreadCallLogsDetail(String callerId) throws UnavailableStorageException {
		// Newest first, so the header fields come from the latest call; null when the caller has
		// no calls.
		ArrayList<SipCallLogs> logs = read("calllogs", SipCallLogs.class, "caller=?", "time DESC", callerId);
		if (logs.isEmpty()) {
			return null;
		}
		SipCallLogs log = logs.get(0);
		MCCallThreadDetail detail = new MCCallThreadDetail();
		detail.setUser(log.getUser());
		detail.setCallId(log.getCallId());
		detail.setCallerNumber(log.getCallerNumber());
		detail.setCallerDisplayName(log.getCallerDisplayName());
		detail.setCallerTitle(log.getCallerTitle());
		detail.setCallerFirstName(log.getCallerFirstName());
		detail.setCallerLastName(log.getCallerLastName());
		detail.setCallerDepartment(log.getCallerDepartment());
		detail.setCallerLocation(log.getCallerLocation());
		detail.setCallerRole(log.getCallerRole());
		detail.setCallerPractice(log.getCallerPractice());
		detail.setCallerHospital(log.getCallerHospital());
		detail.setCallerPhoneNumnber(log.getCallerPhoneNumnber());
		detail.setCallerAvtarLUT(log.getCallerAvtarLUT());
		detail.setSeenStatus(log.getSeenStatus());
		ArrayList<MCCallDetailRow> rows = new ArrayList<MCCallDetailRow>();
		// One row per call, newest first.
		for (SipCallLogs call : logs) {
			MCCallDetailRow row = new MCCallDetailRow();
			row.setCallType(call.getCallType());
			row.setCallTime(call.getCallTime());
			row.setCallDuration(call.getCallDuration());
			rows.add(row);
		}
		detail.setCallDetailRow(rows);
		Address user = getUserById(callerId);
		if (user != null) {
			detail.setMCStatus(user.getMCStatus());
			detail.setSipStatus(user.getSipStatus());
			detail.setOnCall(user.getOnCallStatus());
			detail.setLoginDeviceType(user.getLoginDeviceType());
			detail.setCover(user.getCoverUserId());
			detail.setStatusReason(user.getBusyStatusReason());
			detail.setCallerLabel(user.getLabelList());
		}
		return detail;
	}

	/*
	*Schema definition class
	*/
	private class StorageSchema implements SchemaDefinition {

		@Override
		public int getVersion() {
			// Compared by the adapter with the stored database version to decide whether
			// doDbUpgrade runs.
			return DB_VERSION;
		}

		@Override
		public void doDbUpgrade(SQLiteDatabase database) {
			// Tables are created only for a new database (version 0); a database already at
			// version 1 is left unchanged.
			if (database.getVersion() == 0) {
				LogAdapter.info("Creating new MC database...");
				createDatabase(database);
				database.setVersion(1);
			}
		}

		private void createDatabase(SQLiteDatabase database) {
			// Besides data, each table holds only the key columns the lookups and orderings above
			// use.
			database.execSQL("CREATE TABLE users(userId text PRIMARY KEY, phone text, data text)");
			database.execSQL("CREATE TABLE phonebook(pbId text, phone text, name text, native integer, data text)");
			database.execSQL("CREATE TABLE labels(labelId integer PRIMARY KEY, name text, data text)");
			database.execSQL("CREATE TABLE labelmap(labelId integer, userId text, PRIMARY KEY(labelId, userId))");
			database.execSQL("CREATE TABLE departments(id integer PRIMARY KEY, name text, data text)");
			database.execSQL("CREATE TABLE practices(id integer PRIMARY KEY, name text, data text)");
			database.execSQL("CREATE TABLE settings(key text PRIMARY KEY, data text)");
			// The (id, search) key lets a message's kept copy and search copy coexist.
			database.execSQL("CREATE TABLE messages(id text, search integer, threadId text, time long, "
					+ "data text, PRIMARY KEY(id, search))");
			database.execSQL("CREATE TABLE meetings(conferenceId text, startTime long, search integer, "
					+ "data text, PRIMARY KEY(conferenceId, startTime, search))");
			// The patientId, time and archived columns serve the per-patient, newest-first and
			// archive queries.
			database.execSQL("CREATE TABLE alerts(id text PRIMARY KEY, patientId text, time long, "
					+ "archived integer, data text)");
			database.execSQL("CREATE TABLE calllogs(callId text PRIMARY KEY, caller text, time long, data text)");
			database.execSQL("CREATE TABLE oncall(id text PRIMARY KEY, data text)");
		}
	}
}
