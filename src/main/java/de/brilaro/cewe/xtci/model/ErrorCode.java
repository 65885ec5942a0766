/*
 * Holds a numeric error code in the value field inherited from InnerElementInt, with two optional
 * attributes giving a wait time and the coupon involved.
 */
package de.brilaro.cewe.xtci.model;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

@Root(name = "errorcode")
public class ErrorCode extends InnerElementInt {

    /**
     * the time in seconds the client has to wait.
     */
    @Attribute(name = "wait_time")
    int waitTimeInSec;

    /**
     * the coupon which is causing the problem.
     */
    @Attribute(name = "coupon_code")
    String couponCode;

    /**
     * No-argument form needed for unmarshalling; waitTimeInSec starts at 0 and couponCode at null.
     */
    public ErrorCode()  {
    }

    public ErrorCode(int errorcode)   {
        this.value = errorcode;
    }

    /**
     * Sets all three parts at once, since neither attribute has a setter.
     */
    public ErrorCode(int errorcode, String couponCode, int waitTimeInSec)   {
        this.value = errorcode;
        this.couponCode = couponCode;
        this.waitTimeInSec = waitTimeInSec;
    }

    public String getCouponCode()   {
        return couponCode;
    }

    public int getWaitTimeInSec()   {
        return waitTimeInSec;
    }

}
