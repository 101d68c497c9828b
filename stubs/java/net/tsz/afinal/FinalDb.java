// Stand-in for afinal's FinalDb, written for this project.
// Keeps each class's records in a table of "afinal.db" whose columns are the class's fields.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FinalDb {
	private static final Map<String, FinalDb> INSTANCES = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<String> createdTables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	// One open database per file, shared by every caller
	public static synchronized FinalDb create(Context context) {
		String path = context.getDatabasePath("afinal.db").getAbsolutePath();
		FinalDb finalDb = INSTANCES.get(path);
		if (finalDb == null || !finalDb.db.isOpen()) {
			finalDb = new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
			INSTANCES.put(path, finalDb);
		}
		return finalDb;
	}

	// Inserts the object; an auto id is written back into its id field
	public void save(Object entity) {
		Class<?> type = entity.getClass();
		String table = table(type);
		Field idField = idField(type);
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields(type)) {
				Object value = field.get(entity);
				if (field.equals(idField) && isAutoId(field) && (value == null || ((Number) value).longValue() == 0)) {
					continue;
				}
				put(values, field.getName(), value);
			}
			long rowId = db.insertOrThrow(table, idField != null ? idField.getName() : null, values);
			// Unlike afinal's save, which leaves the entity's id alone (saveBindId writes it
			// back), this save always sets an int or long id from the new row id.
			if (idField != null && isAutoId(idField)) {
				Class<?> t = idField.getType();
				if (t == int.class || t == Integer.class) {
					idField.set(entity, Integer.valueOf((int) rowId));
				} else {
					idField.set(entity, Long.valueOf(rowId));
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) {
		return findAll(type, null);
	}

	public <T> List<T> findAll(Class<T> type, String orderBy) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = db.query(table(type), null, null, null, null, null, orderBy);
		try {
			Constructor<T> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			while (cursor.moveToNext()) {
				T entity = constructor.newInstance();
				for (Field field : fields(type)) {
					int column = cursor.getColumnIndex(field.getName());
					if (column >= 0 && !cursor.isNull(column)) {
						field.set(entity, read(cursor, column, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	public void deleteById(Class<?> type, Object id) {
		Field idField = idField(type);
		if (idField == null) {
			throw new IllegalArgumentException(type.getName() + " has no id field");
		}
		db.delete(table(type), idField.getName() + " = ?", new String[] {String.valueOf(id)});
	}

	public void deleteAll(Class<?> type) {
		db.delete(table(type), null, null);
	}

	// Table name for the class, created on first use
	private String table(Class<?> type) {
		String name = type.getName().replace('.', '_').replace('$', '_');
		if (createdTables.add(name)) {
			Field idField = idField(type);
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
			String separator = "";
			for (Field field : fields(type)) {
				sql.append(separator).append(field.getName()).append(' ').append(sqlType(field.getType()));
				if (field.equals(idField)) {
					sql.append(isAutoId(field) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
				}
				separator = ", ";
			}
			db.execSQL(sql.append(')').toString());
		}
		return name;
	}

	// Declared non-static fields of a supported type
	private static List<Field> fields(Class<?> type) {
		List<Field> result = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && sqlType(field.getType()) != null) {
				field.setAccessible(true);
				result.add(field);
			}
		}
		return result;
	}

	private static Field idField(Class<?> type) {
		for (Field field : fields(type)) {
			if (field.getName().equals("id") || field.getName().equals("_id")) {
				return field;
			}
		}
		return null;
	}

	private static boolean isAutoId(Field field) {
		Class<?> t = field.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	/**
	 * A null here makes fields() skip the field, so it is never stored or loaded; afinal also maps
	 * date fields.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static void put(ContentValues values, String key, Object value) {
		if (value == null) {
			values.putNull(key);
		} else if (value instanceof Boolean) {
			values.put(key, ((Boolean) value) ? 1 : 0);
		} else if (value instanceof Integer || value instanceof Long) {
			values.put(key, ((Number) value).longValue());
		} else if (value instanceof Number) {
			values.put(key, ((Number) value).doubleValue());
		} else {
			values.put(key, value.toString());
		}
	}

	private static Object read(Cursor cursor, int column, Class<?> t) {
		if (t == int.class || t == Integer.class) {
			return cursor.getInt(column);
		}
		if (t == long.class || t == Long.class) {
			return cursor.getLong(column);
		}
		if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(column) != 0;
		}
		if (t == double.class || t == Double.class) {
			return cursor.getDouble(column);
		}
		if (t == float.class || t == Float.class) {
			return cursor.getFloat(column);
		}
		return cursor.getString(column);
	}
}
