/*
 * A checked exception type whose four constructors pass their arguments unchanged to Exception, so
 * callers must catch or declare it.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.other;

public class CanceledByEditorException extends Exception
    {

        public CanceledByEditorException()
            {
                super();
            }

        public CanceledByEditorException(String message, Throwable cause)
            {
                super(message, cause);
            }

        public CanceledByEditorException(String detailMessage)
            {
                super(detailMessage);
            }

        public CanceledByEditorException(Throwable throwable)
            {
                super(throwable);
            }
    }
