/*
 * Table lifecycle contract that `AppDS` implements: create, recreate, drop, and test for rows.
 */
package com.nortatra.appbackup.database;

public interface BaseDS {

    void createTable();

    void updateTable();

    void deleteTable();

    boolean isRecordExist();

}
