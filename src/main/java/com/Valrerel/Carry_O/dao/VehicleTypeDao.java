/*
 * Reads vehicle types from the type_vehicle table of Data_v100.db, opened through DatabaseManager
 * for a lazily created single instance. Both queries map column 0 to id and column 1 to name in
 * CargoType2.
 */
package com.Valrerel.Carry_O.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_O.cache.DatabaseManager;
import com.Valrerel.Carry_O.model.CargoType2;

import java.util.ArrayList;
import java.util.List;

public class VehicleTypeDao {

    private String className = this.getClass().getName();
    private SQLiteDatabase database;
    private static VehicleTypeDao instance;
    private List<CargoType2> cache;

    /**
     * The first call builds the instance, and later calls return it with its database already
     * open.
     */
    public static VehicleTypeDao getInstance() {
        if (instance == null) {
            instance = new VehicleTypeDao();
        }
        return instance;
    }

    private VehicleTypeDao() {
        database = DatabaseManager.getInstance().openDatabase("Data_v100.db");
    }

    /**
     * Clears and refills the same cache list on every call, so a list returned earlier is replaced
     * in place by the next call's rows.
     */
    public List<CargoType2> getAll() {
        if (cache == null) cache = new ArrayList<>();
        cache.clear();
        Cursor cursor = database.rawQuery("select * from type_vehicle", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CargoType2 vehicleType = new CargoType2();
                vehicleType.setId(cursor.getInt(0)).setName(cursor.getString(1));
                cache.add(vehicleType);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cache;
    }

    /**
     * Returns null when no row has the given id.
     */
    public CargoType2 getById(int id) {
        CargoType2 vehicleType = null;
        Cursor cursor = database.rawQuery("select * from type_vehicle where id=?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            vehicleType = new CargoType2();
            vehicleType.setId(cursor.getInt(0)).setName(cursor.getString(1));
        }
        cursor.close();
        return vehicleType;
    }

}
