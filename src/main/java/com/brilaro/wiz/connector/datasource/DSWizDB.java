package com.brilaro.wiz.connector.datasource;

import com.brilaro.wiz.relational.WizDBTransaction;

/**
 * The relational view of a wiz transaction (see WizDBTransaction).
 */
public interface DSWizDB {
    WizDBTransaction getTransaction();
}
