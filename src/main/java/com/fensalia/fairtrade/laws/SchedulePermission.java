package com.fensalia.fairtrade.laws;

/**
 * Хто може задавати розпорядок мешканцям села без власника.
 */
public enum SchedulePermission {

    /** Будь-хто. */
    ANYONE,
    /** Лише той, хто першим задав особистий розпорядок, або будь-хто, поки його нема. */
    FIRST_SETTER,
    /** Лише оператори. */
    OPERATORS
}
