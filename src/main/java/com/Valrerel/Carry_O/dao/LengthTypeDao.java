/*
 * Reads cargo length options from the type_length table of Data_v100.db through a lazily created
 * single instance opened via DatabaseManager. Both getAll and getById map column 0 to id and
 * column 1 to name.
 */
package com.Valrerel.Carry_O.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_O.cache.DatabaseManager;
import com.Valrerel.Carry_O.model.CargoLength;

import java.util.ArrayList;
import java.util.List;

public class LengthTypeDao {

    private String className = this.getClass().getName();
    private SQLiteDatabase database;
    private static LengthTypeDao instance;
    private List<CargoLength> cache;

    /**
     * The first call builds the instance, and later calls return it with its database already
     * open.
     */
    public static LengthTypeDao getInstance() {
        if (instance == null) {
            instance = new LengthTypeDao();
        }
        return instance;
    }

    private LengthTypeDao() {
        database = DatabaseManager.getInstance().openDatabase("Data_v100.db");
    }

    /**
     * Clears and refills one shared list on each call, so a list a caller kept from before is
     * changed by the next call.
     */
    public List<CargoLength> getAll() {
        if (cache == null) cache = new ArrayList<>();
        cache.clear();
        Cursor cursor = database.rawQuery("select * from type_length", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CargoLength cargoLength = new CargoLength();
                cargoLength.setId(cursor.getInt(0)).setName(cursor.getString(1));
                cache.add(cargoLength);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cache;
    }

    /**
     * Returns null when no row carries the given id.
     */
    public CargoLength getById(int id) {
        CargoLength cargoLength = null;
        Cursor cursor = database.rawQuery("select * from type_length where id=?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            cargoLength = new CargoLength();
            cargoLength.setId(cursor.getInt(0)).setName(cursor.getString(1));
        }
        cursor.close();
        return cargoLength;
    }

}
