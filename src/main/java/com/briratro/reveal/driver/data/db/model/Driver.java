/*
 * Holds one driver row for ORMLite, linked to its account through a foreign key column, and is
 * Serializable so it can travel inside other objects such as a parceled leaderboard entry. The
 * name getters turn null into an empty string, and equals, getFullName and toString build on those
 * getters, so a missing name behaves like a blank one everywhere.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.DriverDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The Driver class represents the database entity that is the driver
 */
@DatabaseTable(daoClass = DriverDao.class, tableName = "driver")
public class Driver extends RemoteBaseModel implements Serializable{
    /**
     * Foreign field: the table stores only the account's id in the accountId column, not the
     * account's own columns.
     */
    @DatabaseField(columnName = "accountId", foreign = true)
    private Account account;
    @DatabaseField
    private String driverFirstname;
    @DatabaseField
    private String driverLastname;
    @DatabaseField
    private long lastUpdateStop;
    @DatabaseField
    private String userName;

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public long getLastUpdateStop() {
        return lastUpdateStop;
    }

    public void setLastUpdateStop(long lastUpdateStop) {
        this.lastUpdateStop = lastUpdateStop;
    }

    /**
     * Joins the null-safe name getters with one space; with first name "Ana" and a null last name
     * the result is "Ana ", and with both names null it is a single space.
     */
    public String getFullName() {
        return getDriverFirstname() + " " + getDriverLastname();
    }

    public String getDriverFirstname() {
        return (driverFirstname != null) ? driverFirstname : "";
    }

    public void setDriverFirstname(String driverFirstname) {
        this.driverFirstname = driverFirstname;
    }

    public String getDriverLastname() {
        return (driverLastname != null) ? driverLastname : "";
    }

    public void setDriverLastname(String driverLastname) {
        this.driverLastname = driverLastname;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public boolean equals(Object obj) {
        boolean areEqual = false;

        if (obj instanceof Driver) {
            Driver otherDriver = (Driver) obj;

            // Names are compared through their getters, so a null name equals an empty one; id,
            // account and userName are null-checked by hand, and lastUpdateStop must match exactly
            // as well.
            areEqual = (getId() == null ? otherDriver.getId() == null : getId().equals(otherDriver.getId())) &&
                    (getAccount() == null ? otherDriver.getAccount() == null : getAccount().equals(otherDriver.getAccount())) &&
                    getDriverFirstname().equals(otherDriver.getDriverFirstname()) &&
                    getDriverLastname().equals(otherDriver.getDriverLastname()) &&
                    getLastUpdateStop() == otherDriver.getLastUpdateStop() &&
                    (getUserName() == null ? otherDriver.getUserName() == null
                            : getUserName().equals(otherDriver.getUserName()));
        }

        return areEqual;
    }

    @Override
    public String toString() {
        return "Driver [id=" + getId() + " accountId= " + getAccount() + ", driverFirstname="
                + getDriverFirstname() + ", driverLastname=" + getDriverLastname() + ", userName="
                + getUserName() + "]";
    }
}
