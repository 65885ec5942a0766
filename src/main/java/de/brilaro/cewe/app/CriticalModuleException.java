/*
 * Checked exception whose four constructors only forward message and cause to Exception, so
 * callers must catch or declare it, unlike the unchecked ModuleException.
 */
package de.brilaro.cewe.app;

public class CriticalModuleException extends Exception
{
    
    private static final long serialVersionUID = -5803052178266221671L;
    
    public CriticalModuleException()
    {
    }
    
    public CriticalModuleException(String message, Throwable cause)
    {
        super(message, cause);
    }
    
    public CriticalModuleException(String message)
    {
        super(message);
    }
    
    public CriticalModuleException(Throwable cause)
    {
        super(cause);
    }
    
}
