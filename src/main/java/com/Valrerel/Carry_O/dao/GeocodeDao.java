/*
 * Looks up address regions in the geocode table of Data_v100.db through a lazily created single
 * instance. Rows map by column position to AddressInfo: id, type, level, name, code, latitude,
 * longitude and bd_id. Three queries select by type and level, by code, or by bd_id.
 * getParentRegion works out a parent code with arithmetic and then calls getByCode.
 */
package com.Valrerel.Carry_O.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_O.cache.DatabaseManager;
import com.Valrerel.Carry_O.model.AddressInfo;

import java.util.ArrayList;
import java.util.List;

public class GeocodeDao {

    private String className = this.getClass().getName();
    private SQLiteDatabase database;
    private static GeocodeDao instance;
    private List<AddressInfo> cache;

    public static GeocodeDao getInstance() {
        if (instance == null) {
            instance = new GeocodeDao();
        }
        return instance;
    }

    private GeocodeDao() {
        database = DatabaseManager.getInstance().openDatabase("Data_v100.db");
    }

    /**
     * 获取地址列表
     *
     * @param type   类型
     * @param ulevel 层级
     * @return AddressInfo 列表
     */
    public List<AddressInfo> getByTypeAndLevel(int type, int ulevel) {
        if (cache == null) cache = new ArrayList<>();
        cache.clear();
        Cursor cursor = database.rawQuery("select * from geocode where type=? and ulevel=?", new String[]{String.valueOf(type), String.valueOf(ulevel)});
        if (cursor.moveToFirst()) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                AddressInfo addrInfo = new AddressInfo();
                addrInfo.setId(cursor.getInt(0)).setType(cursor.getInt(1)).setLevel(cursor.getInt(2)).setName(cursor.getString(3)).setCode(cursor.getInt(4)).setLatitude(cursor.getDouble(5)).setLongitude(cursor.getDouble(6)).setBdId(cursor.getInt(7));
                cache.add(addrInfo);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cache;
    }

    /**
     * 获取地址
     *
     * @param code 编码
     * @return AddressInfo
     */
    public AddressInfo getByCode(int code) {
        AddressInfo addrInfo = null;
        Cursor cursor = database.rawQuery("select * from geocode where code=?", new String[]{String.valueOf(code)});
        if (cursor.moveToFirst()) {
            addrInfo = new AddressInfo();
            addrInfo.setId(cursor.getInt(0)).setType(cursor.getInt(1)).setLevel(cursor.getInt(2)).setName(cursor.getString(3)).setCode(cursor.getInt(4)).setLatitude(cursor.getDouble(5)).setLongitude(cursor.getDouble(6)).setBdId(cursor.getInt(7));
        }
        cursor.close();
        return addrInfo;
    }

    /**
     * 获取地址
     *
     * @param bdId bd_id 编码
     * @return AddressInfo
     */
    public AddressInfo getByBdId(int bdId) {
        AddressInfo addrInfo = null;
        Cursor cursor = database.rawQuery("select * from geocode where bd_id=?", new String[]{String.valueOf(bdId)});
        if (cursor.moveToFirst()) {
            addrInfo = new AddressInfo();
            addrInfo.setId(cursor.getInt(0)).setType(cursor.getInt(1)).setLevel(cursor.getInt(2)).setName(cursor.getString(3)).setCode(cursor.getInt(4)).setLatitude(cursor.getDouble(5)).setLongitude(cursor.getDouble(6)).setBdId(cursor.getInt(7));
        }
        cursor.close();
        return addrInfo;
    }

    /**
     * 获取上级区域
     *
     * @param code 地址编码
     * @param type 地址类型
     */
    public AddressInfo getParentRegion(int code, int type) {
        AddressInfo addrInfo = null;
        if (String.valueOf(code).length() == 6) {
            //六位编码按类型截去末四位或末两位
            switch (type) {
                case 0:
                    addrInfo = getByCode(code / 10000 * 10000);
                    break;
                case 1:
                    addrInfo = getByCode(code / 100 * 100);
                    break;
            }
        }
        return addrInfo;
    }

}
