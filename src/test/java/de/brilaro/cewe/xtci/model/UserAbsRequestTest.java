package de.brilaro.cewe.xtci.model;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UserAbsRequestTest {

    /** The consent to data utilisation is copied like every other user field. */
    @Test
    public void transferCopiesTheDataUtilisationConsent() {
        UserInsertRequest src = new UserInsertRequest();
        UserInsertRequest dest = new UserInsertRequest();
        src.setAcceptDataUtilisation(new InnerElementBoolean(true));
        dest.setAcceptDataUtilisation(new InnerElementBoolean(false));
        UserAbsRequest.transfer(src, dest);
        assertTrue(dest.getAcceptDataUtilisation().isValue());
    }
}
