/*
 * Adds nothing to User; it gives Waybill a distinct type for its owner.
 */
package com.Valrerel.Carry_O.model;

/**
 * 货主
 */
public class ShipperEntity extends User {
    private static final long serialVersionUID = 1L;
}
