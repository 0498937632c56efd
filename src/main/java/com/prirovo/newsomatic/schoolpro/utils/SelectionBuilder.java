package com.prirovo.newsomatic.schoolpro.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the table and WHERE clause of one provider call. Each where() is ANDed to the ones before
 * it, and its arguments are appended in order.
 */
public class SelectionBuilder {
    private String mTable = null;
    private final Map<String, String> mProjectionMap = new HashMap<String, String>();
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mSelectionArgs = new ArrayList<String>();

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    /**
     * An empty selection adds nothing.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    /**
     * Qualifies a projected column with its table, for columns that a join makes ambiguous. The
     * last table given for a column wins.
     */
    public SelectionBuilder mapToTable(String column, String table) {
        mProjectionMap.put(column, table + "." + column);
        return this;
    }

    private String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        if (columns != null) {
            columns = columns.clone();
            for (int i = 0; i < columns.length; i++) {
                String target = mProjectionMap.get(columns[i]);
                if (target != null) {
                    columns[i] = target;
                }
            }
        }
        return db.query(mTable, columns, mSelection.toString(), getSelectionArgs(), null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, mSelection.toString(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, mSelection.toString(), getSelectionArgs());
    }
}
