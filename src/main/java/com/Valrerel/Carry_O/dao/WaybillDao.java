/*
 * Keeps a read flag for each waybill in the local waybill table, through a lazily created single
 * instance on the BaseDao database.
 */
package com.Valrerel.Carry_O.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.Valrerel.Carry_O.model.Waybill;

public class WaybillDao extends BaseDao {

    private static WaybillDao instance;

    public static WaybillDao getInstance() {
        if (instance == null) {
            instance = new WaybillDao();
        }
        return instance;
    }

    private WaybillDao() {
        super();
    }

    /**
     * Updates the row first and inserts only when no row matched, so calling it again for the same
     * id does not add a second row.
     */
    public void markAsRead(Waybill waybill) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        int count = database.update("waybill", values, "id=?", new String[]{String.valueOf(waybill.getId())});
        if (count == 0) {
            values.put("id", waybill.getId());
            database.insert("waybill", null, values);
        }
    }

    /**
     * Returns false when no row exists for the id, and true only when the read column (index 1)
     * equals 1. The finally block closes the cursor on every return path.
     */
    public boolean isRead(Waybill waybill) {
        Cursor cursor = database.rawQuery("select * from waybill where id=?", new String[]{String.valueOf(waybill.getId())});
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }else if (cursor.getInt(1) == 1){
                return true;
            }else{
                return false;
            }
        } finally {
            cursor.close();
        }
    }

}
