package com.selnolin.yiteli.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A local table of beans, one database file each. A row keeps the named String fields of a bean
 * (the first one is its key), read and written through Gson so the beans need no extra setters.
 * Rows come back in insertion order.
 */
public class BaseDbHelper<T> extends SQLiteOpenHelper {
    /**
     * Rows map to beans by field name, so each column must name a String field of T.
     */
    private static final Gson GSON = new Gson();
    private final String table;
    private final Class<T> type;
    private final String[] columns;

    /**
     * columns[0] is the key for query and delectAll, so at least one column is required.
     */
    protected BaseDbHelper(Context context, String table, Class<T> type, String... columns) {
        // Version stays 1; raising it runs onUpgrade, which discards all stored rows.
        super(context, table + ".db", null, 1);
        this.table = table;
        this.type = type;
        this.columns = columns;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : columns) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    public List<T> queryAll() {
        return select(null, null);
    }

    /** The stored rows with the same key as item (none if item has no key). */
    public List<T> query(T item) {
        String key = field(item, columns[0]);
        return key == null ? new ArrayList<T>() : select(columns[0] + " = ?", new String[] {key});
    }

    public void create(T item) {
        ContentValues values = new ContentValues();
        for (String column : columns) {
            values.put(column, field(item, column));
        }
        // No column is unique: creating an item twice stores two rows, and query returns both.
        getWritableDatabase().insert(table, null, values);
    }

    /** Deletes every row sharing a key with one of items. */
    public void delectAll(List<T> items) {
        SQLiteDatabase db = getWritableDatabase();
        for (T item : items) {
            String key = field(item, columns[0]);
            // Items without a key are skipped.
            if (key != null) {
                db.delete(table, columns[0] + " = ?", new String[] {key});
            }
        }
    }

    private static String field(Object item, String name) {
        // A missing or null field gives null; an object or array field makes getAsString throw.
        JsonElement value = GSON.toJsonTree(item).getAsJsonObject().get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private List<T> select(String where, String[] args) {
        List<T> list = new ArrayList<T>();
        // Cursor index i matches columns[i]; ordering by _id gives insertion order.
        Cursor cursor = getReadableDatabase().query(table, columns, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                JsonObject row = new JsonObject();
                for (int i = 0; i < columns.length; i++) {
                    row.addProperty(columns[i], cursor.getString(i));
                }
                list.add(GSON.fromJson(row, type));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
