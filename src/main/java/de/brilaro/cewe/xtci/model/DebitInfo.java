package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

import java.io.Serializable;

/**
 * Serialized as the debit_info element; all four attributes are marked required with fixed
 * character widths, so the bank code holds up to 8 characters and the account number up to 16.
 */
@Root(name = "debit_info")
public class DebitInfo implements Serializable    {

    /**
     * the holder name of a bank account
     */
    @Attribute(name = "debit_holder", chars = 80, required = true)
    private String debitHolder;

    /**
     * bank name of the bank account
     */
    @Attribute(name = "debit_bankname", chars = 80, required = true)
    private String debitBankname;

    /**
     * bank code of the bank account in 8 digit
     */
    @Attribute(name = "debit_bankcode", chars = 8, required = true)
    private String debitBankcode;

    /**
     * account number of the bank account in 16 digit
     */
    @Attribute(name = "debit_account_number", chars = 16, required = true)
    private String debitAccountNumber;

    /**
     * Combines all four fields with the usual 31 multiplier, treating a null field as 0. No equals
     * override is shown here, so equality stays by identity while equal field values still give
     * equal hash codes.
     */
    @Override
    public int hashCode()   {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((debitHolder == null) ? 0 : debitHolder.hashCode());
        result = prime * result + ((debitBankname == null) ? 0 : debitBankname.hashCode());
        result = prime * result + ((debitBankcode == null) ? 0 : debitBankcode.hashCode());
        result = prime * result + ((debitAccountNumber == null) ? 0 : debitAccountNumber.hashCode());
        return result;
    }

    /**
     * @return the debitHolder
     */
    public String getDebitHolder()  {
        return debitHolder;
    }

    /**
     * @param debitHolder the debitHolder to set
     */
    public void setDebitHolder(String debitHolder)  {
        this.debitHolder = debitHolder;
    }

    /**
     * @return the debitBankName
     */
    public String getDebitBankname()    {
        return debitBankname;
    }

    /**
     * @param debitBankname the debitBankName to set
     */
    public void setDebitBankname(String debitBankname)  {
        this.debitBankname = debitBankname;
    }

    /**
     * @return the debitBankCode
     */
    public String getDebitBankcode()    {
        return debitBankcode;
    }

    /**
     * @param debitBankcode the debitBankCode to set
     */
    public void setDebitBankcode(String debitBankcode)  {
        this.debitBankcode = debitBankcode;
    }

    /**
     * @return the debitAccountNumber
     */
    public String getDebitAccountNumber()   {
        return debitAccountNumber;
    }

    /**
     * @param debitAccountNumber the debitAccountNumber to set
     */
    public void setDebitAccountNumber(String debitAccountNumber)    {
        this.debitAccountNumber = debitAccountNumber;
    }

}
