/*
 * Same id-plus-name row as CargoType2, with chaining that keeps the subtype.
 */
package com.Valrerel.Carry_O.model;

/**
 * 车长(type_length), 与车型同为 id + 名称的一行
 */
public class CargoLength extends CargoType2 {
    private static final long serialVersionUID = 1L;

    @Override
    public CargoLength setDefault(boolean isDefault) {
        super.setDefault(isDefault);
        return this;
    }
}
