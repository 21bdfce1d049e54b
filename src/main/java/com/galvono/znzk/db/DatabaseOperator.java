/*
 * SQLite helper for the app's database. onCreate creates both tables the first time the database
 * is opened. The query methods map ZHUJI_STATUSINFO rows to ZhujiInfo objects ordered by id, and
 * buildDeviceInfo maps one DEVICE_STATUSINFO row from a caller's cursor. One helper is shared per
 * application context, so all callers go through the same connection.
 */
package com.galvono.znzk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvono.znzk.domain.DeviceInfo;
import com.galvono.znzk.domain.ZhujiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database: the controllers (ZHUJI_STATUSINFO) and their devices (DEVICE_STATUSINFO,
 * zj_id being the controller's id).
 */
public class DatabaseOperator extends SQLiteOpenHelper {
    private static DatabaseOperator instance;
    private final Context context;

    private DatabaseOperator(Context context) {
        // Opens znzk.db at version 1. Raising the version would make SQLiteOpenHelper call
        // onUpgrade, which leaves the tables as they are.
        super(context, "znzk.db", null, 1);
        this.context = context;
    }

    public static synchronized DatabaseOperator getInstance(Context context) {
        // The comparison uses the application context, one object per process, so the helper is
        // built on the first call and reused after that. An activity may be passed, because only
        // its application context is kept.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseOperator(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ZHUJI_STATUSINFO (id integer primary key, masterid text, name text)");
        db.execSQL("create table DEVICE_STATUSINFO (id integer primary key, zj_id integer, name text, device_where text,"
                + " ca text, control_type text, sort integer, device_lasttime integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }

    /**
     * All controllers, or null when there are none.
     */
    public List<ZhujiInfo> queryAllZhuJiInfos() {
        // Callers must handle null, not an empty list, when the table has no rows.
        List<ZhujiInfo> list = queryZhuJiInfos(null, null);
        return list.isEmpty() ? null : list;
    }

    public ZhujiInfo queryDeviceZhuJiInfo(String masterId) {
        // masterId is bound as an argument rather than joined into the SQL, so any text, quotes
        // included, is matched literally. If master ids are duplicated, the id ordering makes this
        // return the row with the lowest id.
        List<ZhujiInfo> list = queryZhuJiInfos("masterid = ?", new String[]{masterId});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<ZhujiInfo> queryZhuJiInfos(String selection, String[] args) {
        List<ZhujiInfo> list = new ArrayList<>();
        // try-with-resources closes the cursor even when a column is missing and
        // getColumnIndexOrThrow throws.
        try (Cursor cursor = getReadableDatabase().query("ZHUJI_STATUSINFO", null, selection, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                ZhujiInfo zhuji = new ZhujiInfo();
                zhuji.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                zhuji.setMasterid(cursor.getString(cursor.getColumnIndexOrThrow("masterid")));
                zhuji.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                list.add(zhuji);
            }
        }
        return list;
    }

    /**
     * The device at the cursor's row of DEVICE_STATUSINFO.
     */
    public DeviceInfo buildDeviceInfo(Cursor cursor) {
        // Reads only id, name, device_where, ca and control_type by column name, so the cursor
        // must include those columns; flag stays false. The caller positions the cursor and closes
        // it.
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        deviceInfo.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
        deviceInfo.setWhere(cursor.getString(cursor.getColumnIndexOrThrow("device_where")));
        deviceInfo.setCa(cursor.getString(cursor.getColumnIndexOrThrow("ca")));
        deviceInfo.setControlType(cursor.getString(cursor.getColumnIndexOrThrow("control_type")));
        return deviceInfo;
    }
}
