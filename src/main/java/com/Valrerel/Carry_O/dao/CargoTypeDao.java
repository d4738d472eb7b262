/*
 * Reads cargo types from the type_cargo table of Data_v100.db, which DatabaseManager opens once
 * for a lazily created single instance. getAll lists every row and getById looks up one. Both map
 * column 0 to id and column 1 to name.
 */
package com.Valrerel.Carry_O.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_O.cache.DatabaseManager;
import com.Valrerel.Carry_O.model.CargoType;

import java.util.ArrayList;
import java.util.List;

public class CargoTypeDao {

    private String className = this.getClass().getName();
    private SQLiteDatabase database;
    private static CargoTypeDao instance;
    private List<CargoType> cargoTypes;

    /**
     * The first call builds the instance, and later calls return it with its database already
     * open.
     */
    public static CargoTypeDao getInstance() {
        if (instance == null) {
            instance = new CargoTypeDao();
        }
        return instance;
    }

    private CargoTypeDao() {
        database = DatabaseManager.getInstance().openDatabase("Data_v100.db");
    }

    /**
     * Returns the same list object on every call after clearing and refilling it, so a list kept
     * from an earlier call changes too.
     */
    public List<CargoType> getAll() {
        if (cargoTypes == null) cargoTypes = new ArrayList<>();
        cargoTypes.clear();
        Cursor cursor = database.rawQuery("select * from type_cargo", null);
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                CargoType c = new CargoType();
                c.setId(cursor.getInt(0)).setName(cursor.getString(1));
                cargoTypes.add(c);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cargoTypes;
    }

    /**
     * Returns null when no row has the given id.
     */
    public CargoType getById(int id) {
        CargoType cargoType = null;
        Cursor cursor = database.rawQuery("select * from type_cargo where id=?", new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            cargoType = new CargoType();
            cargoType.setId(cursor.getInt(0)).setName(cursor.getString(1));
        }
        cursor.close();
        return cargoType;
    }

}
