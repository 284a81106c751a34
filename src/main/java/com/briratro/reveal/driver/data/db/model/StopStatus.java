/*
 * Stores one stop status for an account: its type, its code and its row state. The network
 * constructor uses the server's status id as this row's id, and it maps the server's type and
 * row-state values through the StopStatusType and ObjectRowState lookups. The account is not taken
 * from the network model and must be given through setAccount.
 */
package com.briratro.reveal.driver.data.db.model;

import com.briratro.reveal.driver.data.db.dao.StopStatusDao;
import com.briratro.reveal.driver.data.db.model.types.ObjectRowState;
import com.briratro.reveal.driver.data.db.model.types.StopStatusType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(daoClass = StopStatusDao.class, tableName = "stop_status")
public class StopStatus extends RemoteBaseModel implements Serializable {

    @DatabaseField(columnName = "statusType")
    private StopStatusType stopStatusType;

    @DatabaseField
    private String statusCode;

    @DatabaseField
    private ObjectRowState objectRowState;

    /**
     * Indexed foreign key to the owning account; foreignAutoRefresh loads the Account when this
     * row is read.
     */
    @DatabaseField(columnName = "accountId", foreign = true,
            foreignAutoRefresh = true, index = true)
    private Account account;

    @SuppressWarnings("UnusedDeclaration")
    public StopStatus() {
        super();
    }

    public StopStatus(Long id) {
        super(id);
    }

    public StopStatus(com.briratro.reveal.driver.data.network.models.StopStatus stopStatus) {
        // The server's status id becomes the id of this row.
        super(Long.valueOf(stopStatus.getStatusId()));
        this.statusCode = stopStatus.getStatusCode();
        // The raw type and row-state values become enums through fromType and fromValue.
        this.stopStatusType = StopStatusType.fromType(stopStatus.getType());
        this.objectRowState = ObjectRowState.fromValue(stopStatus.getObjectRowState());
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public StopStatusType getStopStatusType() {
        return stopStatusType;
    }

    public void setStopStatusType(StopStatusType stopStatusType) {
        this.stopStatusType = stopStatusType;
    }

    public ObjectRowState getObjectRowState() {
        return objectRowState;
    }

    public void setObjectRowState(ObjectRowState objectRowState) {
        this.objectRowState = objectRowState;
    }

}
