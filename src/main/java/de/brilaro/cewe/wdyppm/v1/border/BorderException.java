/*
 * Unchecked exception for border registration and creation failures, with the four usual Throwable
 * constructor forms.
 */
package de.brilaro.cewe.wdyppm.v1.border;

public class BorderException extends RuntimeException {


    public BorderException(){
        super();
    }

    public BorderException(String message, Throwable e){
        super(message, e);
    }

    public BorderException(String message){
        super(message);
    }

    public BorderException(Throwable t){
        super(t);
    }

}
